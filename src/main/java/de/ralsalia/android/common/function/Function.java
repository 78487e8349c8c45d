package de.ralsalia.android.common.function;

/**
 * A functional interface to provide a transformation function. This is mainly used for defining function
 * objects which are then "templates", in the concrete implementations the actual implementation
 * is provided.
 *
 */
public interface Function<T, R> {
    /**
     * Applies a transformation based on a given input.
     *
     * @param t The input for the transformation.
     * @return A new representation of the input.
     */
    R apply(T t);
}
