/*
 * Maps BookmarkLocation pairs to and from the BOOKMARK_LOCATION table through greenDAO's
 * AbstractDao. The table has two nullable INTEGER columns and no primary key, so the key type is
 * Void, and readKey, getKey and updateKeyAfterInsert each return null. Rows are written by
 * bindValues and rebuilt by the two readEntity methods, with column 0 holding the bookmark ID and
 * column 1 the location ID.
 */
package de.vallador.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class BookmarkLocationDao extends AbstractDao<BookmarkLocation, Void> {

    public static final String TABLENAME = "BOOKMARK_LOCATION";

    /**
     * Properties of entity BookmarkLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth constructor argument is false for both properties, so neither is a primary
         * key.
         */
        public final static Property BookmarkID = new Property(0, Long.class, "bookmarkID", false, "BOOKMARK_ID");
        public final static Property LocationID = new Property(1, Long.class, "locationID", false, "LOCATION_ID");
    }


    public BookmarkLocationDao(DaoConfig config) {
        super(config);
    }

    public BookmarkLocationDao(DaoConfig config, DaoSession daoSession) {
        // The session is not stored and attachEntity is not overridden, so entities of this type
        // get no session reference.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No key or uniqueness constraint is declared, so duplicate pairs and rows with NULL in
        // either column are all accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK_LOCATION\" (" + //
                "\"BOOKMARK_ID\" INTEGER," + // 0: bookmarkID
                "\"LOCATION_ID\" INTEGER);"); // 1: locationID
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK_LOCATION\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, BookmarkLocation entity) {
        // Clearing first keeps a null ID unbound, which SQLite stores as NULL, instead of reusing
        // the previous entity's value. Bind index 1 holds the bookmark ID and index 2 the location
        // ID.
        stmt.clearBindings();

        Long bookmarkID = entity.getBookmarkID();
        if (bookmarkID != null) {
            stmt.bindLong(1, bookmarkID);
        }

        Long locationID = entity.getLocationID();
        if (locationID != null) {
            stmt.bindLong(2, locationID);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Without a key column there is no key value to read.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public BookmarkLocation readEntity(Cursor cursor, int offset) {
        BookmarkLocation entity = new BookmarkLocation( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // bookmarkID
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // locationID
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, BookmarkLocation entity, int offset) {
        entity.setBookmarkID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocationID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Void updateKeyAfterInsert(BookmarkLocation entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Void getKey(BookmarkLocation entity) {
        // With no key column, every entity reports a null key.
        return null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
