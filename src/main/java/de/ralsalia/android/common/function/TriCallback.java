package de.ralsalia.android.common.function;

/**
 * A specialization of a callback that receives three objects.
 *
 */
public interface TriCallback<T, U, V> {
    /**
     * Invoked after a method is done. If an error occurred it is passed to this method as error. If not, the passed
     * arguments can be used instead.
     *
     * @param error    The error that has occurred, <code>null</code> if everything went fine.
     * @param firstArg Any object that was generated in the method.
     * @param secondArg Any object that was generated in the method.
     * @param thirdArg  Any object that was generated in the method.
     */
    void onFinish(Throwable error, T firstArg, U secondArg, V thirdArg);
}
