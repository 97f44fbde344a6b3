/*
 * Open helper for a SQLCipher database whose name is passed in; the constructor loads the native
 * SQLCipher libraries so they are ready before any database is opened through this helper.
 */
package app.data;

import android.content.Context;

import util.AssetCopier;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EncryptedDbHelper extends SQLiteOpenHelper {
    /**
     * Computed once at class load by AssetCopier.decode from a fixed string and key.
     */
    public static final String DATABASE_NAME = AssetCopier.decode("72727c7048342526", (byte) 23);
    private String databaseName;

    public EncryptedDbHelper(Context context, String databaseName, int version) {
        super(context, databaseName, null, version);
        this.databaseName = databaseName;
        SQLiteDatabase.loadLibs(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
