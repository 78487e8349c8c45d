/*
 * Robolectric tests that drive WebsiteActivity's sync, login and offline-resource services through
 * its WebsiteInterface, against a local HTTPS backend from StandIn.start(). Before each test the
 * app is restarted with the API base URL and an offline script URL pointing at that backend, the
 * activity is created, and an Events subscriber is registered on its event bus; after each test
 * the backend is stopped. Syncs run on the activity's SyncAdapter and are awaited first by
 * counting backend hits, then by taking the adapter's lock. One test serves a script from a raw
 * socket instead, so that a second download can break off midway.
 */
package de.vallador.app.website;

import static de.vallador.app.StandIn.TOKEN_1;
import static de.vallador.app.StandIn.TOKEN_2;
import static de.vallador.app.StandIn.USER_1;
import static de.vallador.app.StandIn.USER_2;
import static de.vallador.app.StandIn.await;
import static de.vallador.app.StandIn.injected;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.ralsalia.android.common.util.IOUtil;
import de.vallador.app.DatabaseHelper;
import de.vallador.app.StandIn;
import de.vallador.app.app.VallaDorApplication;
import de.vallador.app.dao.Coupon;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.dao.OfflineResource;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformDataUpdatedEvent;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.user.LogoutEvent;
import de.vallador.backend.BackendStandIn;

