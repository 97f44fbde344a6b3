/*
 * Serves the "youshengpeotry" table of an encrypted database as content URIs for the whole table
 * or a single row by id. A static UriMatcher returns code 1 for the table path and code 2 for
 * "youshengpeotry/#"; each method but onCreate picks its SQL from that code. Every database handle
 * comes from the helper created in onCreate, so no other method can run before it, which the
 * platform ensures. Inserts, updates and deletes that match notify observers of the request URI
 * once the SQL has run, and an unmatched URI yields 0 from delete and update, null from query, and
 * an exception from getType and insert.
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

/**
 * 使一个应用可以跟其他需要使用的应用共享数据
 */
public class EekdgYsPeotryProvider extends ContentProvider {
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Assigned once in onCreate and read by every later call.
     */
    private EncryptedDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.youshengpeotryprovider", "youshengpeotry", 1);//匹配整个表
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.youshengpeotryprovider", "youshengpeotry/#", 2);//匹配单条数据
    }

    /**
     * 删除
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        //参数是数据库密码
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int deletedRows = 0;
        // An unmatched URI falls through, so deletedRows stays 0 and observers are not notified.
        switch (uriMatcher.match(uri)) {
            case 1:
                //删除成功返回被删除的行数
                deletedRows = db.delete("youshengpeotry", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long deleteById = ContentUris.parseId(uri);//通过此方法解析uri
                String tadeleteId = "_id=" + deleteById;
                // .../youshengpeotry/6 with "e=?" deletes where "_id=6 and (e=?)". A null or empty
                // selection leaves "_id=6". selectionArgs serve only the caller's placeholders.
                deletedRows = db.delete("youshengpeotry", selection != null && !TextUtils.isEmpty(selection) ? tadeleteId + " and (" + selection + ")" : tadeleteId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return deletedRows;
    }

    @Override
    public String getType(Uri uri) {
        // Gives ".dir" for the whole table and ".item" for one row; any other URI throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/youshengpeotry";
            case 2:
                return "vnd.android.cursor.item/youshengpeotry";
            default:
                throw new IllegalArgumentException("this is Unknown Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);

        //插入成功后
        //返回uri加上新插入数据的id
        long lastId;
        Uri returnUri = null;
        switch (uriMatcher.match(uri)) {//匹配URI
            // The id form of the URI is rejected by the default branch below, so only the table
            // URI inserts.
            case 1:
                lastId = db.insert("youshengpeotry", null, values);
                // A new row id of 23 turns .../youshengpeotry into .../youshengpeotry/23; a -1
                // from a failed insert is appended the same way.
                returnUri = ContentUris.withAppendedId(uri, lastId);
                // The table URI is notified rather than the new row's URI.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("this is Unknow uri: " + uri);

        }
        return returnUri;
    }


    @Override
    public boolean onCreate() {
        // Gives the helper "sanzijing.db" and version 1, the same pair the sibling providers use,
        // and reports a successful load.
        dbHelper = new EncryptedDbHelper(getContext(), "sanzijing.db", 1);
        return true;
    }

    /**
     * 查询
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedDbHelper.DATABASE_NAME);//获取可读的数据库
        net.sqlcipher.Cursor cursor = null;//未匹配时返回null
        switch (uriMatcher.match(uri)) {
            case 1:
                //query返回cursor
                cursor = db.query("youshengpeotry", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                long quaryById = ContentUris.parseId(uri);
                String taQuaryId = "_id=" + quaryById;
                // For .../youshengpeotry/6 with "e=?" the clause is "_id=6 and e=?"; with no
                // selection only row 6 is read.
                cursor = db.query("youshengpeotry", projection, selection != null && !TextUtils.isEmpty(selection) ? taQuaryId + " and " + selection : taQuaryId, selectionArgs, null, null, sortOrder);//查询某一项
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
                // Under code 1 a null selection updates every row, and the count of changed rows
                // is returned.
                updatedRow = db.update("youshengpeotry", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long updateId = ContentUris.parseId(uri);
                String taUpdateId = "_id=" + updateId;
                // Writes the values to row id only, joined with the caller's condition in
                // parentheses; .../youshengpeotry/6 with "e=?" gives "_id=6 and (e=?)".
                updatedRow = db.update("youshengpeotry", values, selection != null && !TextUtils.isEmpty(selection) ? taUpdateId + " and (" + selection + ")" : taUpdateId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return updatedRow;
    }
}
