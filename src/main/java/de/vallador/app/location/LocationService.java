package de.vallador.app.location;

import android.os.AsyncTask;

import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.dao.BookmarkLocation;
import de.vallador.app.dao.BookmarkLocationDao;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.dao.DaoSession;
import de.vallador.app.dao.Location;
import de.vallador.app.dao.LocationDao;
import de.vallador.app.user.UserContext;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.function.Callback;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Provides various methods for handling locations.
 */
public class LocationService {

    private final DaoMaster daoMaster;
    private final ApiBuilder apiBuilder;
    private final UserContextService userContextService;
    private final Logger log = Logger.get(LocationService.class);

    @Inject
    public LocationService(DaoMaster daoMaster, ApiBuilder apiBuilder, UserContextService userContextService) {
        this.daoMaster = daoMaster;
        this.apiBuilder = apiBuilder;
        this.userContextService = userContextService;
    }

    /**
     * Synchronized so that concurrent runs, e.g. from synchronizeLocationsAsync, cannot interleave
     * their deletes and inserts.
     */
    public synchronized void synchronizeLocations() throws IOException {
        UserContext ctx = userContextService.getCurrentUserContext();
        // A logged-in user context is required; otherwise this throws IllegalStateException before
        // any network call.
        if (ctx == null || !ctx.isLoggedIn()) {
            throw new IllegalStateException("No user context; cannot synchronize user-specific data.");
        }

        LocationApi api = apiBuilder.get(LocationApi.class);
        Response<Set<Location>> response = api.locations(new GetLocationsRequest()).execute();
        // Any status other than 200 leaves local data untouched and fails, so no caller takes it
        // for a finished sync.
        if (response.code() != 200) {
            throw new IOException("Location request failed with HTTP " + response.code());
        }
        Set<Location> remoteLocations = response.body();

        DaoSession daoSession = daoMaster.newSession();
        LocationDao locationDao = daoSession.getLocationDao();
        BookmarkLocationDao bookmarkLocationDao = daoSession.getBookmarkLocationDao();

        // first: gather locations that are currently existing remotely
        List<Long> remoteLocationIds = new LinkedList<>();
        for (Location loc : remoteLocations) {
            remoteLocationIds.add(loc.getId());
        }

        // now, identify any local data that has become "old" and remove it
        for (Location loc : daoSession.getLocationDao().loadAll()) {
            // LinkedList.contains is a linear scan, so this check costs local × remote
            // comparisons.
            if (remoteLocationIds.contains(loc.getId())) {
                continue;
            }

            // gone; remove.
            log.debug("Location #" + loc.getId() + " is now obsolete and will be removed.");
            locationDao.delete(loc);

            // as well as any bookmarks that reference this location
            bookmarkLocationDao.queryBuilder().where(
                    BookmarkLocationDao.Properties.LocationID.eq(loc.getId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
        // The bulk deletes above leave entities in the session cache, so it is cleared before the
        // later steps.
        daoSession.clear();

        // remove all bookmarks that do not reference any known location (anymore); each stored
        // link is checked against all remote ids, as a NOT IN per chunk would remove the links
        // to the other chunks' locations
        for (BookmarkLocation link : bookmarkLocationDao.loadAll()) {
            if (!remoteLocationIds.contains(link.getLocationID())) {
                bookmarkLocationDao.queryBuilder().where(
                        BookmarkLocationDao.Properties.LocationID.eq(link.getLocationID()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }

        // now, update/insert all remote locations
        for (Location remoteLoc : remoteLocations) {
            log.debug("Syncing (creating or updating) location #" + remoteLoc.getId());
            // insertOrReplace overwrites by primary key, so new and changed locations go through
            // the same path.
            locationDao.insertOrReplace(remoteLoc);
        }
    }

    /**
     * The callback runs on the AsyncTask's background thread, not the UI thread. It receives
     * (null, null) on success or the thrown error on failure.
     */
    public void synchronizeLocationsAsync(Callback<Void> callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    synchronizeLocations();
                } catch (Throwable e) {
                    callback.onFinish(e, null);
                    return null;
                }
                // Outside the try, so a callback that throws is not called again with that error.
                callback.onFinish(null, null);
                return null;
            }
        }.execute();
    }
}
