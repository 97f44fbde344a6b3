/*
 * Drives the classics screens under Robolectric. Each test opens the directory, taps a card's
 * cardView_function, takes the activity that was started and checks what it shows, how it steps
 * and how it plays. openCard and openPinyinPage chain these taps, so every test starts from a new
 * directory. Expected text and counts come from the same HanziDao and YoushengPoetryDao data the
 * screens read, so the checks follow the database rather than fixed strings. Timed playback is
 * checked by calling idle with set amounts and then reading row backgrounds, page titles and
 * ShadowAlertDialog's latest dialog, which stays the last one shown even after it is dismissed.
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
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.AppTestSupport;
import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgBjxActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgCharacterActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgCharacterListActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgDzgActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgGxDirectoryActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgPeotryActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgPeotryListActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgPyListActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgQzwActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgShengmuActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgSzjActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgYunmuActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgZhengtiyinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.data.HanziDao;
import app.data.YoushengPoetryDao;
import app.model.CharacterItem;
import app.model.Poem;
import config.AdConfig;
import util.PrefsUtil;

/**
 * The classics (国学) screens of part A, reached from the home screen's classics button: the
 * directory, the spoken poems, the characters and the three pinyin lists with their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class GuoxueScreensTest {

    /**
     * Opaque ARGB colours that background() compares against. ORANGE marks the row or picture
     * whose clip is playing and WHITE marks the others, as the timed checks below expect.
     */
    private static final int ORANGE = 0xffffbb33;
    private static final int WHITE = 0xffffffff;

    // The directory's nine cards, each opening its screen with the code's extras.
    @Test
    public void directoryCardsOpenTheirScreens() {
        EekdgGxDirectoryActivity dir = (EekdgGxDirectoryActivity) openDirectory();
        RecyclerView grid = dir.findViewById(R.id.recyclerView);
        // The grid must hold exactly the nine cards, so adding or removing a card breaks the
        // arrays below, which are indexed in step with the adapter positions.
        assertEquals(9, grid.getAdapter().getItemCount());
        String[] labels = {"有声唐诗", "韵母", "声母", "整体认读", "学认字", "三字经", "千字文", "弟子规", "百家姓"};
        Class<?>[] targets = {EekdgPeotryListActivity.class, EekdgPyListActivity.class, EekdgPyListActivity.class,
                EekdgPyListActivity.class, EekdgCharacterListActivity.class, EekdgSzjActivity.class,
                EekdgQzwActivity.class, EekdgDzgActivity.class, EekdgBjxActivity.class};
        // Each tap starts an activity on the same directory, and nextIntent takes it off the
        // started list, so the next pass sees only its own card's intent.
        for (int i = 0; i < 9; i++) {
            View cell = item(grid, i);
            assertEquals(labels[i], text(cell, R.id.tv));
            assertNotNull(((ImageView) cell.findViewById(R.id.iv)).getDrawable());
            tap(cell.findViewById(R.id.cardView_function));
            Intent intent = AppTestSupport.nextIntent(dir);
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
            // Only the 声母 and 整体认读 cards carry a category, namely position minus one: card 2 gives
            // 1 and card 3 gives 2. Card 1 (韵母) and every other card start with no extras bundle
            // at all.
            if (i == 2 || i == 3) {
                assertEquals(i - 1, intent.getIntExtra(AdConfig.EXTRA_CATEGORY, -1));
            } else {
                assertNull(intent.getExtras());
            }
        }
        // Back is checked last, because finishing the directory earlier would leave later taps
        // acting on a finishing activity.
        tap(dir.findViewById(R.id.iv_back));
        assertTrue(dir.isFinishing());
    }

    // The poem list from the database; one poem with its rows, clips, steps and back.
    @Test
    public void poemListOpensAPoemThatReadsLineByLine() {
        Activity list = openCard(0);
        assertEquals("有声唐诗", text(list, R.id.tv));
        // loaded waits for the adapter to appear, since reading the count before the loader thread
        // finishes would fail.
        RecyclerView rows = loaded(list);
        List<Poem> poems = YoushengPoetryDao.getInstance(list).getAll();
        int n = poems.size();
        assertEquals(n, rows.getAdapter().getItemCount());
        // List rows are numbered from 1 and the title sits in 《》 brackets, so poem index 0 shows
        // as "1、《title》".
        assertEquals("1、《" + poems.get(0).getTitle() + "》", text(item(rows, 0), R.id.tv));

        tap(item(rows, 0).findViewById(R.id.cardView_function));
        EekdgPeotryActivity poem = (EekdgPeotryActivity) AppTestSupport.next(list);
        // TYPE carries the tapped row's index and COUNTS the list size; both drive the "第i/n首"
        // title and the wrap-around when stepping.
        assertEquals(0, poem.getIntent().getIntExtra("TYPE", -1));
        assertEquals(n, poem.getIntent().getIntExtra("COUNTS", -1));
        Poem p = poems.get(0);
        assertEquals("第1/" + n + "首", text(poem, R.id.tv_title));
        assertRow(poem, R.id.ll_name, R.id.ll_name_py, p.getTitle(), p.getTitlePy(), false);
        assertRow(poem, R.id.ll_author, R.id.ll_author_py, p.getAuthor(), p.getAuthorPy(), false);
        // Only the first content line's pinyin has "||" markers removed before it is compared
        // syllable by syllable. The flag true means the line's last cell is a mark that has no
        // syllable above it.
        assertRow(poem, R.id.ll_content1, R.id.ll_content1_py, p.getContent1(), p.getContent1Py().replace("||", ""), true);
        assertRow(poem, R.id.ll_content2, R.id.ll_content2_py, p.getContent2(), p.getContent2Py(), true);
        assertRow(poem, R.id.ll_content3, R.id.ll_content3_py, p.getContent3(), p.getContent3Py(), true);
        assertRow(poem, R.id.ll_content4, R.id.ll_content4_py, p.getContent4(), p.getContent4Py(), true);
        assertEquals(p.getDes(), text(poem, R.id.tv_des));
        // The full text's "||" separators become line breaks in the tv_qidi text.
        assertEquals(p.getContent().replace("||", "\n"), text(poem, R.id.tv_qidi));

        // The title clip plays first with its row lit; when it ends the author's row is lit.
        assertTrue(new File(poem.getFilesDir(), p.getTitleMp3() + ".mp3").exists());
        // When the screen opens, the title row is lit and its clip file has been written to the
        // files directory.
        assertEquals(ORANGE, background(poem, R.id.ll_name));
        assertEquals(WHITE, background(poem, R.id.ll_author));
        // After idle(1500) the highlight has moved from title to author, and the author's clip
        // file exists too, so each row's clip is written to disk as playback reaches it.
        idle(1500);
        assertEquals(WHITE, background(poem, R.id.ll_name));
        assertEquals(ORANGE, background(poem, R.id.ll_author));
        assertTrue(new File(poem.getFilesDir(), p.getAuthorMp3() + ".mp3").exists());

        // The first tap pauses and shows the play icon. The second resumes and shows the pause
        // icon, which is checked through the resource the drawable was created from.
        tap(poem.findViewById(R.id.ib_play));
        assertEquals(R.drawable.btn_play, shadowOf(((ImageButton) poem.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId());
        tap(poem.findViewById(R.id.ib_play));
        assertEquals(R.drawable.btn_pause, shadowOf(((ImageButton) poem.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId());

        // A new poem starts from its title; stepping left from the first wraps to the last.
        tap(poem.findViewById(R.id.iv_right));
        assertEquals("第2/" + n + "首", text(poem, R.id.tv_title));
        // Cells hold one character each, so the expected title drops its spaces before it is
        // compared with the joined cells.
        assertEquals(poems.get(1).getTitle().replace(" ", ""), cells((LinearLayout) poem.findViewById(R.id.ll_name)));
        assertEquals(ORANGE, background(poem, R.id.ll_name));
        // From poem 2, the first left step goes to poem 1 and the second wraps to poem n.
        tap(poem.findViewById(R.id.iv_left));
        tap(poem.findViewById(R.id.iv_left));
        assertEquals("第" + n + "/" + n + "首", text(poem, R.id.tv_title));

        tap(poem.findViewById(R.id.iv_back));
        // Back finishes the poem screen with result code 17 rather than the default.
        assertEquals(17, shadowOf(poem).getResultCode());
        assertTrue(poem.isFinishing());
    }

    // The poems' gate: past the free three the list and the poem's right step offer VIP.
    @Test
    public void poemsPastTheFreeThreeOfferVip() {
        Activity list = openCard(0);
        RecyclerView rows = loaded(list);
        // Index 3 is the first poem past the free three, so tapping it starts nothing and shows
        // the VIP dialog instead.
        tap(item(rows, 3).findViewById(R.id.cardView_function));
        assertNull(shadowOf(list).getNextStartedActivity());
        tapDialogButton("立即购买VIP");
        // The dialog's buy button leads to SetActivity.
        assertEquals(SetActivity.class.getName(), AppTestSupport.nextIntent(list).getComponent().getClassName());

        // A left step between free poems is not gated. Index 3 is reached by stepping right from
        // the last free poem; a further step is refused.
        tap(item(rows, 2).findViewById(R.id.cardView_function));
        // Poem index 2 is the last free one, so it opens normally.
        EekdgPeotryActivity poem = (EekdgPeotryActivity) AppTestSupport.next(list);
        int n = rows.getAdapter().getItemCount();
        // The latest dialog is still the one dismissed above, so its not showing proves that this
        // left step raised no new dialog.
        tap(poem.findViewById(R.id.iv_left));
        assertEquals("第2/" + n + "首", text(poem, R.id.tv_title));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The right steps go from 2 to 3 to 4, so index 3 is reached by stepping even though the
        // list refuses it. The third step stays on 4 and raises the dialog.
        tap(poem.findViewById(R.id.iv_right));
        tap(poem.findViewById(R.id.iv_right));
        assertEquals("第4/" + n + "首", text(poem, R.id.tv_title));
        tap(poem.findViewById(R.id.iv_right));
        assertEquals("第4/" + n + "首", text(poem, R.id.tv_title));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // A member opens any poem from the list.
        PrefsUtil.putInt(list, "VIP_LEFT_DAYS", 30);
        tap(item(rows, 3).findViewById(R.id.cardView_function));
        assertEquals(3, AppTestSupport.nextIntent(list).getIntExtra("TYPE", -1));
    }

    // The character list; one character with picture, frames, pinyin, radical, strokes,
    // words and sound; steps with wrap; the same gate.
    @Test
    public void characterListOpensACharacterWithItsDetails() {
        Activity list = openCard(4);
        assertEquals("学认字", text(list, R.id.tv));
        RecyclerView rows = loaded(list);
        List<CharacterItem> items = HanziDao.getInstance(list).getAll();
        int n = items.size();
        assertEquals(n, rows.getAdapter().getItemCount());
        // Row index 1 shows the number "2、" plus a picture and a character image.
        View row = item(rows, 1);
        assertEquals("2、", text(row, R.id.tv));
        assertNotNull(((ImageView) row.findViewById(R.id.iv_des)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_character)).getDrawable());

        tap(row.findViewById(R.id.cardView_function));
        EekdgCharacterActivity zi = (EekdgCharacterActivity) AppTestSupport.next(list);
        assertEquals(n, zi.getIntent().getIntExtra("COUNTS", -1));
        CharacterItem c = items.get(1);
        assertEquals("第2/" + n + "个", text(zi, R.id.tv_title));
        assertNotNull(((ImageView) zi.findViewById(R.id.iv_des)).getDrawable());
        // iv_character holds a running frame animation whose frame count equals the item's donghua
        // value.
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) zi.findViewById(R.id.iv_character)).getDrawable();
        assertEquals(c.getDonghua(), frames.getNumberOfFrames());
        assertTrue(frames.isRunning());
        assertEquals(c.getPy(), text(zi, R.id.tv_py));
        assertEquals("部首: " + c.getBushou(), text(zi, R.id.tv_bushou));
        assertEquals("笔画: " + c.getBihua(), text(zi, R.id.tv_bihua));
        assertEquals("组词: " + c.getZuci(), text(zi, R.id.tv_zuci));
        assertTrue(new File(zi.getFilesDir(), c.getMp3() + ".mp3").exists());

        // Two left steps from character 2 go to 1 and then wrap to n, showing the last item's
        // pinyin.
        tap(zi.findViewById(R.id.iv_left));
        tap(zi.findViewById(R.id.iv_left));
        assertEquals("第" + n + "/" + n + "个", text(zi, R.id.tv_title));
        assertEquals(items.get(n - 1).getPy(), text(zi, R.id.tv_py));
        // The right step from n does not wrap to 1. It stays on n and shows the VIP dialog,
        // because the last item lies past the free ones.
        tap(zi.findViewById(R.id.iv_right));
        assertEquals("第" + n + "/" + n + "个", text(zi, R.id.tv_title));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The list stays gated at index 3 even while the character screen is still open on top of
        // it.
        tap(item(rows, 3).findViewById(R.id.cardView_function));
        assertNull(shadowOf(list).getNextStartedActivity());

        tap(zi.findViewById(R.id.iv_back));
        assertEquals(17, shadowOf(zi).getResultCode());
        assertTrue(zi.isFinishing());
    }

    // The three pinyin lists with their cell counts, each opening its own page.
    @Test
    public void pinyinListsOpenTheirPages() {
        String[] titles = {"韵母", "声母", "整体认读"};
        // Cell counts for 韵母, 声母 and 整体认读, in that order. Category c opens directory card c + 1
        // and the page class at pages[c].
        int[] counts = {24, 23, 16};
        Class<?>[] pages = {EekdgYunmuActivity.class, EekdgShengmuActivity.class, EekdgZhengtiyinActivity.class};
        for (int category = 0; category < 3; category++) {
            Activity list = openCard(1 + category);
            assertEquals(titles[category], text(list, R.id.tv));
            RecyclerView grid = list.findViewById(R.id.recyclerView);
            assertEquals(counts[category], grid.getAdapter().getItemCount());
            for (int i = 0; i < counts[category]; i++) {
                // Each pinyin cell has its picture set, checked for every position in the grid.
                assertNotNull(((ImageView) item(grid, i).findViewById(R.id.iv_des)).getDrawable());
            }
            // As in the other lists, row 3 is gated and raises the dialog without starting
            // anything.
            tap(item(grid, 3).findViewById(R.id.cardView_function));
            assertNull(shadowOf(list).getNextStartedActivity());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            tap(item(grid, 2).findViewById(R.id.cardView_function));
            Intent intent = AppTestSupport.nextIntent(list);
            assertEquals(pages[category].getName(), intent.getComponent().getClassName());
            // Row index 2, the last free one, opens its page with TYPE 2 and COUNTS equal to the
            // grid's size.
            assertEquals(2, intent.getIntExtra("TYPE", -1));
            assertEquals(counts[category], intent.getIntExtra("COUNTS", -1));
        }
    }

    // A yunmu page lights its seven pictures in turn as their seven clips play, then turns the page.
    @Test
    public void yunmuPagePlaysItsClipsInTurnAndAdvances() {
        // Opens 韵母 (card 1) at level 0, which is page 1 of 24.
        EekdgYunmuActivity page = (EekdgYunmuActivity) openPinyinPage(1, 0);
        assertEquals("第1/24个", text(page, R.id.tv_title));
        int[] tabs = {R.id.iv_des, R.id.iv_yunmu_1, R.id.iv_yunmu_2, R.id.iv_yunmu_3, R.id.iv_yunmu_4,
                R.id.iv_character, R.id.iv_desc};
        for (int tab : tabs) {
            assertNotNull(((ImageView) page.findViewById(tab)).getDrawable());
        }
        // After the first idle(500), each further idle(1000) moves the highlight one picture
        // forward. Pass i expects tab i lit and tab i + 1 (mod 7) still white, so in pass 6 it
        // checks that tab 0 is not yet relit.
        idle(500);
        Set<Object> clips = new HashSet<>();
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(ORANGE, background(page, tabs[i]));
            assertEquals(WHITE, background(page, tabs[(i + 1) % tabs.length]));
            // The MediaPlayer's data source is collected on each pass, and seven distinct sources
            // show that each picture plays its own clip.
            clips.add(shadowOf((MediaPlayer) ReflectionHelpers.getField(page, "mediaPlayer")).getDataSource());
            idle(1000);
        }
        assertEquals(tabs.length, clips.size());
        // After the seventh clip the page turns to 2/24 and the first picture is lit again.
        assertEquals("第2/24个", text(page, R.id.tv_title));
        assertEquals(ORANGE, background(page, R.id.iv_des));
        assertTrue(new File(page.getFilesDir(), "chinese_ym1_" + AdConfig.audioTrack6 + ".mp3").exists());
        // Two left steps from page 2 go to 1 and then wrap to 24.
        tap(page.findViewById(R.id.iv_left));
        tap(page.findViewById(R.id.iv_left));
        assertEquals("第24/24个", text(page, R.id.tv_title));
    }

    // A shengmu page plays letter, word and sound, then turns; past the free pages it stops
    // at the VIP dialog, and playing the last clip again there keeps it at the dialog.
    @Test
    public void shengmuPageAdvancesThenStopsAtTheVipDialog() {
        // Opens 声母 (card 2) at level 2, the last free page, which shows as 3/23.
        EekdgShengmuActivity page = (EekdgShengmuActivity) openPinyinPage(2, 2);
        assertEquals("第3/23个", text(page, R.id.tv_title));
        int[] tabs = {R.id.iv_des, R.id.iv_character, R.id.iv_desc};
        for (int tab : tabs) {
            assertEquals(tab == R.id.iv_des ? ORANGE : WHITE, background(page, tab));
            assertNotNull(((ImageView) page.findViewById(tab)).getDrawable());
        }
        // Letter, word and sound play in turn. After 1500 the word picture is lit, and after 2000
        // more the page has turned to 4/23.
        idle(1500);
        assertEquals(ORANGE, background(page, R.id.iv_character));
        idle(2000);
        assertEquals("第4/23个", text(page, R.id.tv_title));
        // Advancing past page 4 (index 3) is refused: after 3000 more the page has not changed and
        // the VIP dialog is showing.
        idle(3000);
        assertEquals("第4/23个", text(page, R.id.tv_title));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // Replaying after the dialog is dismissed ends the same way: the page stays on 4 and a new
        // dialog shows, since the dismissed one would not.
        tap(page.findViewById(R.id.ib_play));
        idle(1000);
        assertEquals("第4/23个", text(page, R.id.tv_title));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // A zhengtiyin page plays its one clip and turns; a left step from the first wraps.
    @Test
    public void zhengtiyinPagePlaysAndTurns() {
        // Opens 整体认读 (card 3) at level 0, which is page 1 of 16.
        EekdgZhengtiyinActivity page = (EekdgZhengtiyinActivity) openPinyinPage(3, 0);
        assertEquals("第1/16个", text(page, R.id.tv_title));
        assertNotNull(((ImageView) page.findViewById(R.id.iv_des)).getDrawable());
        // A single clip per page, so idle(1500) is enough to turn from 1 to 2. Two left steps then
        // go to 1 and wrap to 16.
        idle(1500);
        assertEquals("第2/16个", text(page, R.id.tv_title));
        tap(page.findViewById(R.id.iv_left));
        tap(page.findViewById(R.id.iv_left));
        assertEquals("第16/16个", text(page, R.id.tv_title));
    }

    /** The screen behind the directory card at {@code position}. */
    private static Activity openCard(int position) {
        // Each call opens a new directory, so tests never share one.
        EekdgGxDirectoryActivity dir = (EekdgGxDirectoryActivity) openDirectory();
        tap(item(dir.findViewById(R.id.recyclerView), position).findViewById(R.id.cardView_function));
        return AppTestSupport.next(dir);
    }

    /** The pinyin page at {@code level} of the list behind directory card {@code card}. */
    private static Activity openPinyinPage(int card, int level) {
        Activity list = openCard(card);
        // level is the row index in that list, so pages 0 to 2 open and page 3 meets the gate.
        tap(item(list.findViewById(R.id.recyclerView), level).findViewById(R.id.cardView_function));
        return AppTestSupport.next(list);
    }

    /** The list, once its loader thread has handed over the rows. */
    private static RecyclerView loaded(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Blocks until the adapter is set, since the poem and character lists fill their rows off
        // the main thread.
        AppTestSupport.idleUntil(() -> rows.getAdapter() != null);
        return rows;
    }

    /**
     * Taps the button whose text is label in the latest dialog and checks that the click closed
     * it. It fails if no dialog is showing or no view has that text.
     */
    private static void tapDialogButton(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View button = findText(dialog.getWindow().getDecorView(), label);
        assertNotNull(button);
        button.performClick();
        // Lets the dismissal that the click posted run before the dialog's state is checked.
        idle(10);
        assertFalse(dialog.isShowing());
    }

    /** One cell per character, with the pinyin syllables above (none over a line's last mark). */
    private static void assertRow(Activity poem, int rowId, int pinyinRowId, String chars, String pinyin, boolean line) {
        LinearLayout row = poem.findViewById(rowId);
        LinearLayout pyRow = poem.findViewById(pinyinRowId);
        // Spaces are removed, so the text row must hold exactly one cell per remaining character,
        // with a pinyin cell under each.
        String text = chars.replace(" ", "");
        assertEquals(text, cells(row));
        assertEquals(text.length(), pyRow.getChildCount());
        // The pinyin is split on single spaces after trimming. For a six-cell line with line true,
        // cells 0 to 4 are matched against syllables[0] to syllables[4] and cell 5 must be empty.
        // Too few syllables fails with an index error.
        String[] syllables = pinyin.trim().split(" ");
        for (int i = 0; i < text.length(); i++) {
            String expected = line && i == text.length() - 1 ? "" : syllables[i];
            assertEquals(expected, ((TextView) pyRow.getChildAt(i)).getText().toString());
        }
    }

    /**
     * Joins the text of every child in order. Every child must be a TextView.
     */
    private static String cells(LinearLayout row) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            sb.append(((TextView) row.getChildAt(i)).getText());
        }
        return sb.toString();
    }

    /**
     * The view's background must be a ColorDrawable, which holds for the lit and unlit rows and
     * pictures checked here.
     */
    private static int background(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }
}
