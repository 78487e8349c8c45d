package de.ralsalia.android.common.function;

/**
 * Functional interface that is opposed to {@link Consumer}, where no argument except for the context
 * is passed to get an object. Therefore the supplier function acts
 * as a generator.
 *
 */
public interface Supplier<T> {
    /**
     * Executes the supply function and gets an object.
     *
     * @return The created object.
     */
    T get();
}
