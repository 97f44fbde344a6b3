/*
 * Drives the English letter cards, the letter-match quiz, the ABC song, the English word grid and
 * the bedtime stories through Robolectric, each opened from the home screen through
 * AppTestSupport. Each test checks what is shown, which sound plays and where the VIP dialog
 * blocks a non-VIP user. Mid-test, writing VIP_LEFT_DAYS into PrefsUtil turns VIP on, so one test
 * can prove both the gate and the unlocked path. Looper time moves only through idleFor, in 16 ms
 * steps, and tap idles 500 ms after each click, so animations, delayed feedback and posted work
 * finish before the next assertion.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.app;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.assertVipDialogShown;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.findText;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openMoreItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterListActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterSongActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishWordActivity;
import com.torririx.earlyeducationkindergarden.activity.english.LetterMatchActivity;
import com.torririx.earlyeducationkindergarden.activity.story.BedtimeStoryActivity;
import com.torririx.earlyeducationkindergarden.activity.story.BedtimeStoryDetailActivity;
import com.torririx.earlyeducationkindergarden.besier.MusicPeriscopeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import util.PrefsUtil;

/**
 * English letters, letter match, ABC song, English words and bedtime stories,
 * each reached from the home screen, then the rules and error paths they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class EnglishStoryCraftJobsTest {

    // ---- letter cards ----

    @Test
    public void letterCardsShowEachLetterWithItsSoundAndStopAtTheEnds() {
        EnglishLetterListActivity ell = (EnglishLetterListActivity) openItem(AppTestSupport.startHome(), 2, 0);
        ViewPager pager = ell.findViewById(R.id.viewPager);
        // One page per letter, A to Z, and the first page plays its letter sound as soon as it is
        // shown.
        assertEquals(26, pager.getAdapter().getCount());
        assertPage(pager, "A", "a", "1");
        assertTrue(played(ell, R.raw.letter_a));

        // On the first page the back button does not move the pager; it only shows the first_pic
        // toast.
        tap(ell.findViewById(R.id.ib_last));
        assertEquals(string(R.string.first_pic), ShadowToast.getTextOfLatestToast());

        // Forgets the sounds played so far, so the next played() check can pass only on the sound
        // that the page change itself plays.
        shadowOf(soundPool(ell)).clearPlayed();
        tap(ell.findViewById(R.id.ib_next));
        assertEquals(1, pager.getCurrentItem());
        assertPage(pager, "B", "b", "2");
        assertTrue(played(ell, R.raw.letter_b));

        // The page change already recorded letter_b, so the log is cleared again to prove that
        // ib_play replays it.
        shadowOf(soundPool(ell)).clearPlayed();
        tap(ell.findViewById(R.id.ib_play));
        assertTrue(played(ell, R.raw.letter_b));
    }

    @Test
    public void letterCardsPastCShowTheVipDialogAndSnapBackUnlessVip() {
        EnglishLetterListActivity ell = (EnglishLetterListActivity) openItem(AppTestSupport.startHome(), 2, 0);
        ViewPager pager = ell.findViewById(R.id.viewPager);
        // Two taps reach index 2 (C) with no dialog; the third aims at index 3, so the dialog
        // opens and the pager stays at 2.
        tap(ell.findViewById(R.id.ib_next));
        tap(ell.findViewById(R.id.ib_next));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        tap(ell.findViewById(R.id.ib_next));
        assertVipDialogShown();
        assertEquals(2, pager.getCurrentItem());

        // With 30 days left in VIP_LEFT_DAYS, the gate lets every page through from here on.
        PrefsUtil.putInt(ell, "VIP_LEFT_DAYS", 30);
        // i runs from 2 to 24, which is 23 taps, moving the pager from index 2 to 25, the last
        // page (Z).
        for (int i = 2; i < 25; i++) {
            tap(ell.findViewById(R.id.ib_next));
        }
        assertPage(pager, "Z", "z", "26");
        assertTrue(played(ell, R.raw.letter_z));
        // On the last page, next only shows the last_pic toast and the pager stays at 25.
        tap(ell.findViewById(R.id.ib_next));
        assertEquals(string(R.string.last_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(25, pager.getCurrentItem());
    }

    // ---- letter match ----

    @Test
    public void letterMatchScoresTenQuestionsAndHandsTheCountToTheResult() {
        MainActivity main = AppTestSupport.startHome();
        // VIP is set before the quiz opens, so all ten questions are free.
        PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
        // With the choreographer paused, animation frames run only as idleFor advances the main
        // looper clock.
        ShadowChoreographer.setPaused(true);
        LetterMatchActivity lm = (LetterMatchActivity) openItem(main, 2, 1);
        TextView upper = lm.findViewById(R.id.tv_uppercase);
        TextView progress = lm.findViewById(R.id.tv_progress);
        ImageView feedback = lm.findViewById(R.id.iv_feedback);
        for (int q = 1; q <= 10; q++) {
            assertEquals(q + "/10", progress.getText().toString());
            // The answer is the lowercase of the shown capital, and exactly one of the four
            // options must carry it, or the pick below would be ambiguous.
            String answer = upper.getText().toString().toLowerCase();
            assertEquals(1, countText(lm, answer));
            // right on odd questions, wrong on even ones
            tap(optionCard(lm, q % 2 == 1 ? answer : firstOther(lm, answer)));
            assertEquals(View.VISIBLE, feedback.getVisibility());
            assertEquals(q % 2 == 1 ? R.drawable.game_feedback_correct : R.drawable.game_feedback_incorrect,
                    shadowOf(feedback.getDrawable()).getCreatedFromResId());
            // The praise or wrong-answer sound is checked on the SoundPool of app(), not through
            // the soundPool helper.
            assertTrue(shadowOf(app().getSoundPool()).wasResourcePlayed(q % 2 == 1 ? R.raw.nizhenbang : R.raw.nicuole));
            // 1200 ms, which is 75 frame steps, lets the feedback image hide before the next
            // question is checked.
            idleFor(1200);
            assertEquals(View.GONE, feedback.getVisibility());
        }
        // Five right answers out of ten, at 10 points each, give 50.
        assertEquals("50", ((TextView) lm.findViewById(R.id.tv_score)).getText().toString());
        // Finishing question 10 starts the result screen for a result, carrying the question count
        // and the right-answer count as extras.
        Intent result = shadowOf(lm).getNextStartedActivityForResult().intent;
        assertEquals(ExamResultDialogActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(10, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(5, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));

        // The result screen, built from that same intent, starts its text with the score.
        Activity shown = Robolectric.buildActivity(ExamResultDialogActivity.class, result).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.tv)).getText().toString().startsWith("50"));

        // replay on the result screen: the quiz starts again at 1/10 with 0 points
        shadowOf(lm).receiveResult(result, resultOf(result, R.id.ib_play), null);
        assertEquals("1/10", progress.getText().toString());
        assertEquals("0", ((TextView) lm.findViewById(R.id.tv_score)).getText().toString());
        assertTrue(lm.findViewById(R.id.card_option1).isEnabled());

        // exit on the result screen closes the quiz
        shadowOf(lm).receiveResult(result, resultOf(result, R.id.ib_back), null);
        assertTrue(lm.isFinishing());
    }

    @Test
    public void letterMatchGatesTheFourthQuestionForNonVip() {
        // No VIP here, so only questions 1 to 3 are open.
        LetterMatchActivity lm = (LetterMatchActivity) openItem(AppTestSupport.startHome(), 2, 1);
        for (int q = 0; q < 3; q++) {
            // Each of the three taps picks the right answer, and 3 times 10 points gives the 30
            // checked below.
            tap(optionCard(lm, ((TextView) lm.findViewById(R.id.tv_uppercase)).getText().toString().toLowerCase()));
            idleFor(1200);
        }
        assertEquals("4/10", ((TextView) lm.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("30", ((TextView) lm.findViewById(R.id.tv_score)).getText().toString());
        // Any card on question 4 hits the gate, and the quiz neither advances nor disables the
        // card.
        tap(lm.findViewById(R.id.card_option1));
        AlertDialog dialog = assertVipDialogShown();
        assertTrue(lm.findViewById(R.id.card_option1).isEnabled());
        assertEquals("4/10", ((TextView) lm.findViewById(R.id.tv_progress)).getText().toString());
        // Choosing to buy VIP closes the dialog and opens SetActivity.
        findButton(dialog, R.string.purchase_vip_now).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SetActivity.class.getName(), shadowOf(lm).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- ABC song ----

    @Test
    public void abcSongPlaysOnOpenTogglesAndFloatsNotes() {
        MainActivity main = AppTestSupport.startHome();
        // Every data source reports a length of 10000 ms and no preparation delay, so the song
        // ends after 10 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowChoreographer.setPaused(true);
        EnglishLetterSongActivity els = (EnglishLetterSongActivity) openItem(main, 2, 2);
        // Reads the activity's private player field by reflection, so renaming that field breaks
        // this test.
        MediaPlayer player = ReflectionHelpers.getField(els, "player");
        ImageView play = els.findViewById(R.id.ib_play);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        RecyclerView letters = els.findViewById(R.id.recyclerView);
        assertEquals(26, letters.getAdapter().getItemCount());

        MusicPeriscopeLayout periscope = els.findViewById(R.id.periscope);
        // Half a second of frames is enough for at least one note to be added.
        idleFor(500);
        assertTrue(periscope.getChildCount() > 0);

        // ib_play toggles: pausing shows the play icon and resuming shows the pause icon.
        tap(play);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
        tap(play);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // four notes in all, each gone once it has floated up; the song (10 s here) ends
        idleFor(10000);
        assertEquals(0, periscope.getChildCount());
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    // ---- English words ----

    @Test
    public void englishWordsShowMeaningAndPictureAndSpeakTheFreeOnes() {
        EnglishWordActivity words = (EnglishWordActivity) openItem(AppTestSupport.startHome(), 2, 3);
        GridView grid = words.findViewById(R.id.gv_words);
        // 20 words; positions 0 to 2 speak freely and position 3 needs VIP.
        assertEquals(20, grid.getAdapter().getCount());
        View first = grid.getChildAt(0);
        assertEquals("apple", ((TextView) first.findViewById(R.id.tv_word_english)).getText().toString());
        assertEquals("苹果", ((TextView) first.findViewById(R.id.tv_word_chinese)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.iv_word_picture)).getDrawable());

        // performItemClick takes (view, position, id); position 2 is orange, a free word.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(played(words, R.raw.word_orange));
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        // grape must not be spoken while the VIP dialog is up.
        assertFalse(played(words, R.raw.word_grape));
        AlertDialog dialog = assertVipDialogShown();
        // think_again only dismisses the dialog.
        findButton(dialog, R.string.think_again).performClick();
        assertFalse(dialog.isShowing());

        PrefsUtil.putInt(words, "VIP_LEFT_DAYS", 30);
        // The same click, now with VIP set, speaks grape.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertTrue(played(words, R.raw.word_grape));
    }

    // ---- bedtime stories ----

    @Test
    public void bedtimeStoriesListOpenNarrateAndWrap() {
        MainActivity main = AppTestSupport.startHome();
        BedtimeStoryActivity list = (BedtimeStoryActivity) openMoreItem(main, 8);
        ListView stories = list.findViewById(R.id.lv_stories);
        // 17 stories; row 0 shows the first title, a 1-based index and a thumbnail.
        assertEquals(17, stories.getAdapter().getCount());
        View row = stories.getChildAt(0);
        assertEquals("月亮晚安", ((TextView) row.findViewById(R.id.tv_story_title)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_story_index)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_story_thumb)).getDrawable());

        stories.performItemClick(row, 0, 0);
        BedtimeStoryDetailActivity detail = (BedtimeStoryDetailActivity) AppTestSupport.next(list);
        assertEquals("月亮晚安", ((TextView) detail.findViewById(R.id.tv_story_title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_story_content)).getText().length() > 20);
        TextView page = detail.findViewById(R.id.tv_page_indicator);
        assertEquals("1/17", page.getText().toString());
        // Before narrating, the detail screen writes the story's audio into the app's files dir
        // under that file name.
        assertTrue(new File(detail.getFilesDir(), "01_moon_goodnight.mp3").exists());
        // 100 ms means 7 frame steps, that is 112 ms, enough for the posted player start-up to
        // run.
        idleFor(100);
        // mediaPlayer is a private field of the detail activity, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(detail, "mediaPlayer");
        assertTrue(player.isPlaying());

        // Prev on story 1 wraps to story 17 and writes that story's audio file too.
        tap(detail.findViewById(R.id.card_prev));
        assertEquals("17/17", page.getText().toString());
        assertTrue(new File(detail.getFilesDir(), "17_singing_cloud.mp3").exists());
        // Next wraps from 17 to 1, then moves from 1 to 2.
        tap(detail.findViewById(R.id.card_next));
        tap(detail.findViewById(R.id.card_next));
        assertEquals("2/17", page.getText().toString());
    }

    @Test
    public void bedtimeStoriesPastTheThirdNeedVip() {
        MainActivity main = AppTestSupport.startHome();
        BedtimeStoryActivity list = (BedtimeStoryActivity) openMoreItem(main, 8);
        ListView stories = list.findViewById(R.id.lv_stories);
        // Position 3 is the fourth story, the first one behind the VIP gate.
        stories.performItemClick(stories.getChildAt(3), 3, 3);
        assertVipDialogShown();
        // The gate stops the detail screen from starting at all.
        assertNull(shadowOf(list).getNextStartedActivity());

        PrefsUtil.putInt(list, "VIP_LEFT_DAYS", 30);
        stories.performItemClick(stories.getChildAt(3), 3, 3);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The extra holds the 0-based position, and the detail screen shows it 1-based, so 3
        // becomes 4/17.
        assertEquals(3, intent.getIntExtra("extra_story_index", -1));
        BedtimeStoryDetailActivity detail = Robolectric.buildActivity(BedtimeStoryDetailActivity.class, intent).setup().get();
        assertEquals("4/17", ((TextView) detail.findViewById(R.id.tv_page_indicator)).getText().toString());
    }

    // ---- helpers ----

    /** A tap, then the press animation and what follows it (ClickGuard). */
    static void tap(View view) {
        // performClick returns true only when a click listener handled the tap, so a view without
        // a listener fails here.
        assertTrue(view.performClick());
        idleFor(500);
    }

    /** Looper time in frame-sized steps, so animations get their frames. */
    static void idleFor(long ms) {
        // Steps of 16 ms until ms is reached or passed: 1200 gives 75 steps, 500 gives 32 steps
        // (512 ms) and 100 gives 7 steps (112 ms).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static View findButton(Dialog dialog, int textId) {
        // Searches the dialog's whole decor view for a view showing the string with that resource
        // id.
        return findText(dialog.getWindow().getDecorView(), string(textId));
    }

    static void assertPage(ViewPager pager, String upper, String lower, String index) {
        // the page laid out in the current item's slot (the smooth scroll itself runs on draw)
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Picks the page whose left edge sits at currentItem times the pager width, so item 1
            // at a width of 1080 starts at 1080; if several match, the last one wins.
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                page = child;
            }
        }
        assertNotNull(page);
        assertEquals(upper, ((TextView) page.findViewById(R.id.tv_1)).getText().toString());
        assertEquals(lower, ((TextView) page.findViewById(R.id.tvLowwercase)).getText().toString());
        assertEquals(index, ((TextView) page.findViewById(R.id.tv_2)).getText().toString());
        ViewGroup count = page.findViewById(R.id.ll_root);
        // Child 2 of ll_root holds the fixed total that follows the index.
        assertEquals("/26 ]", ((TextView) count.getChildAt(2)).getText().toString());
    }

    static SoundPool soundPool(Activity activity) {
        // Reads two private fields by reflection, the activity's soundPlayer and then its
        // soundPool; renaming either one breaks every sound check.
        Object soundPlayer = ReflectionHelpers.getField(activity, "soundPlayer");
        return ReflectionHelpers.getField(soundPlayer, "soundPool");
    }

    static boolean played(Activity activity, int rawId) {
        return shadowOf(soundPool(activity)).wasResourcePlayed(rawId);
    }

    /**
     * Parallel arrays: the text at index i sits on the card at index i, which optionCard relies
     * on.
     */
    static final int[] OPTION_TEXTS = {R.id.tv_option1, R.id.tv_option2, R.id.tv_option3, R.id.tv_option4};
    static final int[] OPTION_CARDS = {R.id.card_option1, R.id.card_option2, R.id.card_option3, R.id.card_option4};

    /**
     * Counts the options whose text equals text exactly; a result of 1 means the answer is unique
     * among the four.
     */
    static int countText(Activity lm, String text) {
        int n = 0;
        for (int id : OPTION_TEXTS) {
            if (text.equals(((TextView) lm.findViewById(id)).getText().toString())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the card whose text equals text, checking options 1 to 4 in order, and fails the
     * test if none matches.
     */
    static View optionCard(Activity lm, String text) {
        for (int i = 0; i < 4; i++) {
            if (text.equals(((TextView) lm.findViewById(OPTION_TEXTS[i])).getText().toString())) {
                return lm.findViewById(OPTION_CARDS[i]);
            }
        }
        throw new AssertionError("no option " + text);
    }

    /**
     * Returns the first option text, in order 1 to 4, that differs from answer, used as a sure
     * wrong pick; it fails only if all four equal the answer.
     */
    static String firstOther(Activity lm, String answer) {
        for (int id : OPTION_TEXTS) {
            String t = ((TextView) lm.findViewById(id)).getText().toString();
            if (!t.equals(answer)) {
                return t;
            }
        }
        throw new AssertionError();
    }

    /** Opens the result screen LM started and taps one of its buttons; returns the result it sets. */
    static int resultOf(Intent resultIntent, int buttonId) {
        Activity result = Robolectric.buildActivity(ExamResultDialogActivity.class, resultIntent).setup().get();
        tap(result.findViewById(buttonId));
        // The button must finish the screen, so the code read below is the final result.
        assertTrue(result.isFinishing());
        return shadowOf(result).getResultCode();
    }
}
