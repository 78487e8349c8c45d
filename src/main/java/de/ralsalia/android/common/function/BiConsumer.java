package de.ralsalia.android.common.function;

/**
 * Specialization of the {@link Consumer} function with two arguments.
 *
 */
public interface BiConsumer<T, U> {

    /**
     * Perform this operation on the given arguments.
     *
     * @param firstArg  the first function argument
     * @param secondArg the second function argument
     */
    void accept(T firstArg, U secondArg);

}
