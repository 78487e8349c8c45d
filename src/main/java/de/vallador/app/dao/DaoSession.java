/*
 * Holds one DAO per entity for a single session over the database. The constructor clones each
 * DAO's config from the master's map and gives the clone its own identity scope of the requested
 * type, so sessions do not share cached entities. It then builds each DAO with this session and
 * registers it by entity class, letting the base session route generic calls. clear empties all
 * six identity caches without touching the database.
 */
package de.vallador.app.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig bookmarkLocationDaoConfig;
    private final DaoConfig couponDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig notificationDaoConfig;
    private final DaoConfig offlineResourceDaoConfig;

    private final BookmarkDao bookmarkDao;
    private final BookmarkLocationDao bookmarkLocationDao;
    private final CouponDao couponDao;
    private final LocationDao locationDao;
    private final NotificationDao notificationDao;
    private final OfflineResourceDao offlineResourceDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before initIdentityScope so the scope belongs to this session
        // alone. If a DAO class is missing from the map, get returns null and this line throws a
        // NullPointerException.
        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        bookmarkLocationDaoConfig = daoConfigMap.get(BookmarkLocationDao.class).clone();
        bookmarkLocationDaoConfig.initIdentityScope(type);

        couponDaoConfig = daoConfigMap.get(CouponDao.class).clone();
        couponDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        notificationDaoConfig = daoConfigMap.get(NotificationDao.class).clone();
        notificationDaoConfig.initIdentityScope(type);

        offlineResourceDaoConfig = daoConfigMap.get(OfflineResourceDao.class).clone();
        offlineResourceDaoConfig.initIdentityScope(type);

        // Each DAO is bound to its cloned config, so its cache is the session's scope that clear
        // empties.
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        bookmarkLocationDao = new BookmarkLocationDao(bookmarkLocationDaoConfig, this);
        couponDao = new CouponDao(couponDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        notificationDao = new NotificationDao(notificationDaoConfig, this);
        offlineResourceDao = new OfflineResourceDao(offlineResourceDaoConfig, this);

        // Registering by entity class lets the inherited generic methods find the DAO from an
        // entity's type.
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(BookmarkLocation.class, bookmarkLocationDao);
        registerDao(Coupon.class, couponDao);
        registerDao(Location.class, locationDao);
        registerDao(Notification.class, notificationDao);
        registerDao(OfflineResource.class, offlineResourceDao);
    }

    /**
     * Only the in-memory identity caches are emptied; stored rows remain, and later loads read
     * them afresh from the database.
     */
    public void clear() {
        bookmarkDaoConfig.getIdentityScope().clear();
        bookmarkLocationDaoConfig.getIdentityScope().clear();
        couponDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        notificationDaoConfig.getIdentityScope().clear();
        offlineResourceDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same DAO instance for the whole life of the session.
     */
    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public BookmarkLocationDao getBookmarkLocationDao() {
        return bookmarkLocationDao;
    }

    public CouponDao getCouponDao() {
        return couponDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public NotificationDao getNotificationDao() {
        return notificationDao;
    }

    public OfflineResourceDao getOfflineResourceDao() {
        return offlineResourceDao;
    }

}
