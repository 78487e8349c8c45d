package de.ralsalia.android.common.function;

/**
 * One of the most basic callbacks with a single argument that gets invoked after an operation has finished.
 * It is used to provide the object that was created and may perform an action on it. If the method to
 * create the object failed, the error is passed to the callback.
 *
 */
public interface Callback<T> {
    /**
     * Invoked after a method is done. If an error occurred it is passed to this method as error. If not, the passed
     * argument can be used instead.
     *
     * @param error The error that has occurred, <code>null</code> if everything went fine.
     * @param arg   Any object that was generated in the method.
     */
    void onFinish(Throwable error, T arg);
}
