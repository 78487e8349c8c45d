/*
 * Maps Coupon entities to the COUPON table for greenDAO. Properties gives each column's ordinal,
 * Java field and column name. createTable and dropTable issue the schema SQL, bindValues writes an
 * entity into an insert or update statement, and both readEntity variants rebuild an entity from a
 * cursor row. The Properties ordinal, the column order in createTable, the bind index minus one
 * and the cursor offset all name the same position, so adding or moving a column means changing
 * all four together. Dates are stored as epoch milliseconds and Booleans as 0 or 1.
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
 * DAO for table "COUPON".
 */
public class CouponDao extends AbstractDao<Coupon, Long> {

    public static final String TABLENAME = "COUPON";

    /**
     * Properties of entity Coupon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id has the primary-key flag set, and it maps to _id, the column name Android cursor
         * adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ExpiresAt = new Property(1, Date.class, "expiresAt", false, "EXPIRES_AT");
        public final static Property OfferID = new Property(2, Long.class, "offerID", false, "OFFER_ID");
        public final static Property OfferExpiresAt = new Property(3, Date.class, "offerExpiresAt", false, "OFFER_EXPIRES_AT");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property IsPDFCoupon = new Property(5, Boolean.class, "isPDFCoupon", false, "IS_PDFCOUPON");
        /**
         * Typed as primitive boolean, unlike IsPDFCoupon, so its column is NOT NULL and it is
         * bound and read without a null check.
         */
        public final static Property IsMobileCoupon = new Property(6, boolean.class, "isMobileCoupon", false, "IS_MOBILE_COUPON");
        public final static Property MobileCouponHTML = new Property(7, String.class, "mobileCouponHTML", false, "MOBILE_COUPON_HTML");
        public final static Property Headline = new Property(8, String.class, "headline", false, "HEADLINE");
        public final static Property LocaleDiscountString = new Property(9, String.class, "localeDiscountString", false, "LOCALE_DISCOUNT_STRING");
    }


    public CouponDao(DaoConfig config) {
        super(config);
    }

    public CouponDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the prefix is empty, so creating a table that already exists
        // fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COUPON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EXPIRES_AT\" INTEGER," + // 1: expiresAt
                "\"OFFER_ID\" INTEGER," + // 2: offerID
                "\"OFFER_EXPIRES_AT\" INTEGER," + // 3: offerExpiresAt
                "\"TYPE\" TEXT," + // 4: type
                "\"IS_PDFCOUPON\" INTEGER," + // 5: isPDFCoupon
                "\"IS_MOBILE_COUPON\" INTEGER NOT NULL ," + // 6: isMobileCoupon
                "\"MOBILE_COUPON_HTML\" TEXT," + // 7: mobileCouponHTML
                "\"HEADLINE\" TEXT," + // 8: headline
                "\"LOCALE_DISCOUNT_STRING\" TEXT);"); // 9: localeDiscountString
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUPON\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Coupon entity) {
        // The bindings are cleared first so that a null field skipped below binds NULL instead of
        // keeping the previous entity's value in the reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, while ordinals and cursor offsets start at 0, so column 0
            // (_id) binds at index 1.
            stmt.bindLong(1, id);
        }

        Date expiresAt = entity.getExpiresAt();
        if (expiresAt != null) {
            // Dates are written as milliseconds since the epoch, and readEntity wraps them back
            // into a Date.
            stmt.bindLong(2, expiresAt.getTime());
        }

        Long offerID = entity.getOfferID();
        if (offerID != null) {
            stmt.bindLong(3, offerID);
        }

        Date offerExpiresAt = entity.getOfferExpiresAt();
        if (offerExpiresAt != null) {
            stmt.bindLong(4, offerExpiresAt.getTime());
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        Boolean isPDFCoupon = entity.getIsPDFCoupon();
        if (isPDFCoupon != null) {
            // A null value leaves the parameter unbound, so the column stores NULL; true and false
            // become 1 and 0.
            stmt.bindLong(6, isPDFCoupon ? 1L : 0L);
        }
        // Bound without a null check, matching the NOT NULL column.
        stmt.bindLong(7, entity.getIsMobileCoupon() ? 1L : 0L);

        String mobileCouponHTML = entity.getMobileCouponHTML();
        if (mobileCouponHTML != null) {
            stmt.bindString(8, mobileCouponHTML);
        }

        String headline = entity.getHeadline();
        if (headline != null) {
            stmt.bindString(9, headline);
        }

        String localeDiscountString = entity.getLocaleDiscountString();
        if (localeDiscountString != null) {
            stmt.bindString(10, localeDiscountString);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the row; the key is its column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Coupon readEntity(Cursor cursor, int offset) {
        // Constructor arguments must follow the column order. For example, a row at offset 0 with
        // OFFER_ID NULL and IS_PDFCOUPON 1 gives offerID null and isPDFCoupon true.
        Coupon entity = new Coupon( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // expiresAt
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // offerID
                cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)), // offerExpiresAt
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isPDFCoupon
                cursor.getShort(offset + 6) != 0, // isMobileCoupon
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mobileCouponHTML
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // headline
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // localeDiscountString
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Coupon entity, int offset) {
        // Fills an existing instance with the same mapping as the constructor variant, so the two
        // must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExpiresAt(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setOfferID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setOfferExpiresAt(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsPDFCoupon(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIsMobileCoupon(cursor.getShort(offset + 6) != 0);
        entity.setMobileCouponHTML(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeadline(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocaleDiscountString(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(Coupon entity, long rowId) {
        // Writes the row id that SQLite assigned back into the entity, so after an insert getId
        // matches _id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Coupon entity) {
        // A null entity yields a null key instead of throwing.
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
