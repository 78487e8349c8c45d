package de.vallador.app.offline;

import android.content.Context;
import android.os.AsyncTask;

import de.vallador.app.dao.DaoMaster;
import de.vallador.app.dao.DaoSession;
import de.vallador.app.dao.OfflineResource;
import de.vallador.app.platform.Platform;
import de.vallador.app.platform.PlatformDataUpdatedEvent;
import de.ralsalia.android.common.Assert;
import de.ralsalia.android.common.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Service component for managing offline resources. Use this service if you
 * want to put something into the offline storage.
 * Also note that this component is a singleton.
 */
@Singleton
public class OfflineResourceService {

    /**
     * A single shared MD5 instance; digest() resets it after each call.
     */
    private static final MessageDigest OFFLINE_FILENAME_HASHER;

    static {
        try {
            OFFLINE_FILENAME_HASHER = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is mandatory for every Java implementation ...
            throw new RuntimeException("Missing MD5-Support");
        }
    }

    private static String getFilename(OfflineResource resource) {
        // MD5 of the URL bytes in the platform charset, written as signed hex. BigInteger treats
        // the digest as two's complement, so a first byte of 0x80 or higher gives a leading "-",
        // and leading zero bytes are dropped.
        return new BigInteger(OFFLINE_FILENAME_HASHER.digest(resource.getURL().toString().getBytes())).toString(16);
    }

    private final Context context;
    private final DaoMaster daoMaster;
    private final Logger log = Logger.get(getClass());
    /**
     * Keyed by URL string. The weak references let unused resources be collected, after which
     * get() reloads them from the database.
     */
    private final Map<String, WeakReference<OfflineResource>> managedResources = new HashMap<>();
    private DaoSession daoSession;

    @Inject
    public OfflineResourceService(Context context, DaoMaster daoMaster, EventBus eventBus) {
        Assert.notNull(context, "context cannot be null");
        Assert.notNull(daoMaster, "daoMaster cannot be null");
        this.context = context;
        this.daoMaster = daoMaster;
        eventBus.register(this); /* Offline version of a resource may depend on our
                *current platform*. So update resources if we got a new platform set.
                */
    }

    /**
     * Synchronize all offline resource that were once added with {@link #register(URL, String,
     * int)} by updating each of them.
     */
    public synchronized void synchronize() {
        // Prefers the in-memory instance for each URL, so updates reach objects that callers
        // already hold.
        for (OfflineResource r : session().getOfflineResourceDao().loadAll()) {
            if (managedResources.containsKey(r.getUrlString())) {
                OfflineResource rr = managedResources.get(r.getUrlString()).get();
                if (rr != null) {
                    r = rr;
                }
            }
            r.setBackingContext(context);
            try {
                r.update();
            } catch (IOException e) {
                log.warn("Failed to update resource " + r + ": " + e.getMessage(), e);
            }
        }
    }

    /**
     * Invoked on {@link PlatformDataUpdatedEvent}s.
     *
     * @param event the event.
     */
    @Subscribe
    public void onPlatformDataUpdated(PlatformDataUpdatedEvent event) {
        // Both platforms are dereferenced, so the event must carry non-null old and updated
        // platforms.
        Platform oldPlatform = event.getOldPlatform();
        Platform newPlatform = event.getUpdatedPlatform();
        // remove old
        oldPlatform.unregisterSpecificOfflineResources(this);
        // add new
        final Collection<OfflineResource> res = newPlatform.registerSpecificOfflineResources(this);
        // and download
        new AsyncTask<OfflineResource, Void, Void>() {
            @Override
            public Void doInBackground(OfflineResource... resources) {
                // A failure on one resource is logged and does not stop the remaining downloads.
                for (OfflineResource r : resources) {
                    try {
                        r.update();
                    } catch (Throwable e) {
                        log.error("Failed to download platform specific offline resource " + r.getURL(), e);
                    }
                }
                return null;
            }
        }.execute(res.toArray(new OfflineResource[res.size()]));
    }

    /**
     * Returns the meta data of an {@link OfflineResource} by looking the information up in the
     * persistent database. Returns null if there's no entry found in the database.
     *
     * @param resourceURL The URL the of the offline resource.
     * @return The corresponding offline resource db entry or null if the entry couldn't be found.
     */
    public synchronized OfflineResource get(URL resourceURL) {
        // The in-memory map is checked first; a cleared weak reference falls through to a database
        // load.
        if (managedResources.containsKey(resourceURL.toString())) {
            OfflineResource res = managedResources.get(resourceURL.toString()).get();
            if (res != null) {
                return res;
            }
        }
        // Not found or weak ref dead, needs reload
        OfflineResource res = session().getOfflineResourceDao().load(resourceURL.toString());
        // Only database hits are cached; a miss returns null and is not remembered.
        if (res != null) {
            // Set context only if it wasn't found earlier in memory
            res.setBackingContext(context);
            managedResources.put(resourceURL.toString(), new WeakReference<>(res));
        }
        return res;
    }

    /**
     * Register and insert an URL to be cached offline, unless it is already registered.
     *
     * @param resourceURL the URL that points to a resource we want to cache offline.
     * @param ttl         the maximal duration we want to keep the offline version; negative for none.
     */
    public synchronized OfflineResource register(URL resourceURL, String mimeType, int ttl) {
        // An existing entry is returned unchanged, so the mimeType and ttl of a repeated
        // registration are ignored.
        OfflineResource res = get(resourceURL);
        if (res == null) {
            // does NOT exist, yet. Create it.
            res = new OfflineResource();
            res.setURL(resourceURL);
            res.setMimeType(mimeType);
            // Derived from the URL set just above, so setURL must come first.
            res.setOfflineFileName(getFilename(res));
            // A negative ttl is stored as null (no limit); zero and positive values are stored as
            // given.
            res.setTTL(ttl < 0 ? null : ttl);
            res.setBackingContext(context);
            session().getOfflineResourceDao().insert(res);
            managedResources.put(resourceURL.toString(), new WeakReference<>(res));
        }

        return res;
    }

    /**
     * Removes an {@link OfflineResource} from the database.
     */
    public synchronized boolean remove(URL resourceURL) {
        if (resourceURL == null) {
            return false;
        }

        OfflineResource res = get(resourceURL);
        if (res != null) {
            // Dropped from the map first, so later get() calls cannot return the deleted instance.
            managedResources.remove(resourceURL.toString());
            session().delete(res);
            session().getOfflineResourceDao().detach(res);
        }

        return res != null;
    }

    /**
     * Clears the offline folder deleting all cached resources.
     */
    public synchronized void clearOfflineStorage() {
        for (OfflineResource r : session().getOfflineResourceDao().loadAll()) {
            r.setBackingContext(context);
            // Only the offline files are deleted; the database rows stay, so the resources remain
            // registered.
            r.deleteOfflineVersion();
        }
    }

    /**
     * Returns the {@link DaoSession} for this service.
     *
     * @return the session.
     */
    private synchronized DaoSession session() {
        // keeps one session during the whole lifetime of this instance
        if (daoSession == null) {
            // Created lazily on first use, then shared by every method for the lifetime of this
            // instance.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
