/*
 * Maps Bookmark entities to and from the BOOKMARK SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into an insert
 * or update statement, and the two readEntity methods turn a cursor row back into an entity. Each
 * column's position appears in four places: the Properties ordinal, the CREATE TABLE column order,
 * the bind index minus one and the cursor offset. Adding or moving a column means changing all
 * four together. OFFER_ID is the key and is written back to the entity after each insert.
 */
package de.vallador.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class BookmarkDao extends AbstractDao<Bookmark, Long> {

    public static final String TABLENAME = "BOOKMARK";

    /**
     * Properties of entity Bookmark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth constructor argument marks the primary key, and only OfferId sets it.
         * Ordinals 0 to 8 give each property's cursor column relative to the row offset.
         */
        public final static Property OfferId = new Property(0, Long.class, "offerId", true, "OFFER_ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Category = new Property(2, String.class, "category", false, "CATEGORY");
        public final static Property Headline = new Property(3, String.class, "headline", false, "HEADLINE");
        public final static Property Claim = new Property(4, String.class, "claim", false, "CLAIM");
        public final static Property Logo = new Property(5, Long.class, "logo", false, "LOGO");
        public final static Property Discount = new Property(6, String.class, "discount", false, "DISCOUNT");
        /**
         * Date properties live in INTEGER columns as milliseconds since the epoch; bindValues
         * converts with getTime and readEntity with new Date(long).
         */
        public final static Property ExpiresAt = new Property(7, Date.class, "expiresAt", false, "EXPIRES_AT");
        public final static Property LastNotifiedAboutAt = new Property(8, Date.class, "lastNotifiedAboutAt", false, "LAST_NOTIFIED_ABOUT_AT");
    }

    /**
     * Only the two-argument constructor sets this. With the one-argument constructor it stays
     * null, and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;


    public BookmarkDao(DaoConfig config) {
        super(config);
    }

    public BookmarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing BOOKMARK table is left untouched instead of the
        // statement failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because OFFER_ID is INTEGER PRIMARY KEY, it is SQLite's row ID, so an insert with no
        // offerId bound gets one assigned. HEADLINE and DISCOUNT are the only NOT NULL columns.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOKMARK\" (" + //
                "\"OFFER_ID\" INTEGER PRIMARY KEY ," + // 0: offerId
                "\"URL\" TEXT," + // 1: url
                "\"CATEGORY\" TEXT," + // 2: category
                "\"HEADLINE\" TEXT NOT NULL ," + // 3: headline
                "\"CLAIM\" TEXT," + // 4: claim
                "\"LOGO\" INTEGER," + // 5: logo
                "\"DISCOUNT\" TEXT NOT NULL ," + // 6: discount
                "\"EXPIRES_AT\" INTEGER," + // 7: expiresAt
                "\"LAST_NOTIFIED_ABOUT_AT\" INTEGER);"); // 8: lastNotifiedAboutAt
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOKMARK\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Bookmark entity) {
        // Bindings are cleared first because a statement can be reused. A null field then stays
        // unbound, which SQLite stores as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long offerId = entity.getOfferId();
        if (offerId != null) {
            // SQLite bind indices start at 1, so the property with ordinal n is bound at n + 1;
            // offerId, ordinal 0, goes to index 1.
            stmt.bindLong(1, offerId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(3, category);
        }
        // Headline is bound without a null check, and Android's bindString rejects null. So
        // headline, like discount below, must be set before any insert or update.
        stmt.bindString(4, entity.getHeadline());

        String claim = entity.getClaim();
        if (claim != null) {
            stmt.bindString(5, claim);
        }

        Long logo = entity.getLogo();
        if (logo != null) {
            stmt.bindLong(6, logo);
        }
        stmt.bindString(7, entity.getDiscount());

        Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            stmt.bindLong(8, expiresAt.getTime());
        }

        Date lastNotifiedAboutAt = entity.getLastNotifiedAboutAt();
        if (lastNotifiedAboutAt != null) {
            stmt.bindLong(9, lastNotifiedAboutAt.getTime());
        }
    }

    @Override
    protected void attachEntity(Bookmark entity) {
        super.attachEntity(entity);
        // After the base class's own attach step, each entity this DAO loads or inserts gets a
        // reference to the session.
        entity.__setDaoSession(daoSession);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the key is read
        // from column offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Bookmark readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so that NULL becomes a null field instead of 0.
        // Headline and discount are read directly because their columns are NOT NULL.
        Bookmark entity = new Bookmark( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // offerId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // category
                cursor.getString(offset + 3), // headline
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // claim
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // logo
                cursor.getString(offset + 6), // discount
                cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)), // expiresAt
                cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)) // lastNotifiedAboutAt
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Bookmark entity, int offset) {
        // Refills an existing entity in place, using the same column mapping as the constructing
        // readEntity above.
        entity.setOfferId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategory(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setHeadline(cursor.getString(offset + 3));
        entity.setClaim(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLogo(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDiscount(cursor.getString(offset + 6));
        entity.setExpiresAt(cursor.isNull(offset + 7) ? null : new Date(cursor.getLong(offset + 7)));
        entity.setLastNotifiedAboutAt(cursor.isNull(offset + 8) ? null : new Date(cursor.getLong(offset + 8)));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Bookmark entity, long rowId) {
        // The row ID equals OFFER_ID, since that column is INTEGER PRIMARY KEY. Storing it gives
        // an entity inserted with a null offerId its assigned key.
        entity.setOfferId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Bookmark entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getOfferId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class's update methods write changed entities back by their
        // key.
        return true;
    }
}
