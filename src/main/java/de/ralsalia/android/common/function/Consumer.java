package de.ralsalia.android.common.function;

/**
 * A functional interface that provides a function that gets an argument and does not return anything. This is the
 * opposite of {@link Supplier}.
 *
 */
public interface Consumer<T> {

    /**
     * Accepts a single parameter and returns no return value. As opposed to a function this is not referentially
     * transparent and will not return the same result using the same input since it has side effects.
     *
     * @param t The input for the consumer operation.
     */
    void accept(T t);

}
