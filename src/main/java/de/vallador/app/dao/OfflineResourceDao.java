/*
 * Maps OfflineResource entities to rows of the OFFLINE_RESOURCE table through greenDAO's
 * AbstractDao, keyed by the URL string rather than a numeric row id. The column order is fixed at
 * four positions: mime type, URL, file name, TTL. createTable, the Property ordinals, bindValues
 * and both readEntity methods all follow that order. So a column added or moved must change in all
 * of them together.
 */
package de.vallador.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "OFFLINE_RESOURCE".
 */
public class OfflineResourceDao extends AbstractDao<OfflineResource, String> {

    public static final String TABLENAME = "OFFLINE_RESOURCE";

    /**
     * Properties of entity OfflineResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in createTable and the cursor offset used by
         * readEntity; the true flag marks URL_STRING as the primary key.
         */
        public final static Property MimeType = new Property(0, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property UrlString = new Property(1, String.class, "urlString", true, "URL_STRING");
        public final static Property OfflineFileName = new Property(2, String.class, "offlineFileName", false, "OFFLINE_FILE_NAME");
        public final static Property TTL = new Property(3, Integer.class, "TTL", false, "TTL");
    }


    public OfflineResourceDao(DaoConfig config) {
        super(config);
    }
    
    public OfflineResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS the call can run on a database that already holds the table without
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TTL may be NULL, which lets an entity keep its null TTL; the other three columns
        // reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"OFFLINE_RESOURCE\" (" + //
                "\"MIME_TYPE\" TEXT NOT NULL ," + // 0: mimeType
                "\"URL_STRING\" TEXT PRIMARY KEY NOT NULL ," + // 1: urlString
                "\"OFFLINE_FILE_NAME\" TEXT NOT NULL ," + // 2: offlineFileName
                "\"TTL\" INTEGER);"); // 3: TTL
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OFFLINE_RESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, OfflineResource entity) {
        // Clearing first means a TTL bound by an earlier use of the same statement does not remain
        // when this entity's TTL is null, so parameter 4 stays SQL NULL.
        stmt.clearBindings();
 
        // Statement parameters are 1-based, so column 0 binds at 1; SQLiteStatement.bindString
        // rejects a null value, so these three getters must not return null.
        stmt.bindString(1, entity.getMimeType());
        stmt.bindString(2, entity.getUrlString());
        stmt.bindString(3, entity.getOfflineFileName());
 
        Integer TTL = entity.getTTL();
        if (TTL != null) {
            stmt.bindLong(4, TTL);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key lives in column 1, the URL, so offset + 1 is read, not a row id.
        return cursor.getString(offset + 1);
    }    

    /** @inheritdoc */
    @Override
    public OfflineResource readEntity(Cursor cursor, int offset) {
        // The isNull check keeps a NULL TTL as null; Cursor.getInt on NULL gives no defined null
        // result and could turn "no limit" into a number.
        OfflineResource entity = new OfflineResource( //
            cursor.getString(offset + 0), // mimeType
            cursor.getString(offset + 1), // urlString
            cursor.getString(offset + 2), // offlineFileName
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // TTL
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OfflineResource entity, int offset) {
        // Refills an existing instance in place, using the same offsets as the constructing
        // variant.
        entity.setMimeType(cursor.getString(offset + 0));
        entity.setUrlString(cursor.getString(offset + 1));
        entity.setOfflineFileName(cursor.getString(offset + 2));
        entity.setTTL(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(OfflineResource entity, long rowId) {
        // The key is the URL string already on the entity, so the SQLite rowId is ignored.
        return entity.getUrlString();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(OfflineResource entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUrlString();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True allows existing rows to be updated in place.
        return true;
    }

}
