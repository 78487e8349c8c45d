/*
 * Runs throttled synchronization of offline resources and, for a logged-in user, of the current
 * platform, preferences and coupons. syncAsync starts a new thread for sync, which is
 * synchronized, so concurrent runs wait for each other on this adapter. The throttling state, the
 * last run time and whether that run had a logged-in user, is kept in SyncPreferences, a Tray
 * store named "sync". Each sub-sync except the platform update has its own catch, so one failing
 * step does not stop the others.
 */
package de.vallador.app.sync;

import android.content.Context;

import de.vallador.app.coupon.CouponService;
import de.vallador.app.offline.OfflineResourceService;
import de.vallador.app.platform.PlatformService;
import de.vallador.app.preferences.RemotePreferenceService;
import de.vallador.app.user.UserContext;
import de.vallador.app.user.UserContextService;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Configuration;
import de.ralsalia.android.common.Logger;

import java.util.Date;

import javax.inject.Inject;
import javax.inject.Singleton;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.ItemNotFoundException;

@Singleton
@SuppressWarnings("squid:S1610")
public class SyncAdapter {
    private static final Logger log = Logger.get(SyncAdapter.class);

    private final CouponService couponService;
    private final UserContextService userContextService;
    private final OfflineResourceService offlineResourceService;
    private final Configuration configuration;
    private final SyncPreferences preferences;
    private final RemotePreferenceService preferenceService;

    /**
     * Set by field injection after the constructor returns, so it is still null inside the
     * constructor; sync uses it only on the logged-in path.
     */
    @Inject
    PlatformService platformService;

    @SuppressWarnings("squid:S00107")
    @Inject
    public SyncAdapter(final Context context,
                       final CouponService couponService,
                       final UserContextService userContextService,
                       final OfflineResourceService offlineResourceService,
                       final Configuration configuration,
                       final SyncPreferences preferences,
                       final RemotePreferenceService preferenceService
                       ) {
        Assert.notNull(couponService, "couponService cannot be null");
        Assert.notNull(userContextService, "userContextService cannot be null");
        Assert.notNull(offlineResourceService, "offlineResourceService cannot be null");
        Assert.notNull(configuration, "configuration cannot be null");
        Assert.notNull(preferences, "preferences cannot be null");

        this.couponService = couponService;
        this.userContextService = userContextService;
        this.offlineResourceService = offlineResourceService;
        this.configuration = configuration;
        this.preferences = preferences;
        this.preferenceService = preferenceService;
    }

    public void syncAsync(final boolean force) {
        // Each call starts a new thread and returns immediately; overlapping calls queue on sync's
        // lock, and if the first run recorded a timestamp, the second falls inside the 30-second
        // window.
        new Thread(() -> sync(force)).start();
    }

