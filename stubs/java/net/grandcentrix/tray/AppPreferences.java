// Stand-in for the Tray library (net.grandcentrix.tray), which no registry serves: see the README.
package net.grandcentrix.tray;

import android.content.Context;

/**
 * The application's own preferences module.
 */
public class AppPreferences extends TrayPreferences {

    public AppPreferences(Context context) {
        super(context, context.getPackageName(), 1);
    }
}
