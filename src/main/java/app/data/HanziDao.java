/*
 * Queries a character table exposed by a content provider and maps rows to CharacterItem objects,
 * either all rows or those matching one _id. A single instance is created lazily by getInstance
 * and holds the first caller's Context. Both query methods use that Context, the same provider URI
 * and the same ten columns in the same order.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.model.CharacterItem;

import java.util.ArrayList;
import java.util.List;

public class HanziDao {
    private static volatile HanziDao instance;
    private Context context;

    private HanziDao(Context context) {
        this.context = context;
    }

    /**
     * Later calls return the existing instance and ignore the Context they pass.
     */
    public static HanziDao getInstance(Context context) {
        if (instance == null) {
            synchronized (HanziDao.class) {
                if (instance == null) {
                    instance = new HanziDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns rows in the order the provider's cursor gives them; with a null cursor or no rows
     * the list is empty.
     */
    public List<CharacterItem> getAll() {
        List<CharacterItem> list = new ArrayList<>();
        Uri uri = Uri.parse("content://com.torririx.earlyeducationkindergarden.provider.characterprovider/hanzi");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String character = cursor.getString(cursor.getColumnIndex("character"));
                String py = cursor.getString(cursor.getColumnIndex("py"));
                String zuci = cursor.getString(cursor.getColumnIndex("zuci"));
                String bushou = cursor.getString(cursor.getColumnIndex("bushou"));
                String mp3 = cursor.getString(cursor.getColumnIndex("mp3"));
                // bihua and donghua are read as ints, the text fields as strings; the
                // CharacterItem constructor below takes them in exactly this order.
                int bihua = cursor.getInt(cursor.getColumnIndex("bihua"));
                int donghua = cursor.getInt(cursor.getColumnIndex("donghua"));
                String reserve_str = cursor.getString(cursor.getColumnIndex("reserve_str"));
                int reserve_int = cursor.getInt(cursor.getColumnIndex("reserve_int"));
                list.add(new CharacterItem(_id, character, py, zuci, bushou, mp3, bihua, donghua, reserve_str, reserve_int));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Passes "_id = ?" with the given string as a bound argument, so the value is never pasted
     * into the selection text. For example, getById("12") returns every row the provider gives for
     * _id 12, and an empty list when none match or the cursor is null.
     */
    public List<CharacterItem> getById(String _id) {
        List<CharacterItem> list = new ArrayList<>();
        Uri uri = Uri.parse("content://com.torririx.earlyeducationkindergarden.provider.characterprovider/hanzi");
        Cursor cursor = context.getContentResolver().query(uri, null, "_id = ? ", new String[]{_id}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id stored in each item is read back from the row, not copied from the
                // argument.
                int newID = cursor.getInt(cursor.getColumnIndex("_id"));
                String character = cursor.getString(cursor.getColumnIndex("character"));
                String py = cursor.getString(cursor.getColumnIndex("py"));
                String zuci = cursor.getString(cursor.getColumnIndex("zuci"));
                String bushou = cursor.getString(cursor.getColumnIndex("bushou"));
                String mp3 = cursor.getString(cursor.getColumnIndex("mp3"));
                int bihua = cursor.getInt(cursor.getColumnIndex("bihua"));
                int donghua = cursor.getInt(cursor.getColumnIndex("donghua"));
                String reserve_str = cursor.getString(cursor.getColumnIndex("reserve_str"));
                int reserve_int = cursor.getInt(cursor.getColumnIndex("reserve_int"));
                list.add(new CharacterItem(newID, character, py, zuci, bushou, mp3, bihua, donghua, reserve_str, reserve_int));
            }
            cursor.close();
        }
        return list;
    }
}
