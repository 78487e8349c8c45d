package de.ralsalia.android.common.function;

/**
 * Predicate function with two arguments.
 *
 */
public interface BiPredicate<T, U> {

    /**
     * Returns true if both arguments together have the tested property.
     */
    boolean test(T firstArg, U secondArg);

}
