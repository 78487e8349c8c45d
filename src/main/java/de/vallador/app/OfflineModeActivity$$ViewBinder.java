/*
 * Wires the retry button of an OfflineModeActivity to its onRetryConnection method and undoes that
 * wiring on request. bind hands back an InnerUnbinder, which holds the target and the button view
 * so that unbind can detach the listener later.
 */
package de.vallador.app;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * ButterKnife automatically generated ViewBinding classes
 */
public class OfflineModeActivity$$ViewBinder<T extends OfflineModeActivity> implements ViewBinder<T> {

    /**
     * Generated method to bind views
     */
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        return new InnerUnbinder<>(target, finder, source);
    }

    protected static class InnerUnbinder<T extends OfflineModeActivity> implements Unbinder {

        protected T target;
        private View offlineRetryBTView;

        protected InnerUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            View view;
            // The description string names the binding that needs this view, and findRequiredView
            // fails rather than returning null when the view is absent.
            view = finder.findRequiredView(source, R.id.offline_retryBT, "method 'onRetryConnection'");
            offlineRetryBTView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onRetryConnection(p0);
                }
            });
        }

        @Override
        public void unbind() {
            // A second unbind call is rejected, because the first one clears target to null at its
            // end.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            offlineRetryBTView.setOnClickListener(null);
            offlineRetryBTView = null;

            this.target = null;
        }
    }
}
