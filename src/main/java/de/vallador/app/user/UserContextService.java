/*
 * Keeps the current user's hash and login token in a Tray preferences module and reacts to
 * LoginStatusChangedEvent on the EventBus. The constructor registers the service with the bus, so
 * events arrive as soon as it exists. A login with a user hash other than the stored one deletes
 * local coupons, bookmarks, bookmark locations and notifications, then saves the new pair and
 * posts a LoginEvent. A logout with a stored user resets sync state, posts a LogoutEvent and
 * clears only the token. getCurrentUserContext returns the pair only when both values are stored.
 */
package de.vallador.app.user;

import android.content.Context;

import de.vallador.app.dao.Bookmark;
import de.vallador.app.dao.BookmarkLocation;
import de.vallador.app.dao.Coupon;
import de.vallador.app.dao.DaoMaster;
import de.vallador.app.dao.DaoSession;
import de.vallador.app.dao.Notification;
import de.vallador.app.sync.SyncAdapter;
import de.vallador.app.tracking.CustomUrbanAirshipAutopilot;
import de.vallador.app.website.LoginStatusChangedEvent;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.grandcentrix.tray.TrayPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserContextService {
    private static final Logger log = Logger.get(UserContextService.class);

    private final EventBus eventBus;
    private final UserContextPreferences preferences;
    private final DaoMaster daoMaster;
    private final SyncAdapter.SyncPreferences syncPreferences;
    private final CustomUrbanAirshipAutopilot urbanAirshipAutopilot;

    /**
     * Both getters return null for a key that was never written; the service reads a null hash as
     * "no user stored" and a null token as "not logged in".
     */
    @Singleton
    static class UserContextPreferences extends TrayPreferences {
        private static final String PREF_USER_HASH = "userContext:userHash";
        private static final String PREF_LOGIN_TOKEN = "userContext:loginToken";

        @Inject
        public UserContextPreferences(Context context) {
            super(context, "usercontext", 1);
        }

        public String getUserHash() {
            return getString(PREF_USER_HASH, null);
        }

        public void setUserHash(String userHash) {
            put(PREF_USER_HASH, userHash);
        }

        public String getLoginToken() {
            return getString(PREF_LOGIN_TOKEN, null);
        }

        public void setLoginToken(String loginToken) {
            put(PREF_LOGIN_TOKEN, loginToken);
        }
    }

    @Inject
    public UserContextService(
            UserContextPreferences preferences,
            EventBus eventBus,
            DaoMaster daoMaster,
            SyncAdapter.SyncPreferences syncPreferences,
            CustomUrbanAirshipAutopilot urbanAirshipAutopilot) {
        Assert.notNull(preferences, "preferences cannot be null");
        Assert.notNull(eventBus, "eventBus cannot be null");
        Assert.notNull(daoMaster, "daoMaster cannot be null");

        this.syncPreferences = syncPreferences;
        this.preferences = preferences;
        this.eventBus = eventBus;
        this.daoMaster = daoMaster;
        this.urbanAirshipAutopilot = urbanAirshipAutopilot;

        // Registering here means the instance receives events from the moment it is constructed.
        eventBus.register(this);
    }

    @Subscribe
    public void onLoginStatusChanged(LoginStatusChangedEvent event) {
        // Only the token decides between login and logout; the event's user hash plays no part in
        // this choice.
        final boolean loggedIn = event.getLoginToken() != null;
        final String loginStatus = loggedIn ? "user logged in" : "user logged out";

        log.debug("Received LoginStatusChangedEvent, %s, userHash: %s", loginStatus, event.getUserHash());
        if (loggedIn) {
            final String lastUserHash = preferences.getUserHash();
            // Data is wiped only when another user was stored before. For example, stored "a" with
            // event "b" clears; a stored null with event "b", or stored "b" with event "b", keeps
            // the data.
            if (lastUserHash != null && !lastUserHash.equals(event.getUserHash())) {
                clearStoredData();
            }

            // The pair is saved and announced only when the hash or the token differs from what is
            // stored, so a repeated identical event posts no second LoginEvent.
            if (event.getUserHash() == null ||
                    !(event.getUserHash().equals(preferences.getUserHash())) ||
                    event.getLoginToken() == null ||
                    !event.getLoginToken().equals(preferences.getLoginToken())) {
                preferences.setUserHash(event.getUserHash());
                preferences.setLoginToken(event.getLoginToken());
                // This is posted after both setters so getCurrentUserContext reads the new pair;
                // if the event's hash is null, the LoginEvent carries a null context.
                eventBus.post(new LoginEvent(getCurrentUserContext()));
            }
        } else if (preferences.getUserHash() != null) {
            // With no user ever stored, e.g. at first start, there is no one to log out.
            logout();
        }
    }

    /**
     * Deletes every row of the four entity types in a new session, then clears that session's
     * entity cache so it holds no deleted objects.
     */
    private void clearStoredData() {
        final DaoSession session = daoMaster.newSession();
        session.deleteAll(Coupon.class);
        session.deleteAll(BookmarkLocation.class);
        session.deleteAll(Bookmark.class);
        session.deleteAll(Notification.class);
        session.clear();
    }

    /**
     * Only the login token is cleared and the user hash stays. A later login with the same hash
     * therefore keeps local data, and every later logged-out event calls logout again. The
     * LogoutEvent is posted before the null check on userHash.
     */
    public void logout() {
        String userHash = preferences.getUserHash();

        syncPreferences.resetLastInvocation();
        syncPreferences.setLastRunWithUserContext(false);

        eventBus.post(new LogoutEvent(userHash));

        Assert.notNull(userHash, "userHash cannot be null");
        urbanAirshipAutopilot.onPlatformInfoUpdated(null);

        preferences.setLoginToken(null);
        log.debug("User logged out, userHash: " + userHash);
    }

    /**
     * Returns null unless both values are stored, so after logout it yields null even though the
     * hash remains.
     */
    public UserContext getCurrentUserContext() {
        final String userHash = preferences.getUserHash();
        final String loginToken = preferences.getLoginToken();
        if (userHash != null && loginToken != null) {
            return new UserContext(userHash, loginToken);
        }
        return null;
    }
}