/**
 * The older app's jobs through its own graph, as WebsiteActivity gets it, against the backend
 * stand-in; the website's scripts are played by calls to WebsiteInterface.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderAppJobsTest {

    private BackendStandIn backend;

    private final VallaDorApplication app = (VallaDorApplication) RuntimeEnvironment.getApplication();
    private final Events events = new Events();
    private WebsiteActivity activity;
    private SyncAdapter syncAdapter;

    /**
     * Collects the posted events in order; a CopyOnWriteArrayList because tests poll it with await
     * while posts can come from other threads.
     */
    public static class Events {
        final List<Object> posted = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(PlatformDataUpdatedEvent event) {
            posted.add(event);
        }

        @Subscribe
        public void on(LogoutEvent event) {
            posted.add(event);
        }

        /**
         * EventBus posts this when a subscriber throws, so such a failure shows up as an extra
         * entry, e.g. in the logged-out test's empty-list check.
         */
        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            posted.add(event);
        }
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Before
    public void startWebsite() throws Exception {
        backend = StandIn.start();
        // restartWith takes key and value pairs; the API base and the second offline script are
        // pointed at the backend, whose files/ path serves named files.
        StandIn.restartWith(app, "api.baseURL", backend.baseUrl() + "api/",
                "offline.coupon.resources.script2", backend.baseUrl() + "files/app.min.js");
        // Only create() is called, so the activity is never started or resumed in these tests.
        activity = Robolectric.buildActivity(WebsiteActivity.class,
                new Intent().putExtra(WebsiteActivity.EXTRA_URL, "https://lindgruen.vorteilsportal.example/")).create().get();
        // Registered after create(), so only events posted after creation are collected.
        activity.eventBus.register(events);
        syncAdapter = activity.syncAdapter;
    }

    private List<Coupon> storedCoupons() {
        // A new helper and session on each call, so the count comes from what the sync wrote to
        // the database.
        return new DaoMaster(new DatabaseHelper(app).getReadableDatabase()).newSession().getCouponDao().loadAll();
    }

    /** Runs a forced sync and waits until the backend was asked for the path the n-th time and the sync ended. */
    private void syncUntilAsked(String path, int n) throws Exception {
        syncAdapter.syncAsync(true);
        // Hits are never reset within a test, so n counts every earlier request to the path too.
        await(() -> backend.hits(path) == n);
        // Entering the block waits until the sync releases the lock, so the asserts after it see
        // the finished sync's writes.
        synchronized (syncAdapter) {
            // sync() holds this lock until it ends
        }
    }

    @Test
    public void syncRefreshesThePlatformSendsPreferencesAndReplacesTheCoupons() throws Exception {
        activity.websiteInterface.platformSelected("lindgruen", "vorteilsportal.example", null);
        activity.websiteInterface.loginStatusChanged(USER_1, TOKEN_1);

        syncUntilAsked("/api/coupons/user", 1);

        // The coupon count the test expects from the backend's data for USER_1.
        assertEquals(4, storedCoupons().size());
        // The sync also sent preferences; the body stored for USER_1 must carry the IDFV from the
        // activity's urbanAirshipAutopilot.
        assertEquals(activity.urbanAirshipAutopilot.getIDFV(), backend.savedPreferences(USER_1).get("idfv").getAsString());
        // The platform event may arrive after the sync's lock is released, hence a separate await.
        await(() -> !events.posted.isEmpty());
        assertEquals("Lindgrün Mitarbeitervorteile", ((PlatformDataUpdatedEvent) events.posted.get(0)).getUpdatedPlatform().getPlatformName());

        // A token the backend refuses: its error answer leaves the stored coupons as they are.
        activity.websiteInterface.loginStatusChanged(USER_1, null);
        // Same user hash, unknown token: the backend checks the HMAC against the user's known
        // login token, so the next sync's signed request gets a 401.
        activity.websiteInterface.loginStatusChanged(USER_1, "lt-not-the-token");
        // 2 because the first sync's request still counts.
        syncUntilAsked("/api/coupons/user", 2);
        assertEquals(4, storedCoupons().size());
    }

    @Test
    public void offlineResourcesAreFetchedOnceAndServedFromTheCacheUntilTheyExpire() throws Exception {
        // The forced sync also fetches the offline script set in startWebsite; one hit means one
        // download.
        syncUntilAsked("/files/app.min.js", 1);
        OfflineResourceService resources = injected(app, "resourceService");
        OfflineResource resource = resources.get(new URL(backend.baseUrl() + "files/app.min.js"));

        // Opening right after the sync is served from the cached file, so the hit count stays 1.
        resource.open().close();
        assertEquals(1, backend.hits("/files/app.min.js"));

        File cached = new File(app.getDir("offline_resources", 0), resource.getOfflineFileName());
        // Back-dates the cached file by TTL + 1 minutes (TTL taken in minutes, hence × 60 000 ms),
        // e.g. TTL 60 sets it 61 minutes back, so the next open finds it expired and downloads
        // again.
        cached.setLastModified(System.currentTimeMillis() - (resource.getTTL() + 1) * 60_000L);
        resource.open().close();
        assertEquals(2, backend.hits("/files/app.min.js"));
    }

    @Test
    public void aDownloadThatBreaksOffLeavesTheStaleCopyWhole() throws Exception {
        // 200 lines of 22 bytes make 4 400 bytes, so half the body cuts the script midway.
        String script = "window.coupon = true;\n".repeat(200);
        URL url = new URL("http://127.0.0.1:" + serveWholeThenBrokenOff(script) + "/coupon.js");
        // Registers the socket's URL under another offline script key before the service is looked
        // up.
        StandIn.restartWith(app, "offline.coupon.resources.script3", url.toString());
        OfflineResource resource = StandIn.<OfflineResourceService>injected(app, "resourceService").get(url);
        // First open gets the whole answer, so the content equals the script and a copy is cached.
        assertEquals(script, IOUtil.getStreamAsString(resource.open(), true));

        File cached = new File(app.getDir("offline_resources", 0), resource.getOfflineFileName());
        cached.setLastModified(System.currentTimeMillis() - (resource.getTTL() + 1) * 60_000L);
        // After expiry the second open meets the broken-off answer; the content still equals the
        // whole script, so the failed download left the cached copy in place.
        assertEquals(script, IOUtil.getStreamAsString(resource.open(), true));
    }

    /** Answers the first download whole and the second with half of it, then drops the connection. */
    private static int serveWholeThenBrokenOff(String text) throws IOException {
        // Port 0 takes a free port; backlog 2 for the two downloads; bound to loopback only.
        ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress());
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        // Serves exactly two connections, then try-with-resources closes the server socket.
        new Thread(() -> {
            try (server) {
                for (int download = 1; download <= 2; download++) {
                    try (Socket socket = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                        // Reads header lines up to the blank line that ends the request head; any
                        // request body is ignored.
                        while (!request.readLine().isEmpty()) {
                            // the request's head
                        }
                        OutputStream out = socket.getOutputStream();
                        // Announces one chunk of the full length in hex, e.g. 1130 for 4 400
                        // bytes, so a client can tell a short body from a complete one.
                        out.write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n"
                                + Integer.toHexString(body.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
                        // The second download sends only half, e.g. 2 200 of 4 400 bytes.
                        out.write(body, 0, download == 1 ? body.length : body.length / 2);
                        // Only the first answer gets the chunk's CRLF and the zero-length last
                        // chunk; the second closes without them, leaving the body unfinished.
                        if (download == 1) out.write("\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }).start();
        // The socket is already bound, so clients can connect as soon as the port is returned.
        return server.getLocalPort();
    }

    @Test
    public void anotherUsersLoginClearsThePreviousUsersDataAndANullTokenLogsOut() throws Exception {
        activity.websiteInterface.platformSelected("lindgruen", "vorteilsportal.example", null);
        activity.websiteInterface.loginStatusChanged(USER_1, TOKEN_1);
        syncUntilAsked("/api/coupons/user", 1);
        assertEquals(4, storedCoupons().size());

        // Another user hash logging in clears the stored coupons at once, with no sync in between.
        activity.websiteInterface.loginStatusChanged(USER_2, TOKEN_2);

        assertEquals(0, storedCoupons().size());
        assertEquals(USER_2, activity.userContextService.getCurrentUserContext().getUserHash());

        activity.websiteInterface.loginStatusChanged(USER_2, null);

        assertNull(activity.userContextService.getCurrentUserContext());
        // The last event is checked, not the only one, since the earlier sync posted a
        // PlatformDataUpdatedEvent; the check relies on LogoutEvent's equals matching a new one
        // with the same hash.
        assertEquals(new LogoutEvent(USER_2), events.posted.get(events.posted.size() - 1));
    }

    @Test
    public void aLoggedOutStatusAtFirstStartLogsNoOneOut() {
        activity.websiteInterface.loginStatusChanged(null, null);

        // An empty list: no LogoutEvent and no subscriber exception was posted.
        assertEquals(List.of(), events.posted);
    }
}
