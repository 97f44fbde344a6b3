/*
 * Publishes the "qianziwen" table of an encrypted database through content URIs. The static
 * UriMatcher marks "qianziwen" as code 1, the whole table, and "qianziwen/#" as code 2, a single
 * row whose id is taken from the last path segment. Each call opens the database through the
 * helper built in onCreate and runs the SQL chosen by the match code. Writes that match a code
 * notify observers of the request URI, while query, delete and update return null or 0 for a URI
 * that matches nothing.
 */
package com.torririx.earlyeducationkindergarden.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.data.EncryptedDbHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class EekdgQzwProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created once in onCreate and shared by every later call on this provider instance.
     */
    private EncryptedDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.qianziwenprovider", "qianziwen", 1);
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.qianziwenprovider", "qianziwen/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int deletedRows = 0;
        // Falls through for any unmatched URI, so 0 rows are reported and no observer is told.
        switch (uriMatcher.match(uri)) {
            case 1:
                deletedRows = db.delete("qianziwen", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                // The matcher's "#" only accepts digits, so parseId returns the number from
                // .../qianziwen/9 as 9.
                long deleteId = ContentUris.parseId(uri);
                String taDeleteId = "_id=" + deleteId;
                // The id clause always leads. For .../qianziwen/9 with "c=?" it becomes "_id=9 and
                // (c=?)". With a null or empty selection it stays "_id=9". Arguments bind only to
                // the caller's placeholders.
                deletedRows = db.delete("qianziwen", selection != null && !TextUtils.isEmpty(selection) ? taDeleteId + " and (" + selection + ")" : taDeleteId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw here, while query only returns null for them.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/qianziwen";
            case 2:
                return "vnd.android.cursor.item/qianziwen";
            default:
                throw new IllegalArgumentException("this is Unknown Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        long lastId;
        Uri returnUri = null;
        // An id URI is not a valid insert target and throws from the default branch.
        switch (uriMatcher.match(uri)) {
            case 1:
                lastId = db.insert("qianziwen", null, values);
                // A new row id of 42 makes .../qianziwen/42; a failed insert returns -1, and that
                // is appended too.
                returnUri = ContentUris.withAppendedId(uri, lastId);
                // The table URI, not the new row's URI, is what observers hear about.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("this is Unknow uri: " + uri);

        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // Passes "sanzijing.db" and version 1 to the helper and returns true so the provider
        // counts as loaded.
        dbHelper = new EncryptedDbHelper(getContext(), "sanzijing.db", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedDbHelper.DATABASE_NAME);
        net.sqlcipher.Cursor cursor = null;
        // No case covers an unknown URI, so the method returns a null cursor.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = db.query("qianziwen", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                long queryId = ContentUris.parseId(uri);
                String taQueryId = "_id=" + queryId;
                // .../qianziwen/2 with "c=?" reads where "_id=2 and c=?"; with no selection only
                // row 2 comes back.
                cursor = db.query("qianziwen", projection, selection != null && !TextUtils.isEmpty(selection) ? taQueryId + " and " + selection : taQueryId, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int updatedRows = 0;
        // Returns 0 for an unmatched URI without notifying observers.
        switch (uriMatcher.match(uri)) {
            case 1:
                //返回值是影响的行数
                updatedRows = db.update("qianziwen", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long updateId = ContentUris.parseId(uri);
                String taUpdateId = "_id=" + updateId;
                // The values go to row id only, and only if the caller's bracketed condition also
                // matches; .../qianziwen/9 with "c=?" gives "_id=9 and (c=?)".
                updatedRows = db.update("qianziwen", values, selection != null && !TextUtils.isEmpty(selection) ? taUpdateId + " and (" + selection + ")" : taUpdateId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return updatedRows;
    }
}
