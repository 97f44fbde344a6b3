/*
 * Drives the four classic-text readers under Robolectric, opening each from the directory screen
 * and running looper time until the first lesson label appears. Lessons, catalog dialogs and VIP
 * offers are checked through view ids, dialog shadows and the preference VIP_LEFT_DAYS, which a
 * test writes to lift the free-lesson limit. longClips replaces the clip length so lessons never
 * end by themselves, while idle(1100) lets a default-length lesson end and advance. Readers load
 * on a background thread that loaderThread finds by its stack frames, and the last test checks the
 * content providers both through the DAOs and through a ContentResolver.
 */
package com.torririx.earlyeducationkindergarden.guoxue;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.findText;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.item;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openDirectory;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.AppTestSupport;
import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgBjxActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgDzgActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgQzwActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgSzjActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.BaijiaxingDao;
import app.data.DiziguiDao;
import app.data.HanziDao;
import app.data.QianziwenDao;
import app.data.SanzijingDao;
import app.data.YoushengPoetryDao;
import app.model.CharacterItem;
import app.model.Poem;
import util.AssetCopier;
import util.PrefsUtil;

/**
 * The 三字经 reader, and 千字文, 弟子规 and 百家姓 on the shared reader, each reached
 * from the home screen's classics button and the directory's cards, then the rules and error
 * paths they rest on, and the providers answering through the DAOs. Clips last 1 s
 * (AppTestSupport's media info), so a lesson ends after 1 s of looper time.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassicReadersTest {

    // ---- 三字经 ----

    @Test
    public void sanzijingLoadsWithProgressShowsFirstLessonAndPlaysIt() {
        // Card 5 of the directory is the 三字经 reader.
        Activity szj = open(openDirectory(), 5);
        assertTrue(szj instanceof EekdgSzjActivity);
        // The loading ProgressDialog was shown while data loaded and is dismissed once open has
        // seen a label.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());

        assertEquals("三字经", text(szj, R.id.tv_title));
        // Six lessons, the first one shown.
        assertEquals("第 1/6 课", label(szj));
        assertEquals("人", text(szj, R.id.tv_content1));
        assertEquals("rén", text(szj, R.id.tv_content1_py));
        assertEquals("远", text(szj, R.id.tv_content12));
        assertEquals("yuǎn", text(szj, R.id.tv_content12_py));
        assertTrue(text(szj, R.id.tv_des).startsWith("人刚出生"));
        assertTrue(text(szj, R.id.tv_qidi).length() > 0);
        // The lesson's audio is copied into the files directory as szj_1.mp3 before it plays.
        assertTrue(new File(szj.getFilesDir(), "szj_1.mp3").exists());
        // The pause icon means the clip is playing; each tap on play flips the icon.
        assertEquals(R.drawable.ic_szj_pause, icon(szj));

        tap(szj.findViewById(R.id.ib_play));
        assertEquals(R.drawable.ic_szj_play, icon(szj));
        tap(szj.findViewById(R.id.ib_play));
        assertEquals(R.drawable.ic_szj_pause, icon(szj));
    }

    @Test
    public void sanzijingIsFreeForFiveLessonsThenOffersVipWhoseLessonsWrap() {
        Activity directory = openDirectory();
        // Set before the reader opens, so no lesson ends while the taps below run.
        longClips();
        Activity szj = open(directory, 5);
        // Prev from lesson 1 offers VIP instead of wrapping to the last lesson.
        tap(szj.findViewById(R.id.ib_prev));
        assertVipOffered(szj, "第 1/6 课");
        // Four next taps reach lesson 5; the fifth would open lesson 6, past the five free
        // lessons, so it offers VIP and leaves the label.
        for (int i = 0; i < 4; i++) {
            tap(szj.findViewById(R.id.ib_next));
        }
        assertEquals("第 5/6 课", label(szj));
        tap(szj.findViewById(R.id.ib_next));
        assertVipOffered(szj, "第 5/6 课");
        buyVip(szj);

        // SetActivity is never run; writing 30 days here is enough for the next tap to pass the
        // limit.
        PrefsUtil.putInt(szj, "VIP_LEFT_DAYS", 30);
        tap(szj.findViewById(R.id.ib_next));
        assertEquals("第 6/6 课", label(szj));
        assertEquals("为", text(szj, R.id.tv_content12));
        // For a VIP, next on lesson 6 wraps to lesson 1.
        tap(szj.findViewById(R.id.ib_next));
        assertEquals("第 1/6 课", label(szj));
    }

    @Test
    public void sanzijingCatalogPicksALessonAndAnEndedLessonPlaysTheNext() {
        Activity szj = open(openDirectory(), 5);
        // The catalog lists six rows, and only the current lesson's row has a white index.
        RecyclerView list = openCatalog(szj);
        assertEquals(6, list.getAdapter().getItemCount());
        assertCatalogRow(list, 0, "1", "人之初性本善性相近习相远", true);
        assertCatalogRow(list, 2, "3", "昔孟母择邻处子不学断机杼", false);
        // Tapping row 2 dismisses the catalog and jumps to lesson 3.
        tap(list.findViewHolderForAdapterPosition(2).itemView);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("第 3/6 课", label(szj));
        assertEquals("昔", text(szj, R.id.tv_content1));

        // 1100 ms outlasts a 1 s clip, so lesson 3 ends and lesson 4 plays; each further idle
        // advances one lesson.
        idle(1100);
        assertEquals("第 4/6 课", label(szj));
        idle(1100);
        assertEquals("第 5/6 课", label(szj));
        // Lesson 5 ending tries lesson 6, which offers VIP for a non-VIP.
        idle(1100);
        assertVipOffered(szj, "第 5/6 课");
    }

    @Test
    public void sanzijingWithoutItsTableShowsNoLesson() {
        // The copy is marked done, so the helper opens an empty database: the query fails, the
        // reader catches it and is left with no lessons (it used to crash playing lesson 1).
        PrefsUtil.putBoolean(RuntimeEnvironment.getApplication(), "SANZIJING_DB", true);
        // open cannot be used, since the label never fills in; the wait is for the loading dialog
        // to be dismissed instead.
        Activity szj = AppTestSupport.next(tapCard(openDirectory(), 5));
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", label(szj));
        assertEquals("", text(szj, R.id.tv_content1));
        // With no lessons, next does nothing and the catalog opens no dialog, so the latest dialog
        // is still the loading one.
        tap(szj.findViewById(R.id.ib_next));
        tap(szj.findViewById(R.id.ib_catalog));
        assertEquals("", label(szj));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void readersLeftWhileLoadingEndQuietly() throws Exception {
        MainActivity home = AppTestSupport.startHome();
        // Collects uncaught exceptions from every thread, since a failure on the loader thread
        // would not otherwise fail the test; the previous handler is restored in finally.
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            // The loader's first prefs read waits on the prefs' lock, held here until the reader
            // is gone (三字经's used to post its result to a nulled handler from the loader
            // thread, the shared reader's to reset its released player).
            Object prefsLock = ReflectionHelpers.getField(
                    home.getSharedPreferences("early_education", Context.MODE_PRIVATE), "mLock");
            Thread[] loader = new Thread[1];
            // Players throw, as a device's do, on a call that their state forbids.
            ShadowMediaPlayer.setCreateListener((player, shadow) ->
                    shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
            // Both reader kinds: 三字经's own loader and the shared reader's.
            for (Class<? extends Activity> reader : List.of(EekdgSzjActivity.class, EekdgQzwActivity.class)) {
                synchronized (prefsLock) {
                    // The reader runs through its whole lifecycle to destroy while the loader is
                    // still blocked on the lock.
                    Robolectric.buildActivity(reader).setup().pause().stop().destroy();
                    // Waits for the loader thread to exist; the one-element array lets the lambda
                    // store it.
                    AppTestSupport.idleUntil(() -> (loader[0] = loaderThread()) != null);
                }
                // Leaving the synchronized block frees the loader; join waits up to 5 s for it,
                // and the idle runs anything it posted to the main looper.
                loader[0].join(5000);
                idle(500);
            }
            // The message lists any exceptions caught.
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    // ---- 千字文, 弟子规, 百家姓 ----

    @Test
    public void readersShowEachBookWithItsGridDescriptionAndClip() {
        Activity directory = openDirectory();
        longClips();

        Activity qzw = open(directory, 6);
        assertTrue(qzw instanceof EekdgQzwActivity);
        assertEquals("千字文", text(qzw, R.id.tv_title));
        assertEquals("释义", text(qzw, R.id.tv_des_title));
        assertEquals("第 1/4 课", label(qzw));
        // The first row of 千字文 has 10 cells, each pairing pinyin over a character; punctuation
        // cells carry empty pinyin.
        LinearLayout row = gridRow(qzw, 0);
        assertEquals(10, row.getChildCount());
        assertCell(row, 0, "tiān", "天");
        assertCell(row, 4, "", "，");
        assertCell(row, 5, "yǔ", "宇");
        assertEquals(2, grid(qzw).getChildCount());
        // Only 千字文 shows the extra section, while 弟子规 and 百家姓 hide it.
        assertEquals(View.VISIBLE, qzw.findViewById(R.id.ll_qidi).getVisibility());
        assertTrue(text(qzw, R.id.tv_qidi).length() > 0);
        assertTrue(new File(qzw.getFilesDir(), "qzw_1.mp3").exists());
        assertEquals(R.drawable.ic_szj_pause, icon(qzw));

        Activity dzg = open(directory, 7);
        assertTrue(dzg instanceof EekdgDzgActivity);
        assertEquals("弟子规", text(dzg, R.id.tv_title));
        assertEquals("第 1/4 课", label(dzg));
        row = gridRow(dzg, 0);
        assertEquals(7, row.getChildCount());
        assertCell(row, 0, "dì", "弟");
        // Position 3 of the 弟子规 row holds a view that is not a cell, and the cell at 4 still pairs
        // pinyin and character.
        assertFalse(row.getChildAt(3) instanceof LinearLayout);
        assertCell(row, 4, "shèng", "圣");
        assertEquals(View.GONE, dzg.findViewById(R.id.ll_qidi).getVisibility());
        assertTrue(new File(dzg.getFilesDir(), "dzg_1.mp3").exists());

        Activity bjx = open(directory, 8);
        assertTrue(bjx instanceof EekdgBjxActivity);
        assertEquals("百家姓", text(bjx, R.id.tv_title));
        assertEquals("由来", text(bjx, R.id.tv_des_title));
        assertEquals("第 1/6 课", label(bjx));
        // 百家姓 has two grid rows, the second of four cells.
        assertEquals(2, grid(bjx).getChildCount());
        row = gridRow(bjx, 1);
        assertEquals(4, row.getChildCount());
        assertCell(row, 3, "wáng", "王");
        String des = text(bjx, R.id.tv_des);
        assertTrue(des.startsWith("本课姓氏"));
        // The description is split into three lines, and no || markers remain in the shown text.
        assertEquals(3, des.split("\n").length);
        assertFalse(des.contains("||"));
        assertEquals(View.GONE, bjx.findViewById(R.id.ll_qidi).getVisibility());
        assertTrue(new File(bjx.getFilesDir(), "bjx_1.mp3").exists());
    }

    @Test
    public void readersStopAtTheirFreeLessons() {
        Activity directory = openDirectory();
        longClips();
        // Two next taps reach lesson 3 of 4; the third would pass the free lessons and offers VIP.
        Activity qzw = open(directory, 6);
        tap(qzw.findViewById(R.id.ib_next));
        tap(qzw.findViewById(R.id.ib_next));
        assertEquals("第 3/4 课", label(qzw));
        tap(qzw.findViewById(R.id.ib_next));
        assertVipOffered(qzw, "第 3/4 课");

        Activity dzg = open(directory, 7);
        // Prev on 弟子规's first lesson offers VIP, and buying opens SetActivity.
        tap(dzg.findViewById(R.id.ib_prev));
        assertVipOffered(dzg, "第 1/4 课");
        buyVip(dzg);

        Activity bjx = open(directory, 8);
        // 百家姓 allows five free lessons of six, like 三字经.
        for (int i = 0; i < 4; i++) {
            tap(bjx.findViewById(R.id.ib_next));
        }
        assertEquals("第 5/6 课", label(bjx));
        tap(bjx.findViewById(R.id.ib_next));
        assertVipOffered(bjx, "第 5/6 课");
    }

    // A screen whose catalog sheet is shorter than the six lessons, so that the scroll shows.
    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void readerCatalogScrollsToTheLessonAndEndedLessonsAdvanceAndWrap() {
        // The 470dp-high screen makes the catalog sheet shorter than the six rows.
        Activity bjx = open(openDirectory(), 8);
        // VIP days make the last lesson wrap to the first below rather than offer VIP.
        PrefsUtil.putInt(bjx, "VIP_LEFT_DAYS", 30);
        RecyclerView list = openCatalog(bjx);
        assertEquals(6, list.getAdapter().getItemCount());
        assertCatalogRow(list, 0, "1", "赵钱孙李周吴郑王", true);
        // Row 4 picks lesson 5.
        tap(list.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("第 5/6 课", label(bjx));

        // Reopened, the catalog is scrolled to lesson 5, so row 0 is off screen and has no bound
        // view holder.
        list = openCatalog(bjx);
        assertCatalogRow(list, 4, "5", "戚谢邹喻柏水窦章", true);
        assertCatalogRow(list, 1, "2", "冯陈褚卫蒋沈韩杨", false);
        assertNull(list.findViewHolderForAdapterPosition(0));
        ShadowDialog.getLatestDialog().dismiss();

        // With the catalog dismissed, lesson 5 ends into 6, then 6 wraps to 1.
        idle(1100);
        assertEquals("第 6/6 课", label(bjx));
        idle(1100);
        assertEquals("第 1/6 课", label(bjx));
    }

    // ---- the providers, through the DAOs ----

    @Test
    public void providersAnswerByTableAndByIdAndNothingForOtherUris() {
        Application app = RuntimeEnvironment.getApplication();
        // Copies the bundled early_edu.ekg asset to sanzijing.db; true means the copy succeeded.
        assertTrue(AssetCopier.copyDatabase(app, "early_edu.ekg", "sanzijing.db"));

        // The sixth lesson's audio name is szj_6.
        assertEquals("szj_6", SanzijingDao.getInstance(app).getAll().get(5).getMp3());
        assertEquals(4, QianziwenDao.getInstance(app).getAll().size());
        assertEquals(4, DiziguiDao.getInstance(app).getAll().size());
        assertEquals("赵钱孙李 周吴郑王", BaijiaxingDao.getInstance(app).getAll().get(0).getTitle());

        assertEquals(6, HanziDao.getInstance(app).getAll().size());
        // getById takes the id as a string and returns a list, empty for an id with no row such as
        // 9.
        CharacterItem ri = HanziDao.getInstance(app).getById("3").get(0);
        assertEquals("rì", ri.getPy());
        assertEquals(4, ri.getBihua());
        assertEquals(4, ri.getDonghua());
        assertTrue(HanziDao.getInstance(app).getById("9").isEmpty());

        assertEquals(6, YoushengPoetryDao.getInstance(app).getAll().size());
        Poem chunxiao = YoushengPoetryDao.getInstance(app).getById("2").get(0);
        assertEquals("春晓", chunxiao.getTitle());
        assertEquals("处处闻啼鸟。", chunxiao.getContent2());
        assertEquals("shi_2_content2", chunxiao.getContent2Mp3());
        // Updating one poem by id through the ContentResolver changes one row and notifies that
        // exact URI.
        Uri poem = Uri.parse("content://com.torririx.earlyeducationkindergarden.provider.youshengpeotryprovider/youshengpeotry/2");
        ContentValues title = new ContentValues();
        title.put("title", "春晓");
        assertEquals(1, app.getContentResolver().update(poem, title, null, null));
        assertEquals(poem, shadowOf(app.getContentResolver()).getNotifiedUris().get(0).uri);

        String authority = "content://com.torririx.earlyeducationkindergarden.provider.sanzijingprovider/";
        // An id path returns just that row.
        try (Cursor one = app.getContentResolver().query(Uri.parse(authority + "sanzijing/2"), null, null, null, null)) {
            assertEquals(1, one.getCount());
            one.moveToFirst();
            assertEquals("szj_2", one.getString(one.getColumnIndex("mp3")));
        }
        // The 三字经 provider returns a null cursor for a path it does not handle.
        assertNull(app.getContentResolver().query(Uri.parse(authority + "qianziwen"), null, null, null, null));
    }

    // ---- helpers ----

    /** Clips that outlast the test, so no lesson ends on its own. */
    private static void longClips() {
        // 600000 ms, or ten minutes, for every data source.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Taps the directory's card at {@code position} and waits for the reader's first lesson. */
    private static Activity open(Activity directory, int position) {
        // Waits until the lesson label is non-empty, which means the loader has delivered its
        // first lesson.
        Activity reader = AppTestSupport.next(tapCard(directory, position));
        AppTestSupport.idleUntil(() -> label(reader).length() > 0);
        return reader;
    }

    private static Activity tapCard(Activity directory, int position) {
        // The tap goes to the card view inside the item, not the item itself.
        tap(item(directory.findViewById(R.id.recyclerView), position).findViewById(R.id.cardView_function));
        return directory;
    }

    /** The 三字经 reader's loader thread, or null. */
    private static Thread loaderThread() {
        // Scans every live thread's stack; it also matches any nested class of
        // ClassicTextReaderActivity, so the shared reader's loader is found as well.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().endsWith("EekdgSzjActivity$LoadDataTask")
                        || frame.getClassName().contains("ClassicTextReaderActivity$")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    private static RecyclerView openCatalog(Activity reader) {
        tap(reader.findViewById(R.id.ib_catalog));
        Dialog catalog = ShadowDialog.getLatestDialog();
        assertTrue(catalog.isShowing());
        RecyclerView list = catalog.findViewById(R.id.recycler_catalog);
        // Room for four and a half 60dp rows, so the list shows where it was scrolled to.
        int height = (int) (270 * reader.getResources().getDisplayMetrics().density);
        // The list is measured and laid out by hand at a fixed 1080 px width, so rows bind as they
        // would on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    private static void assertCatalogRow(RecyclerView list, int position, String index, String title, boolean current) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView indexView = row.findViewById(R.id.tv_catalog_index);
        assertEquals(index, indexView.getText().toString());
        assertEquals(title, ((TextView) row.findViewById(R.id.tv_catalog_title)).getText().toString());
        // The current lesson's index is drawn opaque white; every other row must have some other
        // colour.
        assertEquals(current, indexView.getCurrentTextColor() == 0xFFFFFFFF);
    }

    private static void assertVipOffered(Activity reader, String unchangedLabel) {
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip instanceof AlertDialog);
        assertTrue(vip.isShowing());
        // The offer is found by its text anywhere in the dialog's decor view, and the reader's
        // label must not have changed.
        assertNotNull(findText(vip.getWindow().getDecorView(), reader.getString(R.string.purchase_vip_tip)));
        assertEquals(unchangedLabel, label(reader));
    }

    /** "Buy now" in the latest VIP dialog opens SetActivity and closes the dialog. */
    private static void buyVip(Activity reader) {
        Dialog vip = ShadowDialog.getLatestDialog();
        // Clicks the view showing the buy-now text, found the same way.
        findText(vip.getWindow().getDecorView(), reader.getString(R.string.purchase_vip_now)).performClick();
        assertFalse(vip.isShowing());
        assertEquals(new ComponentName(reader, SetActivity.class),
                shadowOf(reader).getNextStartedActivity().getComponent());
    }

    private static LinearLayout grid(Activity reader) {
        return reader.findViewById(R.id.layout_classic_text_grid);
    }

    private static LinearLayout gridRow(Activity reader, int row) {
        return (LinearLayout) grid(reader).getChildAt(row);
    }

    private static void assertCell(LinearLayout row, int index, String pinyin, String character) {
        // Child 0 of a cell is the pinyin view and child 1 the character view.
        ViewGroup cell = (ViewGroup) row.getChildAt(index);
        assertEquals(pinyin, ((TextView) cell.getChildAt(0)).getText().toString());
        assertEquals(character, ((TextView) cell.getChildAt(1)).getText().toString());
    }

    private static String label(Activity reader) {
        return text(reader, R.id.tv_lesson_index);
    }

    private static int icon(Activity reader) {
        // getCreatedFromResId gives the drawable resource the play button currently shows.
        return shadowOf(((ImageButton) reader.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId();
    }
}
