package de.ralsalia.android.common.db;

import android.database.Cursor;

import de.ralsalia.android.common.function.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides helping functions for the usage of {@link android.database.Cursor}.
 *
 */
public class CursorUtil {

    private CursorUtil() {
        // private constructor
    }

    /**
     * Maps each row of a given {@link Cursor} to an object and returns a list with all mapped objects. The cursor
     * is closed after all rows are read.
     *
     * @param cursor The cursor to read through.
     * @param rowMapper Given a cursor, it reads all column values of the current row into an object.
     * @param <T>    The type of the resulting objects.
     * @return The list with objects for each row.
     */
    public static <T> List<T> mapCursorToList(Cursor cursor, Function<Cursor, T> rowMapper) {
        List<T> result = new ArrayList<>();
        // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped and
        // an empty list is returned.
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result.add(rowMapper.apply(cursor));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Maps the first row of a given {@link android.database.Cursor} to an object and returns the object. The cursor
     * is closed after the first row is read.
     *
     * @param cursor The cursor to read through.
     * @param rowMapper Given a cursor, it reads all column values of the current row into an object.
     * @param <T>    The type of the resulting object.
     * @return The mapped object.
     */
    public static <T> T mapCursorToObject(Cursor cursor, Function<Cursor, T> rowMapper) {
        try {
            cursor.moveToFirst();
            // rowMapper is called even when moveToFirst found no row, so it must cope with an empty
            // cursor.
            return rowMapper.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