    /**
     * Package-private and synchronized, so only one sync runs at a time on this instance; code
     * outside the package goes through syncAsync.
     */
    synchronized void sync(final boolean force) {
        log.debug("Start sync");

        UserContext currentUserContext = userContextService.getCurrentUserContext();

        {
            Date lastInvocation = preferences.getLastInvocation();
            // The interval is in seconds, since it is multiplied by 1000 below, and defaults to
            // 6*60*60 = 21600. Example: a last run 21601 s ago gives now - 21600000 ms > last, so
            // doSync is true; a run 100 s ago gives false. No stored time always means sync.
            int interval = configuration.getInt("sync.interval", 6 * 60 * 60);
            boolean doSync = lastInvocation == null || new Date().getTime() - (1000 * interval) > lastInvocation.getTime();

            // force only overrides the interval test; the 30-second guard below is applied after
            // it and can still cancel the run.
            if (force) {
                doSync = true;
            }

            // never sync more often than every 30 seconds, even when forced
            if (lastInvocation != null) {
                // Example: a forced call 10 s after the last recorded run gives now - 30000 <
                // last, so doSync becomes false.
                if (new Date().getTime() - 30000L < lastInvocation.getTime()) {
                    doSync = false;
                }
            }

            if (doSync) {
                // The timestamp is written before the work starts, so a run that fails still
                // counts, and the next one waits for the interval again.
                preferences.setLastInvocationNow();

                log.debug("Synchroniztaion interval exceeded");

                try {
                    log.info("Synchronizing offline resources");
                    // Offline resources sync before the login check, so they are updated whether
                    // or not a user is logged in.
                    offlineResourceService.synchronize();
                } catch (Throwable e) {
                    log.error("Failed to synchronize offline resources: " + e.getMessage(), e);
                }

            }


            // Storing false here makes the next logged-in run count as the first after login,
            // which lets it bypass the interval.
            if (currentUserContext == null || !currentUserContext.isLoggedIn()) {
                log.warn("User currently not logged in - synchronization and notification triggering skipped.");
                preferences.setLastRunWithUserContext(false);
                return;
            }

            // A flag that was never written reads as false, so such a run also counts as the first
            // with a user.
            boolean isFirstRunWithCurrentUser = !preferences.wasLastRunWithUserContext();

            if (!doSync && isFirstRunWithCurrentUser) {
                log.info("Synchronization interval not exceeded yet but first sync invocation after login => sync will happen");
            }

            // Entered on interval expiry or on the first run after login; the latter ignores both
            // the interval and the 30-second guard. Example: a logged-out run records a time, the
            // user logs in, and a sync 5 s later still runs here because the flag is false.
            if (doSync || isFirstRunWithCurrentUser) {
                // Written again so a login-triggered run also restarts the interval; setting the
                // flag to true means later runs must wait out the interval.
                preferences.setLastInvocationNow();
                preferences.setLastRunWithUserContext(true);

                // Not inside a try, so an exception here ends the run before the preferences and
                // coupons steps.
                platformService.updateCurrentPlatformAsync(null);


                log.debug("Synchronizing resources");



                try {
                    log.info("Synchronizing preferenceService");
                    // A blocking network call on this thread; it logs its own I/O failures, and
                    // any other exception is caught here.
                    preferenceService.trySendLocalState();
                } catch (Throwable e) {
                    log.error("Failed to synchronize notifications: " + e.getMessage(), e);
                }

                try {
                    log.info("Synchronizing coupons");
                    // Runs after the preferences step; its own catch keeps a coupon failure from
                    // affecting the rest of the run.
                    couponService.synchronizeCoupons();
                } catch (Throwable e) {
                    log.error("Failed to synchronize coupons: " + e.getMessage(), e);
                }
            }

            log.debug("Trigger notifications");

        }
    }

    /**
     * Persistent store for the two throttling values that sync reads and writes.
     */
    @Singleton
    public static class SyncPreferences extends TrayPreferences {
        private static final String PREFERENCE_SYNC_LASTINVOCATION = "sync:lastinvocation";
        private static final String PREFERENCE_SYNC_LASTRUNWITHCREDS = "sync:lastrunwithcreds";

        @Inject
        public SyncPreferences(final Context context) {
            // The module name "sync" and version 1 select the stored data; a different name would
            // read a separate store with no past timestamp.
            super(context, "sync", 1);
        }

        public Date getLastInvocation() {
            try {
                // Stored as epoch milliseconds; a missing key becomes null, which sync treats as
                // never run.
                return new Date(getLong(PREFERENCE_SYNC_LASTINVOCATION));
            }
            catch (ItemNotFoundException e) {
                return null;
            }
        }

        public void setLastInvocationNow() {
            put(PREFERENCE_SYNC_LASTINVOCATION, new Date().getTime());
        }

        /**
         * Removing the key makes the next sync pass both the interval check and the 30-second
         * guard.
         */
        public void resetLastInvocation() {
            remove(PREFERENCE_SYNC_LASTINVOCATION);
        }

        // contains the information if the last synchronization happened as logged-in user.
        public boolean wasLastRunWithUserContext() {
            // Defaults to false when the key was never written.
            return getBoolean(PREFERENCE_SYNC_LASTRUNWITHCREDS, false);
        }

        public void setLastRunWithUserContext(final boolean was) {
            put(PREFERENCE_SYNC_LASTRUNWITHCREDS, was);
        }


    }

}
