/*
 * Builds and at once shows a loading alert from the dialog_loading layout, with a fixed title and
 * a message from the caller. The shown dialog is returned so the caller can dismiss it later. If
 * showing throws a RuntimeException, the exception is logged and null is returned, so callers must
 * handle null.
 */
package de.vallador.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import de.vallador.app.R;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.ui.helper.TextViewHelper;

public class LoadingDialog {
    private static final Logger log = Logger.get(LoadingDialog.class);

    public static AlertDialog create(final Context context, final int messageRes) {
        return create(context, context.getString(messageRes));
    }

    public static AlertDialog create(final Context context, final String message) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);

        final TextViewHelper textViewHelper = new TextViewHelper(view);
        textViewHelper.setText(R.id.title, context.getString(R.string.dialog_loading_title));
        textViewHelper.setText(R.id.message, message);

        // show() both creates and displays the dialog. Catching the exception here turns a failure
        // to attach the window into a null result instead of a crash.
        try {
            // Because the dialog is not cancelable, the back key and outside taps do not close it;
            // only the caller's dismiss does.
            return new AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .show();
        } catch (RuntimeException e) {
            log.error("Cannot show loading dialog from context " + context.toString(), e);
            return null;
        }
    }
}
