package de.vallador.app.bookmark;

import android.content.Context;
import android.os.AsyncTask;

import de.vallador.app.backend.APIRequest;
import de.vallador.app.backend.ApiBuilder;
import de.vallador.app.dao.Bookmark;
import de.vallador.app.dao.BookmarkDao;
import de.vallador.app.dao.BookmarkLocation;
import de.vallador.app.dao.BookmarkLocationDao;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.dao.DaoSession;
import de.vallador.app.dao.Location;
import de.vallador.app.dao.LocationDao;
import de.vallador.app.user.UserContext;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;
import de.ralsalia.android.common.db.BulkUtil;
import de.ralsalia.android.common.function.Callback;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import retrofit2.Response;

/**
 * Keeps the local bookmark and bookmark-location tables in line with the backend's list of
 * bookmarks, matched by offer id.
 */
public class BookmarkService {
    private static final Logger log = Logger.get(BookmarkService.class);

    private final BookmarkApi api;
    private final DaoMaster daoMaster;
    private final UserContextService userContextService;
    private final Context context;

    private int bookmarkNearbyDistance = 3000;

    @Inject
    public BookmarkService(DaoMaster daoMaster, ApiBuilder apiBuilder, UserContextService userContextService,
                           Context context) {
        Assert.notNull(daoMaster, "daoMaster cannot be null");
        Assert.notNull(apiBuilder, "apiBuilder cannot be null");
        Assert.notNull(context);

        this.daoMaster = daoMaster;
        // The API client is resolved once, at construction.
        this.api = apiBuilder.get(BookmarkApi.class);
        this.userContextService = userContextService;
        this.context = context;
    }

    /**
     * Synchronizes all the user's bookmarks with the backend,
     * creating, updating or deleting them as required.
     */
    public synchronized void synchronizeBookmarks() throws IOException {
        // The method is synchronized on this service, so two syncs never interleave their deletes
        // and inserts. The user context is checked here rather than in the constructor.
        Assert.notNull(this.userContextService, "This method requires the userContextService dependency, was not given on construction");
        UserContext currentUserContext = this.userContextService.getCurrentUserContext();
        if (currentUserContext == null || !currentUserContext.isLoggedIn()) {
            throw new IllegalStateException("No current user context; cannot synchronize user-specific data.");
        }

        // Blocking network call on the calling thread; UI code should use
        // synchronizeBookmarksAsync.
        Response<Set<BookmarkResponse>> answer = api.getBookmarks(new APIRequest()).execute();
        // An error answer has no body: it fails here, before the stored bookmarks are touched.
        if (answer.body() == null) {
            throw new IOException("Bookmark request failed with HTTP " + answer.code());
        }
        Set<BookmarkResponse> upToDateBookmarks = answer.body();

        DaoSession session = daoMaster.newSession();

        // Removal runs before add/update. Clearing the session after each step drops cached
        // entities, so the next step reads current rows.
        this.sync_removeObsoleteBookmarks(upToDateBookmarks, session);
        session.clear();

        this.sync_addOrUpdateBookmarks(upToDateBookmarks, session);
        session.clear();
    }

