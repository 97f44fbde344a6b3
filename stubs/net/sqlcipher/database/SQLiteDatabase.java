// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native libraries
// cannot load on the JVM, so this hands every call on to a wrapped, unencrypted
// android.database.sqlite.SQLiteDatabase; its SQLiteExceptions come out as SQLCipher's.
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;

public class SQLiteDatabase {
    /** Kept for the constructor signatures; cursors are always made by android.database.sqlite. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase android() {
        return db;
    }

    /** SQLCipher loads its native libraries here; there are none to load. */
    public static void loadLibs(Context context) {
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection,
                                      String[] selectionArgs, String groupBy, String having,
                                      String orderBy) {
        try {
            return new SqlCipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insert(table, nullColumnHack, values);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw translate(e);
        }
    }

    static RuntimeException translate(android.database.sqlite.SQLiteException e) {
        if (e instanceof SQLiteException) {
            return e;
        }
        return new SQLiteException(e.getMessage(), e);
    }

    private static final class SqlCipherCursor extends CursorWrapper implements net.sqlcipher.Cursor {
        SqlCipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
