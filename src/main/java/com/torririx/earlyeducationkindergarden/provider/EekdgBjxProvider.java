/*
 * Serves the "baijiaxing" table of an encrypted database through content URIs, either as the whole
 * table or as one row picked by a numeric id. The static UriMatcher maps the bare table path to
 * code 1 and "baijiaxing/#" to code 2, and each method but onCreate switches on that code.
 * onCreate builds the helper that every later call asks for a database handle, so the platform's
 * rule of calling onCreate first is what keeps dbHelper set. Matched writes notify observers of
 * the request URI, while queries send no notification.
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

public class EekdgBjxProvider extends ContentProvider {
    private static final UriMatcher  uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private EncryptedDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.baijiaxingprovider", "baijiaxing", 1);
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.baijiaxingprovider", "baijiaxing/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int deletedRows = 0;
        // A URI matching neither code falls through the switch, so delete returns 0 and notifies
        // nobody. Under code 1 a null selection deletes every row.
        switch (uriMatcher.match(uri)) {
            case 1:
                deletedRows = db.delete("baijiaxing",selection,selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                // The "#" pattern matches digits only, so parseId always finds a number in the
                // last segment here.
                long deleteById = ContentUris.parseId(uri);
                String tadeleteId = "_id=" + deleteById;
                // The id clause comes first and the caller's selection is joined after it with
                // "and". For .../baijiaxing/7 with "x=?" the clause is "_id=7 and (x=?)". A null or
                // empty selection leaves only "_id=7". selectionArgs fill only the caller's
                // placeholders.
                deletedRows = db.delete("baijiaxing",selection != null && !TextUtils.isEmpty(selection) ? tadeleteId + " and (" + selection + ")" : tadeleteId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/baijiaxing";
            case 2:
                return "vnd.android.cursor.item/baijiaxing";
            default:
                throw new IllegalArgumentException("this is Unknown Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        long lastId;
        Uri returnUri = null;
        switch (uriMatcher.match(uri)) {
            // Only the table URI is accepted here; an item URI such as .../baijiaxing/4 reaches
            // default and throws.
            case 1:
                lastId = db.insert("baijiaxing", null, values);
                // A new row id of 15 gives .../baijiaxing/15. The -1 that insert returns on
                // failure is appended the same way.
                returnUri = ContentUris.withAppendedId(uri, lastId);
                // Observers of the table URI are told, not observers of the returned row URI.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("this is Unknow uri: " + uri);

        }
        return returnUri;
    }

    @Override
    public boolean onCreate() {
        // The helper gets the file name "sanzijing.db" and version 1, the same pair the other
        // providers in this package pass.
        dbHelper = new EncryptedDbHelper(getContext(), "sanzijing.db", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedDbHelper.DATABASE_NAME);
        net.sqlcipher.Cursor cursor = null;
        // An unmatched URI leaves cursor null, and null is returned without an exception.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = db.query("baijiaxing",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case 2:
                long quaryById = ContentUris.parseId(uri);
                String taQuaryId = "_id=" + quaryById;
                // For .../baijiaxing/3 with "x=?" the clause becomes "_id=3 and x=?". A null or
                // empty selection reads row 3 alone, and sortOrder is passed on unchanged.
                cursor = db.query("baijiaxing",projection,selection != null && !TextUtils.isEmpty(selection) ? taQuaryId + " and " + selection : taQuaryId,selectionArgs,null,null,sortOrder);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int updatedRow = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                updatedRow = db.update("baijiaxing", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long updateId = ContentUris.parseId(uri);
                String taUpdateId = "_id=" + updateId;
                // For .../baijiaxing/8 the values are written only to row 8, narrowed further by
                // the caller's selection when it is non-empty. An unmatched URI returns 0.
                updatedRow = db.update("baijiaxing", values, selection != null && !TextUtils.isEmpty(selection) ? taUpdateId + " and (" + selection + ")" : taUpdateId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return updatedRow;
    }
}