    /**
     * Removes any local {@link Bookmark}s for which there is no equivalent in the collection of {@param upToDateBookmarks}.
     *
     * @return true if any entities have been changed
     */
    private boolean sync_removeObsoleteBookmarks(Collection<BookmarkResponse> upToDateBookmarks, DaoSession daoSession) {
        List<Long> offerIds = new LinkedList<>();
        for (BookmarkResponse r : upToDateBookmarks) {
            offerIds.add(r.getOfferId());
        }

        final BookmarkDao bookmarkDao = daoSession.getBookmarkDao();
        final BookmarkLocationDao bookmarkLocationDao = daoSession.getBookmarkLocationDao();

        boolean changed = false;

        // Each stored bookmark is checked against all remote offer ids: a NOT IN query per chunk
        // would remove the bookmarks of the other chunks, and no chunk runs for an empty set.
        for (Bookmark b : bookmarkDao.loadAll()) {
            if (!offerIds.contains(b.getOfferId())) {
                log.debug("Bookmark for offer #" + b.getOfferId() + " is now obsolete and will be removed");
                bookmarkDao.delete(b);
                // The link table stores the bookmark's offer id as BookmarkID, so the links are
                // deleted by offer id.
                bookmarkLocationDao.queryBuilder()
                        .where(BookmarkLocationDao.Properties.BookmarkID.eq(b.getOfferId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                changed = true;
            }
        }

        return changed;
    }

    private boolean sync_addOrUpdateBookmarks(Collection<BookmarkResponse> upToDateBookmarks, DaoSession daoSession) {
        BookmarkDao bookmarkDao = daoSession.getBookmarkDao();
        LocationDao locationDao = daoSession.getLocationDao();

        List<Long> offerIds = new LinkedList<>();
        for (BookmarkResponse r : upToDateBookmarks) {
            offerIds.add(r.getOfferId());
        }

        AtomicBoolean changed = new AtomicBoolean(false);

        BulkUtil.bulk(0, offerIds.size(), 900, (int begin, int end) -> {
            List<Long> subList = offerIds.subList(begin, end);

            List<Bookmark> existingBookmarks = bookmarkDao.queryBuilder().where(BookmarkDao.Properties.OfferId.in(subList)).list();
            for (BookmarkResponse r : upToDateBookmarks) {
                // Only this chunk's bookmarks: the others are not in existingBookmarks.
                if (!subList.contains(r.getOfferId())) {
                    continue;
                }
                // A failure for one remote bookmark is logged and skipped, so the rest of the
                // chunk still syncs.
                try {
                    Bookmark existing = null;

                    for (Bookmark eb : existingBookmarks) {
                        if (eb.getOfferId().equals(r.getOfferId())) {
                            existing = eb;
                            break;
                        }
                    }

                    if (existing != null) {
                        this.sync_updateBookmark(r, existing, daoSession);
                    } else {
                        log.debug("New bookmark for offer #" + r.getOfferId());
                        BookmarkLocationDao bookmarkLocationDao = daoSession.getBookmarkLocationDao();
                        Bookmark b = r.toEntity();
                        bookmarkDao.insert(b);
                        changed.set(true);

                        // Links are only created for locations already stored locally; missing
                        // ones are logged and can be picked up by a later sync.
                        BulkUtil.bulk(0, r.getLocationIDs().size(), 900, (int lBegin, int lEnd) -> {
                            List<Long> locationIDs = r.getLocationIDs().subList(lBegin, lEnd);
                            List<Location> locations = locationDao.queryBuilder().where(LocationDao.Properties.Id.in(locationIDs)).list();
                            for (Location l : locations) {
                                b.getLocations().add(l);
                                bookmarkLocationDao.insert(new BookmarkLocation(b.getOfferId(), l.getId()));
                            }
                            if (locations.size() < r.getLocationIDs().size()) {
                                log.warn("Bookmark for offer #" + b.getOfferId() + " references unknown locations - might be included in next sync.");
                            }
                        });
                    }
                } catch (Throwable t) {
                    log.error("Failed to synchronize remote bookmark for offer #" + r.getOfferId(), t);
                }
            }
        });

        return changed.get();
    }

    private void sync_updateBookmark(BookmarkResponse remoteBookmark, Bookmark existingBookmark, DaoSession daoSession) {
        log.debug("Updating Bookmark for offer #" + remoteBookmark.getOfferId());
        BookmarkLocationDao bookmarkLocationDao = daoSession.getBookmarkLocationDao();
        LocationDao locationDao = daoSession.getLocationDao();

        remoteBookmark.updateEntity(existingBookmark);
        daoSession.getBookmarkDao().update(existingBookmark);

        // Remove unmapped locations: each stored link is checked against the whole remote list,
        // which may be empty or longer than one chunk.
        for (BookmarkLocation link : bookmarkLocationDao.queryBuilder()
                .where(BookmarkLocationDao.Properties.BookmarkID.eq(existingBookmark.getOfferId())).list()) {
            if (!remoteBookmark.getLocationIDs().contains(link.getLocationID())) {
                bookmarkLocationDao.queryBuilder()
                        .where(BookmarkLocationDao.Properties.LocationID.eq(link.getLocationID()),
                                BookmarkLocationDao.Properties.BookmarkID.eq(existingBookmark.getOfferId()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }

        // Re-Add those locations not yet mapped to this bookmark
        BulkUtil.bulk(0, remoteBookmark.getLocationIDs().size(), 900, (int begin, int end) -> {
            List<Long> subList = remoteBookmark.getLocationIDs().subList(begin, end);

            List<BookmarkLocation> existingLocations = bookmarkLocationDao.queryBuilder()
                    .where(BookmarkLocationDao.Properties.LocationID.in(subList),
                            BookmarkLocationDao.Properties.BookmarkID.eq(existingBookmark.getOfferId()))
                    .list();
            // Adds a link only when none exists for this bookmark and location and the Location
            // row is present locally. Unknown IDs are logged and retried on the next sync.
            for (Long loc : subList) {
                boolean exists = false;
                for (BookmarkLocation e : existingLocations) {
                    if (e.getLocationID().equals(loc)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists) {
                    Location l = locationDao.load(loc);
                    if (l != null) {
                        bookmarkLocationDao.insert(new BookmarkLocation(existingBookmark.getOfferId(), l.getId()));
                        log.warn("Bookmark for offer #" + existingBookmark.getOfferId() + " is now available at location #" + l.getId());
                    } else {
                        log.warn("Bookmark for offer #" + existingBookmark.getOfferId() + " references unknown location #" + loc + "; will not be synced, retry next time");
                    }
                }
            }
        });
    }

    /**
     * Synchronizes the user's bookmarks asynchronously.
     * The callback function is called either if synchronization was finished or
     * an error was thrown while synchronizing.
     *
     * @param callback The callback to be called when synchronization finished. If the
     *                 synchronization was successful, {@code error} will be {@code null}
     *                 and {@code result} will be {@code null} as well.
     *                 Else, if an exception or network error occured, {@code error} will
     *                 be a Throwable object giving details about the error.
     */
    public void synchronizeBookmarksAsync(Callback<Void> callback) {

        // The callback runs on the background thread, not the main thread. Success is reported as
        // (null, null), and any failure as (throwable, null); a callback that throws is not called
        // again.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    synchronizeBookmarks();
                } catch (Throwable t) {
                    callback.onFinish(t, null);
                    return null;
                }
                callback.onFinish(null, null);
                return null;
            }
        };

        // execute() queues the task on AsyncTask's shared executor.
        task.execute();
    }

    /**
     * Resets the date on which notifications where sent out for bookmarks to {@code null}, so the next time a bookmark is
     * near, a new notification can be published.
     */
    public void resetLastNotificationDate() {
        // Loads every bookmark and updates rows one at a time. Clearing the session afterwards
        // drops the cached entities.
        DaoSession session = daoMaster.newSession();
        BookmarkDao bd = session.getBookmarkDao();

        for (Bookmark bookmark : bd.loadAll()) {
            bookmark.setLastNotifiedAboutAt(null);
            bd.update(bookmark);
        }

        session.clear();
    }
}
