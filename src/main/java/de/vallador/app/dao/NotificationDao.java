/*
 * Maps Notification objects to the NOTIFICATION table for greenDAO's AbstractDao. createTable and
 * dropTable run DDL directly; bindValues writes an entity into a statement by column position,
 * readKey and both readEntity methods read a cursor row from a given column offset, and
 * updateKeyAfterInsert copies the new row id back into the entity. The four columns keep one order
 * in the table, in Properties and in every index used here: _id, BOOKMARK_ID, LOCATION_ID,
 * NOTIFIED_AT.
 */
package de.vallador.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "NOTIFICATION".
 */
public class NotificationDao extends AbstractDao<Notification, Long> {

    public static final String TABLENAME = "NOTIFICATION";

    /**
     * Properties of entity Notification.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookmarkID = new Property(1, Long.class, "bookmarkID", false, "BOOKMARK_ID");
        public final static Property LocationID = new Property(2, Long.class, "locationID", false, "LOCATION_ID");
        /**
         * NOTIFIED_AT holds the Date as a long, so queries on it compare epoch milliseconds.
         */
        public final static Property NotifiedAt = new Property(3, Date.class, "notifiedAt", false, "NOTIFIED_AT");
    }


    public NotificationDao(DaoConfig config) {
        super(config);
    }

    public NotificationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite does not hand out a deleted row's id again; an insert with a
        // NULL id gets a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTIFICATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOKMARK_ID\" INTEGER," + // 1: bookmarkID
                "\"LOCATION_ID\" INTEGER," + // 2: locationID
                "\"NOTIFIED_AT\" INTEGER);"); // 3: notifiedAt
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTIFICATION\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notification entity) {
        // Positions start at 1; clearing first means a null field stays NULL instead of keeping an
        // earlier bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long bookmarkID = entity.getBookmarkID();
        if (bookmarkID != null) {
            stmt.bindLong(2, bookmarkID);
        }

        Long locationID = entity.getLocationID();
        if (locationID != null) {
            stmt.bindLong(3, locationID);
        }

        Date notifiedAt = entity.getNotifiedAt();
        if (notifiedAt != null) {
            // A Date is stored as milliseconds since the epoch; a Date one second after the epoch
            // is stored as 1000.
            stmt.bindLong(4, notifiedAt.getTime());
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Notification readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are read as 0 to 3; a NULL NOTIFIED_AT gives null, and any
        // other value becomes a new Date from its milliseconds.
        Notification entity = new Notification( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // bookmarkID
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // locationID
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)) // notifiedAt
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Notification entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookmarkID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLocationID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        // Overwrites every field of an existing object, setting to null each one whose column is
        // NULL.
        entity.setNotifiedAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Notification entity, long rowId) {
        // Stores the row id SQLite assigned, so later updates and deletes find this row by key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Notification entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
