// Stand-in for SQLCipher's net.sqlcipher.Cursor: the same as android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
