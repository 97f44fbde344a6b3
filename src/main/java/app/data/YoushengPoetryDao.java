/*
 * Loads Poem records from a content-provider table, either all rows or the rows matching a given
 * _id. Each row carries a title, an author and four content lines, each with its own _py and _mp3
 * columns, plus des, content and reserve fields. Both query methods read these 23 columns in the
 * same order. A lazily created singleton holds the Context from the first getInstance call, and
 * both methods query through its ContentResolver against the same URI.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.model.Poem;

import java.util.ArrayList;
import java.util.List;

public class YoushengPoetryDao {
    /**
     * volatile pairs with the locked recheck in getInstance, so a thread that sees a non-null
     * instance sees it fully built.
     */
    private static volatile YoushengPoetryDao instance;
    private Context context;

    private YoushengPoetryDao(Context context) {
        this.context = context;
    }

    /**
     * The Context argument is used only on the very first call; after that the stored instance is
     * returned unchanged.
     */
    public static YoushengPoetryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (YoushengPoetryDao.class) {
                if (instance == null) {
                    instance = new YoushengPoetryDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Queries with no selection, arguments or sort order, so every row the provider exposes
     * becomes one Poem, in cursor order; a null cursor gives an empty list.
     */
    public List<Poem> getAll() {
        List<Poem> list = new ArrayList<>();
        Uri uri = Uri.parse("content://com.torririx.earlyeducationkindergarden.provider.youshengpeotryprovider/youshengpeotry");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // Columns are looked up by name for each row, but a value reaches the Poem only
                // through its position in the constructor call below. Adding or reordering a field
                // means changing both the read and that argument list.
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String title_py = cursor.getString(cursor.getColumnIndex("title_py"));
                String title_mp3 = cursor.getString(cursor.getColumnIndex("title_mp3"));

                String author = cursor.getString(cursor.getColumnIndex("author"));
                String author_py = cursor.getString(cursor.getColumnIndex("author_py"));
                String author_mp3 = cursor.getString(cursor.getColumnIndex("author_mp3"));

                // The four content groups are read alike: line text, then its _py value, then its
                // _mp3 value.
                String content1 = cursor.getString(cursor.getColumnIndex("content1"));
                String content1_py = cursor.getString(cursor.getColumnIndex("content1_py"));
                String content1_mp3 = cursor.getString(cursor.getColumnIndex("content1_mp3"));

                String content2 = cursor.getString(cursor.getColumnIndex("content2"));
                String content2_py = cursor.getString(cursor.getColumnIndex("content2_py"));
                String content2_mp3 = cursor.getString(cursor.getColumnIndex("content2_mp3"));

                String content3 = cursor.getString(cursor.getColumnIndex("content3"));
                String content3_py = cursor.getString(cursor.getColumnIndex("content3_py"));
                String content3_mp3 = cursor.getString(cursor.getColumnIndex("content3_mp3"));

                String content4 = cursor.getString(cursor.getColumnIndex("content4"));
                String content4_py = cursor.getString(cursor.getColumnIndex("content4_py"));
                String content4_mp3 = cursor.getString(cursor.getColumnIndex("content4_mp3"));

                String des = cursor.getString(cursor.getColumnIndex("des"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String reserve_str = cursor.getString(cursor.getColumnIndex("reserve_str"));
                int reserve_int = cursor.getInt(cursor.getColumnIndex("reserve_int"));

                // The 23 arguments follow the read order above: id, title group, author group,
                // content groups 1 to 4, then des, content, reserve_str and reserve_int.
                list.add(new Poem(_id, title, title_py, title_mp3, author, author_py, author_mp3, content1, content1_py, content1_mp3, content2, content2_py, content2_mp3, content3, content3_py, content3_mp3, content4, content4_py, content4_mp3, des, content, reserve_str, reserve_int));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Same column mapping as getAll, narrowed by the selection "_id = ?" with the argument bound
     * separately. For example, getById("3") returns the Poem rows the provider gives for _id 3, or
     * an empty list if there are none or the cursor is null.
     */
    public List<Poem> getById(String _id) {
        List<Poem> list = new ArrayList<>();
        Uri uri = Uri.parse("content://com.torririx.earlyeducationkindergarden.provider.youshengpeotryprovider/youshengpeotry");
        Cursor cursor = context.getContentResolver().query(uri, null, "_id = ? ", new String[]{_id}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                // newID comes from the row itself rather than from the string argument.
                int newID = cursor.getInt(cursor.getColumnIndex("_id"));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String title_py = cursor.getString(cursor.getColumnIndex("title_py"));
                String title_mp3 = cursor.getString(cursor.getColumnIndex("title_mp3"));

                String author = cursor.getString(cursor.getColumnIndex("author"));
                String author_py = cursor.getString(cursor.getColumnIndex("author_py"));
                String author_mp3 = cursor.getString(cursor.getColumnIndex("author_mp3"));

                String content1 = cursor.getString(cursor.getColumnIndex("content1"));
                String content1_py = cursor.getString(cursor.getColumnIndex("content1_py"));
                String content1_mp3 = cursor.getString(cursor.getColumnIndex("content1_mp3"));

                String content2 = cursor.getString(cursor.getColumnIndex("content2"));
                String content2_py = cursor.getString(cursor.getColumnIndex("content2_py"));
                String content2_mp3 = cursor.getString(cursor.getColumnIndex("content2_mp3"));

                String content3 = cursor.getString(cursor.getColumnIndex("content3"));
                String content3_py = cursor.getString(cursor.getColumnIndex("content3_py"));
                String content3_mp3 = cursor.getString(cursor.getColumnIndex("content3_mp3"));

                String content4 = cursor.getString(cursor.getColumnIndex("content4"));
                String content4_py = cursor.getString(cursor.getColumnIndex("content4_py"));
                String content4_mp3 = cursor.getString(cursor.getColumnIndex("content4_mp3"));

                String des = cursor.getString(cursor.getColumnIndex("des"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                String reserve_str = cursor.getString(cursor.getColumnIndex("reserve_str"));
                int reserve_int = cursor.getInt(cursor.getColumnIndex("reserve_int"));

                list.add(new Poem(newID, title, title_py, title_mp3, author, author_py, author_mp3, content1, content1_py, content1_mp3, content2, content2_py, content2_mp3, content3, content3_py, content3_mp3, content4, content4_py, content4_mp3, des, content, reserve_str, reserve_int));
            }
            cursor.close();
        }
        return list;
    }
}
