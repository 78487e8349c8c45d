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
     * @param secondArg the second function argument
     * @param thirdArg  the third function argument
     */
    void accept(S firstArg, T secondArg, U thirdArg);

}
