package de.ralsalia.android.common.function;

/**
 * Predicate function, which returns true if the input object holds a certain property or false if not.
 *
 */
public interface Predicate<T> {

    /**
     * Returns true if the given input has the tested property.
     */
    boolean test(T t);

}
