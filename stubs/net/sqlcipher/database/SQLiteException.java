// Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (thrown by the stand-in
// SQLiteDatabase/SQLiteOpenHelper in place of android.database.sqlite.SQLiteException).
package net.sqlcipher.database;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
