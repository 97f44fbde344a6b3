/*
 * Drives the math subject's quizzes and the word-card screens under Robolectric from the home
 * screen. Each question is answered by reading the numbers and operator off the screen and tapping
 * the button that shows, or avoids, the right value. Sounds are counted on shadowed SoundPools:
 * the app's shared pool for quiz feedback, and the card screen's own pool reached by reflection.
 * Quiz totals go to ExamResultDialogActivity, and answerResult feeds the dialog's choice back so
 * replay and exit can be checked. Tests that need more than the free questions or pages call vip
 * before startHome, and the static helpers are shared with the garden test class.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.app;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.card;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.findText;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.string;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.chinese.ChineseWordActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CalculationActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CountActivity;
import com.torririx.earlyeducationkindergarden.activity.math.NumberCompareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.Set;

import util.PrefsUtil;

/**
 * The arithmetic quiz, counting apples, comparing numbers and the word cards,
 * each reached from the home screen's subject card and its FunctionSelectDialog item.
 * The garden games are in MathGardenJobsGardenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MathGardenJobsTest {

    /**
     * The four signs as tv_operator shows them: fullwidth plus and minus, then the times and
     * division signs. answer maps them in this order to +, -, * and /, and every comparison uses
     * the trimmed text.
     */
    static final String[] OPERATORS = {"\uff0b", "\uff0d", "\u00d7", "\u00f7"};

    // ---- arithmetic ----

    @Test
    public void arithmeticAsksTenSumsCountsTheRightOnesAndReplaysOrExits() {
        // VIP is set before startHome; without it the fourth answer brings up the VIP offer (see
        // the non-VIP test) and the ten-question run could not finish.
        vip();
        // Subject card 0 with dialog item 3 opens the quiz titled 加法, which uses only the first
        // operator.
        Activity calc = openItem(AppTestSupport.startHome(), 0, 3);
        assertTrue(calc instanceof CalculationActivity);
        assertEquals("加法", text(calc, R.id.tv_title));
        assertEquals("0/10", text(calc, R.id.tv_progress));
        ProgressBar bar = calc.findViewById(R.id.progressBar);
        for (int q = 1; q <= 10; q++) {
            assertEquals(OPERATORS[0], text(calc, R.id.tv_operator).trim());
            int answer = answer(calc);
            // seven right answers, three wrong ones
            Button chosen = q <= 7 ? choice(calc, answer) : wrongChoice(calc, answer);
            tap(chosen);
            // Checks run only after idling 1200 ms, by which time the app has handled the answer
            // and moved to the next question.
            idle(1200);
            assertEquals(Math.min(q, 7), played(R.raw.nizhenbang));
            assertEquals(Math.max(0, q - 7), played(R.raw.nicuole));
            assertEquals(q + "/10", text(calc, R.id.tv_progress));
            // The bar rises by 20 per answered question: after q = 3 it reads 60, and after all
            // ten it reads 200.
            assertEquals(q * 20, bar.getProgress());
        }
        // After the tenth answer the quiz starts the result dialog with its totals, 10 asked and 7
        // right.
        Intent result = AppTestSupport.nextIntent(calc);
        assertEquals(ExamResultDialogActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(10, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(7, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));

        // Replay keeps the quiz open and resets it to 0/10 with an empty bar; exit afterwards
        // finishes it.
        answerResult(calc, result, R.id.ib_play);
        assertFalse(calc.isFinishing());
        assertEquals("0/10", text(calc, R.id.tv_progress));
        assertEquals(0, bar.getProgress());
        answerResult(calc, result, R.id.ib_back);
        assertTrue(calc.isFinishing());
    }

    @Test
    public void eachOperatorItemAsksItsOwnKindOfQuestionWithExactlyOneRightChoice() {
        vip();
        MainActivity home = AppTestSupport.startHome();
        // Titles of dialog items 3 to 7 in order; titles[item - 3] pairs each item with its own,
        // and item 7 mixes all four operators.
        String[] titles = {"加法", "减法", "乘法", "除法", "加减乘除"};
        for (int item = 3; item <= 7; item++) {
            Activity calc = openItem(home, 0, item);
            assertEquals(titles[item - 3], text(calc, R.id.tv_title));
            Set<String> seen = new HashSet<>();
            for (int q = 0; q < 10; q++) {
                String op = text(calc, R.id.tv_operator).trim();
                seen.add(op);
                int left = num(calc, R.id.tv_num1), right = num(calc, R.id.tv_num2);
                // Range rules per operator: the left number is 0 to 49; a subtraction never goes
                // below zero; a multiplier is a single digit; a division has a non-zero divisor
                // with no remainder, so answer's integer division is exact.
                assertTrue(left >= 0 && left < 50);
                if (op.equals(OPERATORS[0])) assertTrue(right >= 0 && right < 50);
                if (op.equals(OPERATORS[1])) assertTrue(right >= 0 && right <= left);
                if (op.equals(OPERATORS[2])) assertTrue(right >= 0 && right <= 9);
                if (op.equals(OPERATORS[3])) assertTrue(right >= 1 && left % right == 0);
                int answer = answer(calc);
                Set<Object> tags = new HashSet<>();
                for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn_enter}) {
                    Button b = calc.findViewById(id);
                    // Each choice button carries its value as its tag and shows the same text.
                    // Four distinct tags with the answer among them mean exactly one button is
                    // right.
                    assertEquals(b.getTag().toString(), b.getText().toString());
                    tags.add(b.getTag());
                }
                assertEquals(4, tags.size());
                assertTrue(tags.contains(answer));
                tap(choice(calc, answer));
                idle(1200);
            }
            // Items 3 to 6 may only ever show their own sign, while the mixed item must show at
            // least two different signs over its ten questions.
            if (item < 7) {
                assertEquals(Set.of(OPERATORS[item - 3]), seen);
            } else {
                assertTrue(seen.size() > 1);
            }
            // Every question here was answered right, so each result reports 10.
            assertEquals(10, AppTestSupport.nextIntent(calc).getIntExtra("RIGHT_ANSWER_COUNT", 0));
        }
    }

    @Test
    public void withoutVipTheFourthAnswerOfArithmeticAndCompareShowsTheVipOffer() {
        MainActivity home = AppTestSupport.startHome();
        // Item 4 is the subtraction quiz and item 2 is number comparing. With no vip call, both
        // reach the free limit after three answers.
        for (int item : new int[]{4, 2}) {
            Activity game = openItem(home, 0, item);
            for (int q = 0; q < 3; q++) {
                answerRight(game);
                idle(1200);
            }
            // The latest dialog is kept so the offer can be told apart from any dialog shown
            // earlier.
            Dialog before = ShadowDialog.getLatestDialog();
            answerRight(game);
            idle(1200);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertTrue(offer != before && offer.isShowing());
            // Choosing to think again only closes the offer; no screen is started.
            tap(findText(offer.getWindow().getDecorView(), string(R.string.think_again)));
            assertFalse(offer.isShowing());
            assertNull(shadowOf(game).getNextStartedActivity());

            // The next answer brings the offer up again, and this time buying opens SetActivity.
            answerRight(game);
            offer = ShadowDialog.getLatestDialog();
            tap(findText(offer.getWindow().getDecorView(), string(R.string.purchase_vip_now)));
            assertFalse(offer.isShowing());
            assertEquals(SetActivity.class.getName(), AppTestSupport.nextIntent(game).getComponent().getClassName());
            // Progress is still 3/10, so answers that bring up the offer are not counted.
            if (game instanceof CalculationActivity) {
                assertEquals("3/10", text(game, R.id.tv_progress));
            }
        }
    }

    // ---- counting apples ----

    @Test
    public void countingApplesAsksTenCountsWithoutVipAndShowsTheResult() {
        Activity count = openItem(AppTestSupport.startHome(), 0, 1);
        assertTrue(count instanceof CountActivity);
        RecyclerView grid = count.findViewById(R.id.recyclerView);
        for (int q = 1; q <= 10; q++) {
            // The grid always holds 32 cells, and only cells with an apple have a background.
            // Counting backgrounds therefore gives the right answer, which lies between 1 and 20.
            assertEquals(32, grid.getChildCount());
            int apples = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).getBackground() != null) apples++;
            }
            assertTrue(apples >= 1 && apples <= 20);
            Set<Integer> options = new HashSet<>();
            for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4}) {
                options.add(Integer.parseInt(((Button) count.findViewById(id)).getText().toString()));
            }
            // The four options step from the answer toward 1 when it is above 3, and upward
            // otherwise. For example, 5 apples give 5, 4, 3, 2; 4 give 4, 3, 2, 1; 2 give 2, 3, 4,
            // 5. No option is ever below 1.
            int step = apples > 3 ? -1 : 1;
            assertEquals(Set.of(apples, apples + step, apples + 2 * step, apples + 3 * step), options);
            // Eight right answers and two wrong ones, so the result reports 8. This quiz runs all
            // ten questions without VIP.
            tap(q <= 8 ? choice(count, apples) : wrongChoice(count, apples));
            idle(1200);
        }
        Intent result = AppTestSupport.nextIntent(count);
        assertEquals(10, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(8, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));
        answerResult(count, result, R.id.ib_play);
        assertFalse(count.isFinishing());
        answerResult(count, result, R.id.ib_back);
        assertTrue(count.isFinishing());
    }

    // ---- comparing numbers ----

    @Test
    public void compareNumbersAsksTenPairsAndShowsTheResult() {
        vip();
        Activity compare = openItem(AppTestSupport.startHome(), 0, 2);
        assertTrue(compare instanceof NumberCompareActivity);
        for (int q = 1; q <= 10; q++) {
            int a = num(compare, R.id.tv_num1), b = num(compare, R.id.tv_num2);
            assertTrue(a >= 1 && a <= 10 && b >= 1 && b <= 10);
            // btn1 means the left number is greater, btn2 equal and btn3 smaller. The wrong pick
            // is btn3 when the left is greater and btn1 otherwise, so it never coincides with the
            // right one, even when the numbers are equal.
            int right = a > b ? R.id.btn1 : a == b ? R.id.btn2 : R.id.btn3;
            int wrong = a > b ? R.id.btn3 : R.id.btn1;
            // The first six answers are right and the last four wrong, which the result reports as
            // 6.
            tap(compare.findViewById(q <= 6 ? right : wrong));
            idle(1200);
        }
        Intent result = AppTestSupport.nextIntent(compare);
        assertEquals(10, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(6, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));
        answerResult(compare, result, R.id.ib_play);
        assertFalse(compare.isFinishing());
        answerResult(compare, result, R.id.ib_back);
        assertTrue(compare.isFinishing());
    }

    // ---- word cards ----

    @Test
    public void wordCardsShowAPictureAndSoundPerPageAndOnlyThreeFreePages() {
        // Card 1, item 0 opens a 24-page set that works without VIP, up to the free limit checked
        // below.
        Activity cards = openItem(AppTestSupport.startHome(), 1, 0);
        assertTrue(cards instanceof ChineseWordActivity);
        ViewPager pager = cards.findViewById(R.id.viewpager);
        assertEquals(24, pager.getAdapter().getCount());
        assertEquals("[ 1/24 ]", text(cards, R.id.tv_index));
        assertNotNull(picture(pager, 0));
        ShadowSoundPool sounds = shadowOf(wordSounds(cards));
        // The first page's sound plays only after the pool reports it loaded, not as soon as the
        // screen opens.
        assertFalse(sounds.wasResourcePlayed(R.raw.a));
        sounds.notifyResourceLoaded(R.raw.a, true);
        idle(100);
        assertTrue(sounds.wasResourcePlayed(R.raw.a));

        // On the first page the left arrow only shows the first_pic toast, and the pager stays on
        // page 0.
        tap(cards.findViewById(R.id.iv_left));
        assertEquals(string(R.string.first_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        tap(cards.findViewById(R.id.iv_right));
        assertEquals("[ 2/24 ]", text(cards, R.id.tv_index));
        // Moving to page 2 plays its sound immediately, and reporting that sound loaded does not
        // replay the first page's sound.
        assertTrue(sounds.wasResourcePlayed(R.raw.o));
        sounds.notifyResourceLoaded(R.raw.o, true);
        idle(100);
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.a).size());
        assertNotNull(picture(pager, 1));
        // The play button and a tap on the page itself each replay the current sound, taking the
        // count from 1 to 2 and then to 3.
        tap(cards.findViewById(R.id.iv_play));
        assertEquals(2, sounds.getResourcePlaybacks(R.raw.o).size());
        tap(findPage(pager, 1));
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.o).size());

        tap(cards.findViewById(R.id.iv_right));
        assertEquals("[ 3/24 ]", text(cards, R.id.tv_index));
        Dialog before = ShadowDialog.getLatestDialog();
        // The fourth page is past the free three, so the tap shows a dialog instead. The pager
        // stays on index 2 and the sound ve is not played.
        tap(cards.findViewById(R.id.iv_right));
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("[ 3/24 ]", text(cards, R.id.tv_index));
        assertFalse(sounds.wasResourcePlayed(R.raw.ve));
    }

    @Test
    public void eachWordCardSetHasItsPagesPicturesAndSoundsToTheLast() {
        vip();
        MainActivity home = AppTestSupport.startHome();
        // subject card, dialog item (-1: the card opens the cards itself), pages, first and last sound
        int[][] sets = {
                {1, 0, 24, R.raw.a, R.raw.ong}, {1, 1, 23, R.raw.b, R.raw.w}, {1, 2, 16, R.raw.zhi, R.raw.ying},
                {1, 3, 108, R.raw.hanzi_1, R.raw.hanzi_108}, {0, 0, 20, R.raw.number_1, R.raw.number_20},
                {4, -1, 10, R.raw.shape_1, R.raw.shape_10}};
        // Each row holds the subject card, the dialog item, the page count, and the first and last
        // sounds. For example, {4, -1, 10, ...} taps card 4, which opens its ten cards directly.
        for (int[] set : sets) {
            Activity cards = set[1] < 0 ? openCard(home, set[0]) : openItem(home, set[0], set[1]);
            assertTrue(cards instanceof ChineseWordActivity);
            int pages = set[2];
            ViewPager pager = cards.findViewById(R.id.viewpager);
            assertEquals(pages, pager.getAdapter().getCount());
            assertEquals("[ 1/" + pages + " ]", text(cards, R.id.tv_index));
            assertNotNull(picture(pager, 0));
            ShadowSoundPool sounds = shadowOf(wordSounds(cards));
            // The first sound plays only once its load is reported, the same as on the free path.
            sounds.notifyResourceLoaded(set[3], true);
            idle(100);
            assertTrue(sounds.wasResourcePlayed(set[3]));

            // Jumping straight to the last page plays its sound and builds its page, which picture
            // can find because the pager then holds it as a child.
            pager.setCurrentItem(pages - 1);
            idle(500);
            assertEquals("[ " + pages + "/" + pages + " ]", text(cards, R.id.tv_index));
            assertTrue(sounds.wasResourcePlayed(set[4]));
            assertNotNull(picture(pager, pages - 1));
            // The right arrow on the last page only shows the last_pic toast and leaves the pager
            // on the last index.
            tap(cards.findViewById(R.id.iv_right));
            assertEquals(string(R.string.last_pic), ShadowToast.getTextOfLatestToast());
            assertEquals(pages - 1, pager.getCurrentItem());
            cards.finish();
        }
    }

    // ---- the way there and helpers (also used by MathGardenJobsGardenTest) ----

    /** Home: a subject card that opens its screen itself. */
    static Activity openCard(MainActivity home, int card) {
        // Taps the subject card and returns the activity it started, with no picker dialog in
        // between.
        tap(card(home, card));
        return AppTestSupport.next(home);
    }

    /** Opens the result dialog the game started, taps one of its buttons and hands its answer back. */
    static void answerResult(Activity game, Intent result, int button) {
        // The dialog is built from the game's own result intent, so it shows the game's totals.
        Activity dialog = Robolectric.buildActivity(ExamResultDialogActivity.class, result).setup().get();
        tap(dialog.findViewById(button));
        assertTrue(dialog.isFinishing());
        // A dialog built on its own reaches the game only through receiveResult, which passes its
        // result code and intent to the game's onActivityResult. Idling afterwards lets the game
        // carry out replay or exit.
        shadowOf(game).receiveResult(result, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle(300);
    }

    static void vip() {
        // Thirty days left of VIP in the preferences lifts the free limits for any screen started
        // afterwards.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "VIP_LEFT_DAYS", 30);
    }

    /**
     * Rebuilds the expected value from the screen. Any sign other than plus, minus or times is
     * treated as division, which is exact for the questions the quizzes produce.
     */
    static int answer(Activity calc) {
        int left = num(calc, R.id.tv_num1), right = num(calc, R.id.tv_num2);
        String op = text(calc, R.id.tv_operator).trim();
        if (op.equals(OPERATORS[0])) return left + right;
        if (op.equals(OPERATORS[1])) return left - right;
        if (op.equals(OPERATORS[2])) return left * right;
        return left / right;
    }

    /**
     * Calculation quizzes are answered by value; any other game is treated as number comparing and
     * answered with btn1, btn2 or btn3 by the greater-equal-smaller rule.
     */
    static void answerRight(Activity game) {
        if (game instanceof CalculationActivity) {
            tap(choice(game, answer(game)));
        } else {
            int a = num(game, R.id.tv_num1), b = num(game, R.id.tv_num2);
            tap(game.findViewById(a > b ? R.id.btn1 : a == b ? R.id.btn2 : R.id.btn3));
        }
    }

    /** The answer button showing the value. */
    static Button choice(Activity game, int value) {
        // btn4 exists in the counting quiz and btn_enter in the arithmetic one. An id missing from
        // the screen gives null, which the instanceof check skips.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn_enter}) {
            View v = game.findViewById(id);
            if (v instanceof Button && ((Button) v).getText().toString().equals(String.valueOf(value))) {
                return (Button) v;
            }
        }
        // Failing here means no button showed the value, which means the expected answer was not
        // offered.
        throw new AssertionError("no button shows " + value);
    }

    static Button wrongChoice(Activity game, int value) {
        // Returns the first button whose text differs from the value; it fails only if every
        // button shows the value.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn_enter}) {
            View v = game.findViewById(id);
            if (v instanceof Button && !((Button) v).getText().toString().equals(String.valueOf(value))) {
                return (Button) v;
            }
        }
        throw new AssertionError();
    }

    /** The page view of a word-card position (its id is the position). */
    static View findPage(ViewPager pager, int position) {
        // Only pages the pager currently holds as children are found, so callers look up the
        // current page or one next to it.
        return pager.findViewById(position);
    }

    static Object picture(ViewPager pager, int position) {
        ImageView iv = findPage(pager, position).findViewById(R.id.iv);
        // Gives null unless the page's image is a BitmapDrawable, so assertNotNull checks that a
        // picture was actually set.
        return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
    }

    /** How often the app's shared sound pool played a raw sound. */
    static int played(int rawId) {
        // Counts every playback of the raw id on the app-wide pool since the test began, so the
        // quiz counts above add up over its questions.
        SoundPool pool = app().getSoundPool();
        return shadowOf(pool).getResourcePlaybacks(rawId).size();
    }

    /** The word cards' own sound pool (SoundPlayer, keyed by raw id). */
    static SoundPool wordSounds(Activity cards) {
        // Reads the private fields player and soundPool by name; renaming either field breaks
        // every test that counts card sounds.
        Object player = ReflectionHelpers.getField(cards, "player");
        return ReflectionHelpers.getField(player, "soundPool");
    }

    static int num(Activity a, int id) {
        // Surrounding spaces are trimmed; text that is not a number throws NumberFormatException
        // and fails the test.
        return Integer.parseInt(text(a, id).trim());
    }
}
