package de.ralsalia.android.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.function.Callback;
import de.ralsalia.androidutils.common.R;

/**
 * Handles displaying alert dialogs.<br>
 * If UI and logic are coupled uncomfortably consider using {@link AlertDialog} instead.
 * However, in some cases this class reduces the amount of code significantly
 */
public class DialogUtil {

    /**
     * Dialog result indicating pressing the cancel button or cancelling the dialog
     */
    public final static int RESULT_CANCELED = 0x2;
    /**
     * Dialog result indicating the dialog was dismissed
     */
    public final static int RESULT_DISMISSED = 0x10;

    /**
     * Button flag indicating that an 'OK' button should be displayed for the dialog
     */
    public final static int BUTTON_OK = 0x1;
    /**
     * Button flag indicating that a 'Cancel' button should be displayed for the dialog
     */
    public final static int BUTTON_CANCEL = 0x2;
    /**
     * Button flag indicating that a 'Yes' button should be displayed for the dialog
     */
    public final static int BUTTON_YES = 0x4;
    /**
     * Button flag indicating that a 'No' button should be displayed for the dialog
     */
    public final static int BUTTON_NO = 0x8;

    /**
     * Shows an input dialog and reports the user's input
     *
     * @param context        The context where the dialog will be shown.
     * @param headline       The title of the dialog.
     * @param query          The query asking for input
     * @param prefill        Prefilled text in the input field
     * @param cancellable    True if the dialog can be cancelled, otherwise false
     * @param callbackOrNull The callback or null. If not null, the callback will be called with the input when the dialog is closed
     */
    public static void showInputDialogAsync(Context context, String headline, String query, String prefill, boolean cancellable, final Callback<String> callbackOrNull) {

        LinearLayout ll = new LinearLayout(context);
        // The padding is in raw pixels, so its visual size changes with screen density.
        int paddingPx = 32;
        ll.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tv = null;
        if (query != null) {
            tv = new TextView(context);
            tv.setText(query);
            ll.addView(tv);
        }
        final EditText editText = new EditText(context);
        if (prefill != null) {
            editText.setText(prefill);
        }
        ll.addView(editText);

        // OK is always shown. Cancel is added only when cancellable.
        int buttons = BUTTON_OK;
        if (cancellable) buttons |= BUTTON_CANCEL;

        if (callbackOrNull == null) {
            // The dialog itself is never cancellable here, so back or an outside touch does not
            // close it. "cancellable" only controls the Cancel button.
            showDialogAsync(context, headline, ll, false, buttons, null);
        } else {
            showDialogAsync(context, headline, ll, false, buttons, new Callback<Integer>() {
                @Override
                public void onFinish(Throwable error, Integer result) {
                    // The Cancel button reports RESULT_CANCELED. Both cancel and dismiss give a
                    // null input, while OK gives the text.
                    if (result == RESULT_CANCELED || result == RESULT_DISMISSED) {
                        callbackOrNull.onFinish(null, null);
                    } else {
                        // The text is read when the dialog closes, so it holds the user's edits,
                        // not the prefill.
                        callbackOrNull.onFinish(null, editText.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Shows an info dialog containing a message
     *
     * @param context        The context where the dialog will be shown.
     * @param headline       The title of the dialog.
     * @param message        The message of the dialog.
     * @param callbackOrNull The callback or null. If not null, the callback will be called when the dialog is closed.
     */
    public static void showMessageDialogAsync(Context context, String headline, String message, Callback<Integer> callbackOrNull) {

        // The headline is checked in showDialogAsync.
        Assert.notNull(message, "message cannot be null");

        TextView textField = new TextView(context);
        int paddingPx = 32;
        textField.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        textField.setText(message);

        // Cancellable, so back or an outside touch reports RESULT_CANCELED.
        showDialogAsync(context, headline, textField, true, BUTTON_OK, callbackOrNull);
    }

    /**
     * Shows a dialog containing a custom content view
     *
     * @param context         The context where the dialog will be shown.
     * @param headline        The title of the dialog.
     * @param contentView     The dialog content.
     * @param cancellable     True if the dialog can be cancelled. Otherwise false.
     * @param buttonFlags     The buttons that shall be displayed for the dialog.
     *                        Usually the developer would want to use {@link #BUTTON_OK} or {@link #BUTTON_YES} | {@link #BUTTON_NO}.
     *                        If <code>0</code> is used, then the default value is {@link #BUTTON_OK}.
     * @param callbackOrNull  The callback or null. If not null, the callback will be called when the user cancels/closes the dialog.
     *                        The passed data will be the flag of the pressed button, {@link #RESULT_CANCELED} or {@link #RESULT_DISMISSED}.
     *                        The different result constants can be used in a switch case to detect which button was pressed.
     */
    public static void showDialogAsync(Context context, String headline, View contentView, boolean cancellable, int buttonFlags, Callback<Integer> callbackOrNull) {
        Assert.notNull(context, "context cannot be null");
        Assert.notNull(headline, "headline cannot be null");
        Assert.notNull(contentView, "contentView cannot be null");

        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setCancelable(cancellable);
        if (headline != null) ad.setTitle(headline);
        ad.setView(contentView);
        // 0 means "no buttons chosen" and falls back to a single OK button.
        if (buttonFlags == 0) buttonFlags = BUTTON_OK;
        DialogListener dl = new DialogListener(buttonFlags, callbackOrNull);
        // The builder accepts a dismiss listener only from API 17. Below that, RESULT_DISMISSED is
        // never reported, and the callback fires only on a button click or a cancel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            ad.setOnDismissListener(dl);
        if ((buttonFlags & BUTTON_OK) == BUTTON_OK) ad.setNeutralButton(R.string.common_dialog_button_ok, dl);
        // Cancel and No share the negative slot. If both flags are set, No is added later and
        // replaces Cancel, and a click reports BUTTON_NO.
        if ((buttonFlags & BUTTON_CANCEL) == BUTTON_CANCEL)
            ad.setNegativeButton(R.string.common_dialog_button_cancel, dl);
        if ((buttonFlags & BUTTON_YES) == BUTTON_YES) ad.setPositiveButton(R.string.common_dialog_button_yes, dl);
        if ((buttonFlags & BUTTON_NO) == BUTTON_NO) ad.setNegativeButton(R.string.common_dialog_button_no, dl);
        // The cancel listener is registered only when the dialog can be cancelled.
        if (cancellable) ad.setOnCancelListener(dl);

        ad.create().show();
    }

    /**
     * One instance per dialog receives clicks, cancels and dismisses. It forwards exactly one
     * result: the first event that arrives.
     */
    private static class DialogListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        private final Callback<Integer> forwardTo;
        private int result;
        private boolean finished;
        private final int dialogButtonFlags;

        public DialogListener(int dialogButtonFlags, Callback<Integer> forwardTo) {
            this.dialogButtonFlags = dialogButtonFlags;
            this.forwardTo = forwardTo;
        }

        @Override
        public void onClick(DialogInterface dlInt, int which) {
            // direct call when clicking a button; the result is the flag of the pressed button

            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Positive maps to YES and neutral to OK. Negative maps to NO when that flag is
                // set, otherwise to a cancel.
                result = BUTTON_YES;
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                result = BUTTON_OK;
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                if ((dialogButtonFlags & BUTTON_NO) == BUTTON_NO)
                    result = BUTTON_NO;
                else
                    result = RESULT_CANCELED;
            }
            // result stays 0 only if "which" is none of the three button ids.
            if (result == 0)
                throw new RuntimeException("Internal error: dialog result not set correctly.");

            finish();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // RESULT_CANCELED has the same value as BUTTON_CANCEL (0x2), so a cancel and a Cancel
            // click report the same result.
            result = RESULT_CANCELED;
            finish();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            result = RESULT_DISMISSED;
            finish();
        }

        /**
         * Because clicking a button also dismisses the dialog, the click's result is what gets
         * reported, not RESULT_DISMISSED.
         */
        private synchronized void finish() {
            // prevent firing multiple times (for instance if button click also causes an on dismiss event)
            if (finished) return;
            finished = true;

            // The error argument is always null. Only the result carries information.
            if (forwardTo != null)
                forwardTo.onFinish(null, result);
        }

    }
}
