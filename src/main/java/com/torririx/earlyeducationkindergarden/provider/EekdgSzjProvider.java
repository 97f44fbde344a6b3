/*
 * Lets other components read and change the "sanzijing" table of an encrypted database through
 * content URIs. Requests are classified by a static UriMatcher into the whole table or one row
 * given by numeric id, and each method builds its SQL from that code. Every call takes a database
 * handle from the helper that onCreate builds, so onCreate has to come first, which the platform
 * ensures. Matched writes are followed by notifyChange on the request URI; query, delete and
 * update answer an unmatched URI with null or 0, while getType and insert throw.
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

//EekdgSzjProvider继承自 ContentProvider
public class EekdgSzjProvider extends ContentProvider {
    /**
     * 添加uri的状态
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate and read by every other method; it is null until the platform has called
     * onCreate.
     */
    private EncryptedDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.sanzijingprovider", "sanzijing", 1);//uri匹配模式为1时返回集合 入参（authority，path，匹配码）
        uriMatcher.addURI("com.torririx.earlyeducationkindergarden.provider.sanzijingprovider", "sanzijing/#", 2);//uri匹配模式为2时返回个体

    }

    /**
     * 删除
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        int deletedRows = 0;
        // Neither code matches an unknown URI, so delete returns 0 and skips the notification.
        switch (uriMatcher.match(uri)) {
            case 1:
                deletedRows = db.delete("sanzijing", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);//当ContentProvider对象中的内容产生变化时，系统的ContentResolver实例会携带ContentObserver消息通知所有注册在此URI上的监听者
                break;
            case 2:
                // The "#" pattern admits only digits, so the parsed id is always a valid long.
                long deleteId = ContentUris.parseId(uri);
                String taDeleteId = "_id=" + deleteId;
                // For .../sanzijing/4 with "d=?" the clause is "_id=4 and (d=?)". A null or empty
                // selection leaves "_id=4". The id is written into the string, so selectionArgs
                // fill only the caller's placeholders.
                deletedRows = db.delete("sanzijing", selection != null && !TextUtils.isEmpty(selection) ? taDeleteId + " and (" + selection + ")" : taDeleteId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);//当ContentProvider对象中的内容产生变化时，系统的ContentResolver实例会携带ContentObserver消息通知所有注册在此URI上的监听者
                break;
        }
        return deletedRows;
    }

    /**
     * 返回uri对应的MIME类型
     */
    @Override
    public String getType(Uri uri) {
        // Callers see ".dir" for the table URI and ".item" for one row; anything else throws.
        switch (uriMatcher.match(uri)) {
            case 1:

                return "vnd.android.cursor.dir/sanzijing";
            case 2://这里用于查询某个id
                return "vnd.android.cursor.item/sanzijing";
            default:
                throw new IllegalArgumentException("this is Unknown Uri:" + uri);
        }
    }

    /**
     * 插入
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase(EncryptedDbHelper.DATABASE_NAME);
        long lastId;
        Uri returnUri = null;
        // Only the table URI can receive new rows; .../sanzijing/4 reaches default and throws.
        switch (uriMatcher.match(uri)) {
            case 1:
                lastId = db.insert("sanzijing", null, values);
                // The new row id, say 17, is appended to give .../sanzijing/17; a failed insert's
                // -1 is appended as well.
                returnUri = ContentUris.withAppendedId(uri, lastId);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("this is Unknow uri: " + uri);

        }
        return returnUri;
    }

    /**
     * 创建数据库帮助类
     */
    @Override
    public boolean onCreate() {
        // Opens nothing yet: it only creates the helper with "sanzijing.db" and version 1.
        // Returning true marks the provider as loaded.
        dbHelper = new EncryptedDbHelper(getContext(), "sanzijing.db", 1);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase(EncryptedDbHelper.DATABASE_NAME);
        net.sqlcipher.Cursor cursor = null;
        // An unmatched URI hits no case and the method returns null.
        switch (uriMatcher.match(uri)) {
            case 1://查询返回集合
                cursor = db.query("sanzijing", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2://查询返回具体数据
                long quaryById = ContentUris.parseId(uri);//从uri解析id
                String taQuaryId = "_id=" + quaryById;
                // For .../sanzijing/4 with "d=?" the clause reads "_id=4 and d=?"; with no
                // selection only row 4 is read. sortOrder passes through unchanged.
                cursor = db.query("sanzijing", projection, selection != null && !TextUtils.isEmpty(selection) ? taQuaryId + " and " + selection : taQuaryId, selectionArgs, null, null, sortOrder);//查询某一项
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
                // A null selection here changes every row of the table.
                updatedRow = db.update("sanzijing", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 2:
                long updateId = ContentUris.parseId(uri);
                String taUpdateId = "_id=" +updateId;
                // For .../sanzijing/4 with "d=?" the values reach row 4 only where "_id=4 and
                // (d=?)" holds; an empty selection leaves "_id=4".
                updatedRow = db.update("sanzijing", values, selection != null && !TextUtils.isEmpty(selection) ? taUpdateId+ " and (" + selection + ")" : taUpdateId, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
        }
        return updatedRow;
    }
}
