package de.ralsalia.android.common.function;

/**
 * Specialization of the {@link Consumer} function with three arguments.
 *
 */
public interface TriConsumer<S, T, U> {

    /**
     * Perform this operation on the given arguments.
     *
     * @param firstArg the first function argument
     * @param arg2     the second function argument
     * @param arg3     the third function argument
     */
    void accept(S firstArg, T arg2, U arg3);

}
