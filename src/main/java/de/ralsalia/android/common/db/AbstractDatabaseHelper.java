package de.ralsalia.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.ralsalia.android.common.function.Consumer;
import de.ralsalia.android.common.function.Function;

/**
 * Predefined implementation of the helper class that provides transactional database access.
 *
 */
public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Creates a new instance of {@link SQLiteOpenHelper}.
     *
     * @param context      The helper running context.
     * @param databaseName The name of the database file.
     * @param version      The database version.
     */
    public AbstractDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        // The factory may be null, in which case SQLiteOpenHelper uses its default cursor factory.
        super(context, databaseName, factory, version);
    }

    /**
     * Just opens the database in a transaction. Transactions can be nested and the database is only really committed
     * after the last transaction is closed. The callback has to mark the transaction as successful to commit it.
     *
     * @param callback Anything that is execute within the transaction.
     */
    public void withTransaction(Consumer<SQLiteDatabase> callback) {
        // The callback decides the outcome: endTransaction commits only if the callback called
        // setTransactionSuccessful, otherwise all its changes roll back. The database is left open
        // here.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            callback.accept(db);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Performs a transaction-based write operation on the database with a compiled {@link SQLiteStatement}.
     *
     * @param stmt               The SQL update query string.
     * @param compiledStmtUpdate Updating the prepared statement with the concrete values.
     */
    public void withTransaction(final String stmt, final Consumer<SQLiteStatement> compiledStmtUpdate) {
        // Opens the writable database, runs one transaction and closes the database again, so
        // nothing obtained from it may be used after this returns.
        withWritableDatabase(new Consumer<SQLiteDatabase>() {
            @Override
            public void accept(SQLiteDatabase db) {
                withTransaction(db, stmt, compiledStmtUpdate);
            }
        });
    }

    /**
     * Performs a transaction-based write operation on the database with a compiled {@link SQLiteStatement}.
     *
     * @param rdb                The database to execute the SQL statement with.
     * @param stmt               The SQL update query string.
     * @param compiledStmtUpdate Updating the prepared statement with the concrete values.
     */
    public void withTransaction(SQLiteDatabase rdb, String stmt, Consumer<SQLiteStatement> compiledStmtUpdate) {
        // Compiled before the transaction begins, so an invalid statement throws here and no
        // transaction is opened.
        SQLiteStatement compiledStmt = rdb.compileStatement(stmt);
        rdb.beginTransaction();
        try {
            compiledStmtUpdate.accept(compiledStmt);
            // Reached only if the update returned normally; an exception skips it and
            // endTransaction rolls the changes back.
            rdb.setTransactionSuccessful();
        } finally {
            rdb.endTransaction();
            compiledStmt.close();
        }
    }

    /**
     * Provides the writable database to the callback function.
     *
     * @param writingCallback The functionality executed with the database.
     * @param <T>             The return type of the callback function.
     * @return The result of the callback.
     */
    public <T> T withWritableDatabase(Function<SQLiteDatabase, T> writingCallback) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            return writingCallback.apply(db);
        } finally {
            // Closed even when the callback throws, so the callback must not keep the database or
            // its cursors past its return.
            db.close();
        }
    }

    /**
     * Provides the writable database to the callback function.
     *
     * @param writingCallback The functionality executed with the database.
     */
    public void withWritableDatabase(final Consumer<SQLiteDatabase> writingCallback) {
        // Adapts the consumer to the function overload; the null result is discarded.
        withWritableDatabase(new Function<SQLiteDatabase, Object>() {
            @Override
            public Object apply(SQLiteDatabase db) {
                writingCallback.accept(db);
                return null;
            }
        });
    }

    /**
     * Provides the readable database to the callback function.
     *
     * @param readingCallback The functionality executed with the database.
     * @param <T>             The return type of the callback function.
     * @return The result of the callback.
     */
    public <T> T withReadableDatabase(Function<SQLiteDatabase, T> readingCallback) {
        SQLiteDatabase db = getReadableDatabase();
        try {
            return readingCallback.apply(db);
        } finally {
            // Closed in every case, like the writable variant; results must be fully read inside
            // the callback.
            db.close();
        }
    }

    /**
     * Provides the readable database to the callback function.
     *
     * @param readingCallback The functionality executed with the database.
     */
    public void withReadableDatabase(final Consumer<SQLiteDatabase> readingCallback) {
        withReadableDatabase(new Function<SQLiteDatabase, Object>() {
            @Override
            public Object apply(SQLiteDatabase db) {
                readingCallback.accept(db);
                return null;
            }
        });
    }

}
