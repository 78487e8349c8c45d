/*
 * Entry point to the DAO layer for schema version 1. The constructor registers each of the six DAO
 * classes with its base, which fills the config map, and newSession passes that map to a
 * DaoSession. createAllTables and dropAllTables run the same six table statements in the same
 * order, so a new entity needs a line in all three places.
 */
package de.vallador.app.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        BookmarkDao.createTable(db, ifNotExists);
        BookmarkLocationDao.createTable(db, ifNotExists);
        CouponDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        NotificationDao.createTable(db, ifNotExists);
        OfflineResourceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        BookmarkDao.dropTable(db, ifExists);
        BookmarkLocationDao.dropTable(db, ifExists);
        CouponDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        NotificationDao.dropTable(db, ifExists);
        OfflineResourceDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookmarkDao.class);
        registerDaoClass(BookmarkLocationDao.class);
        registerDaoClass(CouponDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(NotificationDao.class);
        registerDaoClass(OfflineResourceDao.class);
    }

    public DaoSession newSession() {
        // This variant uses the Session identity scope, so inside one session, loading the same
        // key twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
