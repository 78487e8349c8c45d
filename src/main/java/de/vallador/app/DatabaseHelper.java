package de.vallador.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.vallador.app.dao.DaoMaster;
import de.ralsalia.android.common.db.AbstractDatabaseHelper;

public class DatabaseHelper extends AbstractDatabaseHelper {
    /**
     * Raising this makes onUpgrade run. Because onUpgrade only logs, existing tables and data stay
     * as they are.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "vallador2.db";

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates all tables when the database is created.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("DB onCreate");
        // Tables are created only when the database file is first created. Later schema changes
        // need DATABASE_VERSION and onUpgrade.
        DaoMaster.createAllTables(db, true);
    }

    /**
     * Only logs the upgrade; no schema migration is performed.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.printf("DB onUpgrade");
    }
}
