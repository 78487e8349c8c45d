package de.ralsalia.android.common.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.SearchView;

import de.ralsalia.android.common.Logger;

/**
 * Util class for apply a bunch of app specific customizations to the {@link SearchView}.
 * The internals of the {@link SearchView} are otherwise not accessible without a great hassle.
 *
 */
public class SearchViewUtil {

    private static final Logger log = Logger.get(SearchViewUtil.class);

    /**
     * Attempts to set a custom background resource in a {@link SearchView} without throwing an
     * exception if using a different version of Androids {@link SearchView}
     *
     * @param searchView The {@link SearchView} to modify.
     * @param resId      Id of the Drawable resource for the searchplate / underline
     */
    public static void trySetSearchPlateBackground(SearchView searchView, int resId) {
        try {
            setSearchPlateBackground(searchView, resId);
        } catch (UnsupportedOperationException | Resources.NotFoundException e) {
            // The error is only logged and not rethrown, so the view keeps its previous
            // background.
            log.error("Cannot set search plate background, operation is not supported on this device");
        }
    }

    /**
     * Sets a custom background resource in a {@link SearchView}
     *
     * @param searchView The {@link SearchView} to modify.
     * @param resId      Id of the Drawable resource for the searchplate / underline
     * @throws Resources.NotFoundException Throws if we cannot find the resource underline for the search plate.
     */
    public static void setSearchPlateBackground(SearchView searchView, int resId) {
        // Looked up by name at run time because the search plate id is not public API; the full
        // name needs no type or package.
        int searchPlateId = searchView.getContext().getResources().getIdentifier(
                "android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(searchPlateId);
        // When no matching view is found, nothing changes and no exception is thrown.
        if (null != searchPlate) {
            searchPlate.setBackgroundResource(resId);
        }
    }

}
