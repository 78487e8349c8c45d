/*
 * Shows a modal alert from the dialog_error layout with one message and a single close button. The
 * constructors turn a string resource, optionally formatted with arguments, into the message text
 * and keep it until show() inflates the layout, fills in the text and creates and shows an
 * AlertDialog. hide() dismisses the dialog made by the most recent show().
 */
package de.vallador.app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import de.vallador.app.R;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.ui.helper.TextViewHelper;

public class ErrorDialog {
    private final Context context;
    private final String message;
    /**
     * This stays null until show() runs, so hide() may only be called after show().
     */
    private Dialog dialog;

    public ErrorDialog(final Context context, int messageRes, Object... args) {
        // The varargs are passed to Context.getString as format arguments for the resource string.
        this(context, context.getString(messageRes, args));
    }

    public ErrorDialog(final Context context, int messageRes) {
        this(context, context.getString(messageRes));
    }

    public ErrorDialog(Context context, String message) {
        Assert.notNull(context, "context cannot be null");

        this.context = context;
        this.message = message;
    }

    public void show() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_error, null);

        final TextViewHelper messageTextView = new TextViewHelper(view);
        messageTextView.setText(R.id.error_message, message);

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(R.string.dialog_error_close, this::onCloseClicked)
                .create();
        dialog.show();
    }

    private void onCloseClicked(final DialogInterface dialog, final int button) {
        // The button callback dismisses the dialog it was invoked for, which is the one built in
        // show().
        dialog.dismiss();
    }

    public void hide() {
        dialog.dismiss();
    }
}
