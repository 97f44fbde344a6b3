/*
 * Gives content URI access to the "hanzi" table, reading and writing rows of the encrypted
 * database that the helper from onCreate opens on each call. URIs are sorted by a static
 * UriMatcher: "hanzi" (code 1) addresses the whole table and "hanzi/#" (code 2) one row by id. For
 * id URIs the row id is put into the where clause ahead of any caller selection. Successful
 * matches of insert, update and delete call notifyChange on the incoming URI so registered
 * observers can reload.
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

public class EekdgCharacterProvider extends ContentProvider {
    private static final UriMatcher  uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned only in onCreate; every other method reads it, so none of them can run before
     * onCreate.
     */
    private EncryptedDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.characterprovider", "hanzi", 1);
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.characterprovider", "hanzi/#", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int deletedRows = 0;
        // No case matches an unknown URI, so the method returns 0 with no notification instead of
        // throwing.
        switch (uriMatcher.match(uri)) {
            case 1:
                deletedRows = db.delete("hanzi", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                // parseId reads the trailing number, so .../hanzi/12 yields 12.
                long deleteId = ContentUris.parseId(uri);
                String tadeleteId = "_id=" + deleteId;
                // For .../hanzi/12 with selection "a=?" the where clause becomes "_id=12 and (a=?)".
                // With a null or empty selection it is just "_id=12". The args bind only to the
                // caller's "?" marks.
                deletedRows = db.delete("hanzi", selection != null && !TextUtils.isEmpty(selection) ? tadeleteId + " and (" + selection + ")" : tadeleteId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Unlike delete, update and query, an unknown URI here throws IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/hanzi";
            case 2:
                return "vnd.android.cursor.item/hanzi";
            default:
                throw new IllegalArgumentException("this is Unknown Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        long lastId;
        Uri returnUri = null;
        // Rows can only be added through the table URI; the id form goes to default and throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                lastId = db.insert("hanzi", null, values);
                // The returned URI is the request URI plus the new row id, such as .../hanzi plus
                // 21 giving .../hanzi/21.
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
        // Returning true tells the platform the provider loaded. The database itself is opened
        // later through the helper's get...Database calls.
        dbHelper = new EncryptedDbHelper(getContext(), "sanzijing.db", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedDbHelper.DATABASE_NAME);
        net.sqlcipher.Cursor cursor = null;
        // With code 1 all arguments go straight to the table query; a null selection returns every
        // row.
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = db.query("hanzi", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                long queryId = ContentUris.parseId(uri);
                String taQueryId = "_id=" + queryId;
                // For .../hanzi/2 with "a=?" this reads where "_id=2 and a=?"; without a selection
                // it reads row 2 only.
                cursor = db.query("hanzi", projection, selection != null && !TextUtils.isEmpty(selection) ? taQueryId + " and " + selection : taQueryId, selectionArgs, null, null, sortOrder);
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
                // A null selection under code 1 updates every row, and the count of changed rows
                // is returned.
                updatedRows = db.update("hanzi", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long updateId = ContentUris.parseId(uri);
                String taUpdateId = "_id=" + updateId;
                // Row id first, caller's selection in parentheses after "and": .../hanzi/3 with
                // "a=?" updates where "_id=3 and (a=?)".
                updatedRows = db.update("hanzi", values, selection != null && !TextUtils.isEmpty(selection) ? taUpdateId + " and (" + selection + ")" : taUpdateId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return updatedRows;
    }
}
