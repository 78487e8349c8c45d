package de.ralsalia.android.common.function;

/**
 * Specialized {@link Function} for a calculation that gets two arguments.
 *
 */
public interface BiFunction<T, U, R> {

    /**
     * Applies this function to the given arguments.
     *
     * @param firstArg  the first function argument
     * @param secondArg the second function argument
     * @return the function result
     */
    R apply(T firstArg, U secondArg);

}
