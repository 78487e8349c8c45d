package de.ralsalia.android.common.injection;

/**
 * Interface which is implemented by the application class to support dependency injection.
 *
 */
public interface InjectionSupport {

    /**
     * Called from android activities for injection. The container then is responsible to delegate this to the
     * concrete injection when the application <code>Context</code> is available.
     *
     * @param object The object that is inject-aware.
     */
    void inject(Object object);

}
