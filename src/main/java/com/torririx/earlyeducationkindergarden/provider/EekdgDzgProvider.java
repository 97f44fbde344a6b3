/*
 * Exposes the "dizigui" table of an encrypted database to other components as content URIs. A
 * static UriMatcher sends "dizigui" to code 1 for whole-table work and "dizigui/#" to code 2 for a
 * single row, and each method chooses its SQL from that code. Every data call fetches a readable
 * or writable handle from the helper created in onCreate, so onCreate must run first, as the
 * platform guarantees. Inserts, updates and deletes that match notify observers of the request URI
 * afterwards.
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

public class EekdgDzgProvider extends ContentProvider {
    /**
     * Starts from NO_MATCH, so URIs not registered in the static block give -1 and fall outside
     * every case.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private EncryptedDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.diziguiprovider", "dizigui", 1);
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.diziguiprovider", "dizigui/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int deletedRows = 0;
        // An unknown URI hits no case and leaves deletedRows at 0; the caller gets 0 and no change
        // is broadcast.
        switch (uriMatcher.match(uri)) {
            case 1:
                deletedRows = db.delete("dizigui", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                // The "#" wildcard only admits digits, so the id parsed here is always a number.
                long deleteId = ContentUris.parseId(uri);
                String taDeleteId = "_id=" + deleteId;
                // .../dizigui/5 with "b=?" deletes where "_id=5 and (b=?)". A null or empty
                // selection deletes only row 5. selectionArgs cover only the caller's
                // placeholders.
                deletedRows = db.delete("dizigui", selection != null && !TextUtils.isEmpty(selection) ? taDeleteId + " and (" + selection + ")" : taDeleteId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Both MIME types end in the table name: ".dir" for the table URI, ".item" for one row.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/dizigui";
            case 2:
                return "vnd.android.cursor.item/dizigui";
            default:
                throw new IllegalArgumentException("this is Unknown Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        long lastId;
        Uri returnUri = null;
        // Insert takes only the table URI; an id URI is rejected by the default branch.
        switch (uriMatcher.match(uri)) {
            case 1:
                lastId = db.insert("dizigui", null, values);
                // Appends the id insert returned, for example 30 giving .../dizigui/30, or -1 when
                // insert failed.
                returnUri = ContentUris.withAppendedId(uri, lastId);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("this is Unknow uri: " + uri);
        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // Creates the helper with the name "sanzijing.db" and version 1; returning true reports a
        // successful start.
        dbHelper = new EncryptedDbHelper(getContext(), "sanzijing.db", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedDbHelper.DATABASE_NAME);
        net.sqlcipher.Cursor cursor = null;
        // With no matching case the cursor stays null and is returned as null.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = db.query("dizigui", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                long queryId = ContentUris.parseId(uri);
                String taQueryId = "_id=" + queryId;
                // For .../dizigui/11 with "b=?" the query reads where "_id=11 and b=?"; an empty
                // selection reads row 11 only.
                cursor = db.query("dizigui", projection, selection != null && !TextUtils.isEmpty(selection) ? taQueryId + " and " + selection : taQueryId, selectionArgs, null, null, sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int updatedRows = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                // A null selection here updates every row in the table.
                updatedRows = db.update("dizigui", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long updateId = ContentUris.parseId(uri);
                String taUpdateId = "_id=" + updateId;
                // For .../dizigui/5 the values reach row 5 only, and only when the caller's
                // condition also holds there.
                updatedRows = db.update("dizigui", values, selection != null && !TextUtils.isEmpty(selection) ? taUpdateId + " and (" + selection + ")" : taUpdateId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return updatedRows;
    }
}
