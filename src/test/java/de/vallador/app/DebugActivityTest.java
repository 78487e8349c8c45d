/*
 * Drives the debug screen's buttons against a BackendStandIn and checks both the result text and
 * what ends up in the local database. backendWith restarts the backend on an edited copy of the
 * data file and points the app at it. tap clicks a button and waits for its result text. stored
 * and linkedLocations read the database through a new session. The tests cover each action and its
 * HTTP 404 failure, bookmark sync updating and removing stored rows, and syncs of 901 bookmarks or
 * locations.
 */
package de.vallador.app;

import static de.vallador.app.StandIn.TOKEN_1;
import static de.vallador.app.StandIn.USER_1;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.dao.Bookmark;
import de.vallador.app.dao.BookmarkDao;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.dao.DaoSession;
import de.vallador.backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by each test or by backendWith, and stopped after each test.
     */
    private BackendStandIn backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Taps the button and returns what the screen then shows for it. */
    private String tap(DebugActivity activity, int id) throws Exception {
        Button button = activity.findViewById(id);
        TextView result = activity.findViewById(R.id.debug_result);
        // Clearing first lets the wait below tell the new result from an earlier one.
        result.setText("");
        button.performClick();
        // Actions finish asynchronously, so the text is polled until something appears.
        StandIn.await(() -> result.getText().length() > 0);
        // The result text starts with the button label plus two more characters; for a 12
        // character label the returned part starts at index 14.
        return result.getText().toString().substring(button.getText().length() + 2);
    }

    /**
     * Starts the backend on the data file with the first user's entry changed, points the app at
     * it and returns a debug screen of the new graph.
     */
    private DebugActivity backendWith(Consumer<JsonObject> change) throws Exception {
        // Only one backend runs at a time, so the previous one is stopped before the new data is
        // served.
        if (backend != null) backend.stop();
        // The data file's path comes from the backend.data system property; the file itself is
        // never changed, only a parsed copy.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("backend.data")))).getAsJsonObject();
        // change edits the first user of the copy in place.
        change.accept(data.getAsJsonArray("users").get(0).getAsJsonObject());
        // A temporary file holds the edited copy and is deleted when the JVM exits.
        Path file = Files.createTempFile("backend-data", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, data.toString());
        backend = StandIn.start(file);
        // The app is restarted on the new backend before the screen is built, so the new activity
        // uses its URL.
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/");
        return Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    private DaoSession stored() {
        // A new session per call, so reads come from the database and not from entities cached in
        // an earlier session.
        return new DaoMaster(new DatabaseHelper(app).getReadableDatabase()).newSession();
    }

    /** The ids of the stored locations that the stored bookmark of the offer links to. */
    private List<Long> linkedLocations(long offerId) {
        List<Long> ids = new ArrayList<>();
        // The bookmark must already be stored, since the loop runs over the loaded entity's
        // locations.
        for (de.vallador.app.dao.Location location : stored().getBookmarkDao().load(offerId).getLocations()) {
            ids.add(location.getId());
        }
        return ids;
    }

    @Test
    public void eachButtonRunsItsActionAgainstTheBackendAndShowsTheResult() throws Exception {
        backend = StandIn.start();
        // The second offline script URL points at the backend's file, which the offline resources
        // button fetches.
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/",
                "offline.coupon.resources.script2", backend.baseUrl() + "files/app.min.js");
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        // A last known GPS location of 53.55, 9.99 is what the current location button shows.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(53.55);
        here.setLongitude(9.99);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();

        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncBookmarks));
        // Each sync makes exactly one request to its own endpoint.
        assertEquals(1, backend.hits("/api/bookmarks"));
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncLocations));
        assertEquals(1, backend.hits("/api/locations"));
        // The coupon sync reports the count from the backend's data, 3 here.
        assertEquals(app.getString(R.string.debug_couponCount, 3), tap(activity, R.id.debug_syncCoupons));
        assertEquals("53.55, 9.99", tap(activity, R.id.debug_currentLocation));
        // The script may already have been fetched, so the count is taken first and must then grow
        // by exactly one.
        int fetched = backend.hits("/files/app.min.js");
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_offlineResources));
        assertEquals(fetched + 1, backend.hits("/files/app.min.js"));

        // A path the backend does not serve makes the requests fail with HTTP 404, which the
        // screen shows through debug_failed with the service's message.
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "missing/");
        DebugActivity failing = Robolectric.buildActivity(DebugActivity.class).setup().get();
        assertEquals(app.getString(R.string.debug_failed, "Coupon request failed with HTTP 404"), tap(failing, R.id.debug_syncCoupons));
        assertEquals(app.getString(R.string.debug_failed, "Location request failed with HTTP 404"), tap(failing, R.id.debug_syncLocations));
    }

    @Test
    public void bookmarkSyncStoresWhatChangedAndRemovesWhatTheBackendNoLongerHas() throws Exception {
        // An empty change serves the data file unchanged.
        DebugActivity activity = backendWith(user -> {
        });
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        // Locations are synced before bookmarks; linkedLocations then reads the links as stored
        // Location rows.
        tap(activity, R.id.debug_syncLocations);
        tap(activity, R.id.debug_syncBookmarks);
        assertEquals(List.of(9001L, 9002L), linkedLocations(7001));

        // The first bookmark's offer has a new headline and no longer any location.
        activity = backendWith(user -> {
            JsonObject bookmark = user.getAsJsonArray("bookmarks").get(0).getAsJsonObject();
            bookmark.addProperty("headline", "Radhaus Weidenbrück am Hafen");
            bookmark.add("locations", new JsonArray());
        });
        // The sync updates the stored headline and drops 7001's links, while 7002 keeps its link
        // to 9003.
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncBookmarks));
        assertEquals("Radhaus Weidenbrück am Hafen", stored().getBookmarkDao().load(7001L).getHeadline());
        assertEquals(List.of(), linkedLocations(7001));
        assertEquals(List.of(9003L), linkedLocations(7002));

        // The user removed all bookmarks.
        activity = backendWith(user -> user.add("bookmarks", new JsonArray()));
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncBookmarks));
        // Both the bookmarks and their location links are gone.
        assertEquals(0, stored().getBookmarkDao().count());
        assertEquals(0, stored().getBookmarkLocationDao().count());
    }

    @Test
    public void moreBookmarksThanOneChunkStayStoredAndSyncWithoutFailures() throws Exception {
        DebugActivity activity = backendWith(user -> {
            // Replaces the user's bookmarks with 901 offers, ids 8001 through 8901, each without
            // locations.
            JsonArray bookmarks = new JsonArray();
            // one more than the service's chunk of 900
            for (long offerId = 8001; offerId <= 8901; offerId++) {
                JsonObject bookmark = new JsonObject();
                bookmark.addProperty("offerId", offerId);
                bookmark.addProperty("offerExpireDate", 20301231);
                bookmark.addProperty("headline", "Angebot " + offerId);
                bookmark.addProperty("discount", "5 %");
                bookmark.add("locations", new JsonArray());
                bookmarks.add(bookmark);
            }
            user.add("bookmarks", bookmarks);
        });
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        // The first sync stores all 901; the second one, below, is the one checked.
        tap(activity, R.id.debug_syncBookmarks);
        // As a notice about the offer nearby leaves it: the next sync keeps it.
        BookmarkDao bookmarks = stored().getBookmarkDao();
        Bookmark notified = bookmarks.load(8001L);
        Date notifiedAt = new Date(1_700_000_000_000L);
        // The time is written straight into the database, not received from the backend.
        notified.setLastNotifiedAboutAt(notifiedAt);
        bookmarks.update(notified);
        // Clearing the log leaves only the second sync's entries for the error check.
        ShadowLog.clear();

        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncBookmarks));
        // None of the 901 is lost, the local notice time is kept, and no error log entry starts
        // with BookmarkService.
        assertEquals(901, stored().getBookmarkDao().count());
        assertEquals(notifiedAt, stored().getBookmarkDao().load(8001L).getLastNotifiedAboutAt());
        assertEquals(Optional.empty(), ShadowLog.getLogs().stream()
                .filter(entry -> entry.type == Log.ERROR && entry.msg.startsWith("BookmarkService"))
                .map(entry -> entry.msg).findFirst());
    }

    @Test
    public void moreLocationsThanOneChunkKeepTheBookmarksLinks() throws Exception {
        DebugActivity activity = backendWith(user -> {
            // Adds 898 locations, ids 10001 through 10898, to the user's own three.
            JsonArray locations = user.getAsJsonArray("locations");
            // with the user's three, one more than the service's chunk of 900
            for (long id = 10001; id <= 10898; id++) {
                JsonObject location = new JsonObject();
                location.addProperty("id", id);
                location.addProperty("latitude", 53.5);
                location.addProperty("longitude", 10.0);
                locations.add(location);
            }
        });
        StandIn.logInWithCoupons(app, USER_1, TOKEN_1);
        // Locations then bookmarks, so 7001's links to 9001 and 9002 are stored before the second
        // location sync.
        tap(activity, R.id.debug_syncLocations);
        tap(activity, R.id.debug_syncBookmarks);

        // Syncing more than 900 stored locations again must leave those links in place.
        assertEquals(app.getString(R.string.debug_done), tap(activity, R.id.debug_syncLocations));
        assertEquals(List.of(9001L, 9002L), linkedLocations(7001));
    }
}
