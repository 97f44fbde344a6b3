/*
 * Robolectric tests with native graphics for the garden section, home item 5: the level choosers
 * of its four sets, the odd-one-out game and spot the differences. Level progress, points and free
 * hints live in int preferences; put writes them before a screen opens and get reads what a screen
 * stored. Helpers reach grid cells through adapter positions, compare cell bitmaps pixel for pixel
 * to find the odd picture, and read difference rectangles from asset text files. A LabelView is
 * rendered into a bitmap to test for a red frame at scaled picture coordinates, and touches are
 * sent at those coordinates.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.item;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.string;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static com.torririx.earlyeducationkindergarden.MathGardenJobsTest.answerResult;
import static com.torririx.earlyeducationkindergarden.MathGardenJobsTest.vip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.activity.LuckyDrawDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.garden.FindDifferentActivity;
import com.torririx.earlyeducationkindergarden.activity.garden.FindDifferentLevelActivity;
import com.torririx.earlyeducationkindergarden.activity.garden.SpotTheDifferencesActivity;
import com.torririx.earlyeducationkindergarden.customerview.LabelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import util.PrefsUtil;

/**
 * The garden level chooser, odd one out and spot the differences, reached from
 * the home screen's 幼儿园 card. Real graphics, so pictures and marks can be told apart by pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MathGardenJobsGardenTest {

    // ---- level chooser ----

    @Test
    public void levelChooserUnlocksFromTheStoredIndexRefusesLockedLevelsAndOpensOne() {
        // A stored index of 1 unlocks levels 0 and 1, so the labels read "1" and "2" and the third
        // is blank. Unlocked cards share one background drawable, and a locked card has another.
        put("IDIOM_GUESS_LEVEL_INDEX", 1);
        put("SCORE", 12);
        Activity chooser = openItem(AppTestSupport.startHome(), 5, 0);
        assertTrue(chooser instanceof FindDifferentLevelActivity);
        assertEquals("12", text(chooser, R.id.tv_score));
        RecyclerView grid = chooser.findViewById(R.id.recyclerView);
        assertEquals(30, grid.getAdapter().getItemCount());
        assertEquals("1", label(grid, 0));
        assertEquals("2", label(grid, 1));
        assertEquals("", label(grid, 2));
        assertSame(card(grid, 0).getBackground(), card(grid, 1).getBackground());
        assertNotSame(card(grid, 1).getBackground(), card(grid, 2).getBackground());

        // Tapping a locked level only shows the unlock_last_level toast and starts nothing.
        tap(card(grid, 2));
        assertEquals(string(R.string.unlock_last_level), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(chooser).getNextStartedActivity());

        // Level index 1 of this set opens FindDifferentActivity with GRADE_INDEX 1 and TYPE 1.
        tap(card(grid, 1));
        Intent game = AppTestSupport.nextIntent(chooser);
        assertEquals(FindDifferentActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("GRADE_INDEX", -1));
        assertEquals(1, game.getIntExtra("TYPE", -1));
        // a level passed there shows here on return
        put("IDIOM_GUESS_LEVEL_INDEX", 2);
        // Delivering a result code of 16 after the index is raised to 2 makes the chooser relabel
        // the third card "3". Code 16 is also the one the odd-one-out game is seen to finish with.
        shadowOf(chooser).receiveResult(game, 16, null);
        idle(100);
        assertEquals("3", label(grid, 2));
    }

    @Test
    public void eachOfTheFourSetsHasItsLevelCountProgressKeyAndGame() {
        MainActivity home = AppTestSupport.startHome();
        // For each set, its progress key and its level count share the same position. A stored
        // index of 3 labels level 3 "4" and leaves level 4 blank.
        String[] keys = {"IDIOM_GUESS_LEVEL_INDEX", "FIND_DIFFERENT3_INDEX", "CLASSIFY_LEVEL_INDEX", "FIND_DIFFERENT2_INDEX"};
        int[] counts = {30, 40, 24, 24};
        for (int set = 0; set < 4; set++) {
            put(keys[set], 3);
            Activity chooser = openItem(home, 5, set);
            RecyclerView grid = chooser.findViewById(R.id.recyclerView);
            assertEquals(counts[set], grid.getAdapter().getItemCount());
            assertEquals("4", label(grid, 3));
            assertEquals("", label(grid, 4));
            tap(card(grid, 3));
            Intent game = AppTestSupport.nextIntent(chooser);
            // Sets 0 and 1 open FindDifferentActivity with TYPE 1 or 4. Sets 2 and 3 open
            // SpotTheDifferencesActivity with LEVEL 3 and GRADE_INDEX 2 or 0.
            if (set < 2) {
                assertEquals(FindDifferentActivity.class.getName(), game.getComponent().getClassName());
                assertEquals(3, game.getIntExtra("GRADE_INDEX", -1));
                assertEquals(set == 0 ? 1 : 4, game.getIntExtra("TYPE", -1));
            } else {
                assertEquals(SpotTheDifferencesActivity.class.getName(), game.getComponent().getClassName());
                assertEquals(3, game.getIntExtra("LEVEL", -1));
                assertEquals(set == 2 ? 2 : 0, game.getIntExtra("GRADE_INDEX", -1));
            }
            put(keys[set], 0);
            chooser.finish();
        }
    }

    // ---- odd one out ----

    @Test
    public void oddOneOutTakesTheOddPictureStoresTheNextLevelAndOpensIt() {
        // With no stored index, only level 1 is open. The first picture is kept so the next level
        // can be shown to load different pictures.
        Activity chooser = openItem(AppTestSupport.startHome(), 5, 0);
        tap(card(chooser.findViewById(R.id.recyclerView), 0));
        Activity game = AppTestSupport.next(chooser);
        assertTrue(game instanceof FindDifferentActivity);
        RecyclerView grid = game.findViewById(R.id.recyclerView);
        assertEquals(4, grid.getChildCount());
        Bitmap levelOnePicture = picture(grid, 0);

        // (odd + 1) % 4 always names another cell; an odd cell of 3 gives 0. A wrong tap starts
        // nothing and leaves the stored index at 0.
        tap(cell(grid, (oddCell(grid) + 1) % 4));
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(0, get("IDIOM_GUESS_LEVEL_INDEX"));

        // The odd cell opens the result screen and stores index 1 before the player answers it.
        tap(cell(grid, oddCell(grid)));
        Intent result = AppTestSupport.nextIntent(game);
        assertEquals(1, get("IDIOM_GUESS_LEVEL_INDEX"));
        // Choosing play on the result loads the next level in the same activity, so the first
        // cell's picture changes, and the next right tap stores 2.
        answerResult(game, result, R.id.ib_play);
        assertFalse(picture(grid, 0).sameAs(levelOnePicture));
        tap(cell(grid, oddCell(grid)));
        result = AppTestSupport.nextIntent(game);
        assertEquals(2, get("IDIOM_GUESS_LEVEL_INDEX"));

        // Choosing back finishes the game with result code 16, which the chooser handles by
        // refreshing its labels.
        answerResult(game, result, R.id.ib_back);
        assertTrue(game.isFinishing());
        assertEquals(16, shadowOf(game).getResultCode());
    }

    @Test
    public void onTheLastOddOneOutLevelTheShownOddPictureStaysTheRightOne() {
        // Index 39 is the last of this set's 40 levels.
        put("FIND_DIFFERENT3_INDEX", 39);
        Activity chooser = openItem(AppTestSupport.startHome(), 5, 1);
        tap(card(chooser.findViewById(R.id.recyclerView), 39));
        Activity game = AppTestSupport.next(chooser);
        RecyclerView grid = game.findViewById(R.id.recyclerView);
        // Across five right taps, each adds exactly one through_level toast and starts nothing.
        // oddCell must find a single odd picture every time, which proves the shown odd picture
        // stays right.
        for (int round = 1; round <= 5; round++) {
            int toasts = ShadowToast.shownToastCount();
            tap(cell(grid, oddCell(grid)));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(string(R.string.through_level), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(game).getNextStartedActivity());
        }
        assertEquals(39, get("FIND_DIFFERENT3_INDEX"));
    }

    // ---- spot the differences ----

    @Test
    public void spotTheDifferencesMarksEachFoundOneOnBothPicturesAndUnlocksTheNextLevel() throws IOException {
        Activity spot = openSpot();
        assertEquals("第1关", text(spot, R.id.tv_index));
        // Each line of the level's asset is one difference, and the hint text states how many
        // there are.
        List<int[]> diffs = differences("data/katong/c0101.txt");
        assertEquals("找出" + diffs.size() + string(R.string.find_different2), text(spot, R.id.tv));
        LabelView left = spot.findViewById(R.id.line1), right = spot.findViewById(R.id.line2);
        float scale = scale(spot);

        // A touch near the far corner of the 400 by 300 picture must mark no difference on either
        // side.
        touch(left, 395 * scale, 295 * scale);
        for (int[] d : diffs) {
            assertFalse(marked(left, d, scale) || marked(right, d, scale));
        }
        for (int i = 0; i < diffs.size(); i++) {
            int[] d = diffs.get(i);
            // Nothing starts before the last difference is found, so the result screen only
            // follows the final find.
            assertNull(shadowOf(spot).getNextStartedActivity());
            // Touches alternate between the two pictures at each rectangle's centre. With x 100, y
            // 50, width 40, height 20 and scale 2, the touch lands at (240, 120). Each find must
            // mark both pictures.
            touch(i % 2 == 0 ? left : right, (d[0] + d[2] / 2f) * scale, (d[1] + d[3] / 2f) * scale);
            assertTrue(marked(left, d, scale) && marked(right, d, scale));
        }
        Intent result = AppTestSupport.nextIntent(spot);
        // The result intent carries -1 as its question count, and finding all differences stores
        // index 1.
        assertEquals(-1, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(1, get("FIND_DIFFERENT2_INDEX"));

        // Play moves to level 2, whose own asset sets the new count, and the marks from level 1
        // are cleared.
        answerResult(spot, result, R.id.ib_play);
        assertEquals("第2关", text(spot, R.id.tv_index));
        assertEquals("找出" + differences("data/katong/c0102.txt").size() + string(R.string.find_different2), text(spot, R.id.tv));
        assertFalse(marked(left, diffs.get(0), scale));
        answerResult(spot, result, R.id.ib_back);
        assertTrue(spot.isFinishing());
        assertEquals(16, shadowOf(spot).getResultCode());
    }

    @Test
    public void hintsCostFivePointsThenUseTheSixFreeOnesThenOfferVip() throws IOException {
        // With 7 points, the first hint costs 5, leaving 2 both on screen and stored, and marks
        // the first difference.
        put("SCORE", 7);
        Activity spot = openSpot();
        assertEquals("7", text(spot, R.id.tv_score));
        List<int[]> diffs = differences("data/katong/c0101.txt");
        LabelView left = spot.findViewById(R.id.line1);
        float scale = scale(spot);

        tap(spot.findViewById(R.id.ib_set));
        assertEquals("2", text(spot, R.id.tv_score));
        assertEquals(2, get("SCORE"));
        assertTrue(marked(left, diffs.get(0), scale));

        // With 2 points, the next hint draws on the free count instead, leaving 5 stored, and
        // marks the second difference.
        tap(spot.findViewById(R.id.ib_set));
        assertEquals(5, get("USE_COUNT_STR"));
        assertTrue(marked(left, diffs.get(1), scale));

        // With no points to spare and no free hints left, the hint button opens a new dialog and
        // marks nothing.
        put("USE_COUNT_STR", 0);
        // The latest dialog is held so a new one can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(spot.findViewById(R.id.ib_set));
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(marked(left, diffs.get(2), scale));
    }

    @Test
    public void theLuckyDrawOffersVipOrADrawWhoseWonPointsShow() {
        Activity spot = openSpot();
        // Without VIP, the draw button offers a dialog whose neutral button, labelled "抽奖积分",
        // starts LuckyDrawDialogActivity.
        tap(spot.findViewById(R.id.ib_music_switch));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("抽奖积分", offer.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        tap(offer.getButton(DialogInterface.BUTTON_NEUTRAL));
        Intent draw = AppTestSupport.nextIntent(spot);
        assertEquals(LuckyDrawDialogActivity.class.getName(), draw.getComponent().getClassName());
        put("SCORE", 25);
        // A result code of 33 after storing 25 points makes the screen show the new score.
        shadowOf(spot).receiveResult(draw, 33, null);
        idle(100);
        assertEquals("25", text(spot, R.id.tv_score));

        tap(spot.findViewById(R.id.ib_music_switch));
        offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the same offer opens SetActivity.
        tap(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(SetActivity.class.getName(), AppTestSupport.nextIntent(spot).getComponent().getClassName());
    }

    @Test
    public void vipPlayersHave999PointsFreeHintsAndNoDraw() throws IOException {
        vip();
        put("SCORE", 3);
        Activity spot = openSpot();
        // With VIP, the screen shows 999 whatever is stored, and a hint keeps 999 stored while
        // still marking the difference.
        assertEquals("999", text(spot, R.id.tv_score));
        tap(spot.findViewById(R.id.ib_set));
        assertEquals(999, get("SCORE"));
        assertTrue(marked(spot.findViewById(R.id.line1), differences("data/katong/c0101.txt").get(0), scale(spot)));
        Dialog before = ShadowDialog.getLatestDialog();
        // For VIP, the draw button only shows a toast, and no new dialog appears.
        tap(spot.findViewById(R.id.ib_music_switch));
        assertEquals("VIP会员有积分赠送，无需抽奖！", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    /** Home: 幼儿园, 卡通找茬, level 1. */
    static Activity openSpot() {
        // Set 3 of the garden chooser opens spot the differences, and card 0 is its first level.
        Activity chooser = openItem(AppTestSupport.startHome(), 5, 3);
        tap(card(chooser.findViewById(R.id.recyclerView), 0));
        Activity spot = AppTestSupport.next(chooser);
        assertTrue(spot instanceof SpotTheDifferencesActivity);
        return spot;
    }

    static View card(RecyclerView grid, int level) {
        // The tappable card inside the grid item at that level's position, as found by the item
        // helper.
        return item(grid, level).findViewById(R.id.cardView_function);
    }

    static String label(RecyclerView grid, int level) {
        // The level label on a card, which is blank while the level is locked.
        return ((TextView) card(grid, level).findViewById(R.id.tv)).getText().toString();
    }

    static View cell(RecyclerView grid, int position) {
        // Uses the bound view holder at that position, so the cell must already be laid out;
        // otherwise the holder is null and this throws.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView_function);
    }

    static Bitmap picture(RecyclerView grid, int position) {
        // Throws ClassCastException if the cell's background is not a BitmapDrawable.
        return ((BitmapDrawable) cell(grid, position).getBackground()).getBitmap();
    }

    /** The one cell whose picture differs from the other three. */
    static int oddCell(RecyclerView grid) {
        // Each cell's own picture counts as one match. In a layout of A, A, B, A, only cell 2 has
        // a count of 1. Without such a cell, the test fails.
        for (int i = 0; i < 4; i++) {
            int same = 0;
            for (int j = 0; j < 4; j++) {
                if (picture(grid, i).sameAs(picture(grid, j))) same++;
            }
            if (same == 1) return i;
        }
        throw new AssertionError("no odd picture");
    }

    static List<int[]> differences(String asset) throws IOException {
        List<int[]> list = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets().open(asset)));
        for (String line; (line = in.readLine()) != null; ) {
            // Each line holds four space-separated numbers: x, y, width and height in picture
            // pixels. A missing or non-numeric field throws.
            String[] f = line.split(" ");
            list.add(new int[]{Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3])});
        }
        return list;
    }

    /** The pictures' scale: shown width over the 400 px of the picture file. */
    static float scale(Activity spot) {
        // A 400 px wide picture shown at 800 px gives a scale of 2.0.
        return ((ImageView) spot.findViewById(R.id.iv1)).getDrawable().getIntrinsicWidth() / 400f;
    }

    static void touch(View label, float x, float y) {
        // Only ACTION_DOWN is sent, which is enough to make the label react. The event is
        // recycled, then 100 ms of looper time let its effects run.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        label.dispatchTouchEvent(down);
        down.recycle();
        idle(100);
    }

    /** Whether the label view draws a red frame on the left edge of the difference. */
    static boolean marked(LabelView label, int[] d, float scale) {
        // The bitmap is the scaled 400 by 300 picture plus 10 px in each direction. The test pixel
        // sits on the rectangle's left edge at its vertical middle: for x 100, y 50, height 20 and
        // scale 2, that is (200, 120). It must be exactly Color.RED.
        Bitmap shown = Bitmap.createBitmap(Math.round(400 * scale) + 10, Math.round(300 * scale) + 10, Bitmap.Config.ARGB_8888);
        label.draw(new Canvas(shown));
        return shown.getPixel((int) (d[0] * scale), (int) ((d[1] + d[3] / 2f) * scale)) == Color.RED;
    }

    static void put(String key, int value) {
        // Uses the application context, so values can be written before any activity exists.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), key, value);
    }

    static int get(String key) {
        return PrefsUtil.getInt(RuntimeEnvironment.getApplication(), key);
    }
}
