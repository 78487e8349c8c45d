/*
 * Base activity for the app's screens. Subclasses call the two-argument onCreate so the layout is
 * set before ButterKnife binds views. Each resume reports the concrete class's simple name to
 * UAirship analytics as a screen view. The loadingDialog field holds at most one dialog between
 * showLoadingDialog and hideLoadingDialog.
 */
package de.vallador.app;

import android.app.AlertDialog;
import android.os.Bundle;

import butterknife.ButterKnife;

import com.urbanairship.UAirship;

import de.vallador.app.ui.LoadingDialog;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.injection.InjectionSupportingActivity;

public abstract class BaseActivity extends InjectionSupportingActivity {

    private static final Logger log = Logger.get(BaseActivity.class);

    protected AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This override still creates the activity but sets no layout and binds nothing; the log
        // points subclasses to the overload below.
        log.error("Calling BaseActivity#onCreate(Bundle) does not allow for ButterKnife support. Call #onCreate(Bundle, @LayoutResource int) instead.");
        super.onCreate(savedInstanceState);
    }

    protected void onCreate(Bundle savedInstanceState, int contentLayoutResId) {
        super.onCreate(savedInstanceState);
        // setContentView has to run before ButterKnife.bind, because binding looks up views in the
        // content that was just set.
        setContentView(contentLayoutResId);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        UAirship.shared().getAnalytics().trackScreen(getClass().getSimpleName());
    }

    protected void showLoadingDialog(int messageResId) {
        if (loadingDialog != null) {
            log.debug("Loading dialog is already visible");
            loadingDialog.dismiss();
        }
        // A dialog that is already showing is dismissed above, so replacing the field never leaves
        // an untracked dialog on screen.
        loadingDialog = LoadingDialog.create(this, messageResId);
    }

    protected void hideLoadingDialog() {
        if (loadingDialog == null) {
            log.warn("Cannot hide loading dialog, no dialog present");
            return;
        }
        try {
            loadingDialog.dismiss();
        } catch (RuntimeException e) {
            log.error("Failed to dismiss loading dialog", e);
        } finally {
            // Clearing the field in finally means a failed dismiss still leaves the activity ready
            // for the next showLoadingDialog.
            loadingDialog = null;
        }
    }
}
