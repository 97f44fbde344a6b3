/*
 * Reads a whole content-provider table into Story objects, one per row in cursor order. The single
 * instance comes from getInstance and keeps the Context passed on the first call. Every getAll
 * query goes through that Context's ContentResolver, asking for all columns with no filter or
 * sort.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.model.Story;

import java.util.ArrayList;
import java.util.List;

public class SanzijingDao {
    /**
     * Written only inside the class lock, but volatile so readers outside the lock see the
     * finished object.
     */
    private static volatile SanzijingDao instance;
    private Context context;

    private SanzijingDao(Context context) {
        this.context = context;
    }

    public static SanzijingDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SanzijingDao.class) {
                if (instance == null) {
                    instance = new SanzijingDao(context);
                }
            }
        }
        return instance;
    }

    public List<Story> getAll() {
        List<Story> list = new ArrayList<>();
        Uri uri = Uri.parse("content://com.torririx.earlyeducationkindergarden.provider.sanzijingprovider/sanzijing");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String py = cursor.getString(cursor.getColumnIndex("py"));
                String des = cursor.getString(cursor.getColumnIndex("des"));
                String qishi = cursor.getString(cursor.getColumnIndex("qishi"));
                String mp3 = cursor.getString(cursor.getColumnIndex("mp3"));
                String reserve_str = cursor.getString(cursor.getColumnIndex("reserve_str"));
                // reserve_int is read as an int; the other non-id fields are all strings, read in
                // the order the Story constructor takes them.
                int reserve_int = cursor.getInt(cursor.getColumnIndex("reserve_int"));
                list.add(new Story(_id, title, py, des, qishi, mp3, reserve_str, reserve_int));
            }
            cursor.close();
        }
        return list;
    }
}
