/*
 * Opens the dialog from LoadingDialog.create on a bare Robolectric activity and reads the title
 * and message views it inflates. The back press after setCancelable(false) checks that such a
 * dialog stays showing.
 */
package de.vallador.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.vallador.app.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void createShowsTheMessageUnderTheLoadingTitle() {
        // setup() takes the activity through create, start and resume, so the dialog has a window
        // to attach to. create hands back a dialog that is already showing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog dialog = LoadingDialog.create(activity, "Gutscheine werden geladen");

        assertTrue(dialog.isShowing());
        assertEquals("Gutscheine werden geladen", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.dialog_loading_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.setCancelable(false);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
