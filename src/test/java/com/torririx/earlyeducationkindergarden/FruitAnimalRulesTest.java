/*
 * Robolectric tests that drive the fruit, vegetable, colour and animal screens from the home
 * screen and check their VIP gates, page wrapping, audio clips and quiz answer limits. Each test
 * starts the home activity, writes "VIP_LEFT_DAYS" to 0 or 30 through PrefsUtil, then opens a
 * screen with the shared helpers from AppTestSupport and FruitAnimalJobsTest. Where a change is
 * written while a screen is already open, the assertions that follow rely on the screen reading
 * the stored days at each tap or swipe. Every gate dialog is closed through the local dismiss,
 * which also runs the main looper briefly so the screen settles before the next assertion.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.assertVipDialogShown;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.findText;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openMoreItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.string;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.ANIMAL_OPTIONS;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.NAME_BUTTONS;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.PICTURE_CARDS;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.animalOption;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.answer;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.assertCard;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.assertSpoke;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.assertSpokeClip;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.listen;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.litDot;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.openMoreItem;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.page;
import static com.torririx.earlyeducationkindergarden.FruitAnimalJobsTest.playRound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import util.PrefsUtil;

/**
 * The rules the fruit, vegetable, colour and animal jobs rest on (the VIP gates, wrap
 * and ends, the cached clips, the quiz locks and counts).
 */
@RunWith(RobolectricTestRunner.class)
public class FruitAnimalRulesTest {

    /** Fruit, vegetable and colour cards: without VIP, page 0 back and any page past the third open the dialog; with VIP, both ends wrap. */
    @Test
    public void cardScreensGatePastTheThirdPageAndWrapForVip() {
        MainActivity main = AppTestSupport.startHome();
        // Each pair is a position in the more menu and that screen's page count, so the expected
        // indicator for fruits ends in "/20" and for the other two in "/12".
        int[][] screens = {{0, 20}, {3, 12}, {6, 12}};
        for (int[] screen : screens) {
            int n = screen[1];
            // Resets VIP to zero on every pass, because the previous pass ended with 30 days
            // stored.
            PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 0);
            Activity cards = openMoreItem(main, screen[0]);
            ViewPager pager = cards.findViewById(R.id.viewpager_fruits);
            // Without VIP, "previous" on the first page opens the dialog instead of wrapping, so
            // the pager stays at index 0 and the indicator reads "1/n".
            tap(cards.findViewById(R.id.card_prev));
            dismiss(assertVipDialogShown());
            assertEquals(0, pager.getCurrentItem());
            assertEquals("1/" + n, text(cards, R.id.tv_page_indicator));

            // A jump to index 7 is pulled back to index 2, the third page, so the indicator reads
            // "3/" plus the count.
            pager.setCurrentItem(7); // a swipe far ahead
            idle();
            dismiss(assertVipDialogShown());
            assertEquals(2, pager.getCurrentItem());
            assertEquals("3/" + n, text(cards, R.id.tv_page_indicator));

            // The days are written while the screen is open, and the next tap still wraps. For
            // fruits, "previous" from index 0 lands on index 19 showing "20/20", and "next" from
            // there returns to "1/20".
            PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
            pager.setCurrentItem(0);
            idle();
            tap(cards.findViewById(R.id.card_prev));
            idle();
            assertEquals(n - 1, pager.getCurrentItem());
            assertEquals(n + "/" + n, text(cards, R.id.tv_page_indicator));
            tap(cards.findViewById(R.id.card_next));
            idle();
            assertEquals("1/" + n, text(cards, R.id.tv_page_indicator));
            // Finishing the screen here means the next pass opens a fresh activity with its pager
            // at page 0.
            cards.finish();
        }
    }

    /**
     * With no VIP days stored, the first "previous" tap opens the dialog. "Think again" only
     * closes it and queues no activity, while "purchase" closes it and starts SetActivity without
     * finishing the card screen.
     */
    @Test
    public void vipDialogThinkAgainOnlyClosesAndPurchaseOpensSettings() {
        Activity cards = openMoreItem(0);
        tap(cards.findViewById(R.id.card_prev));
        AlertDialog dialog = assertVipDialogShown();
        tap(findText(dialog.getWindow().getDecorView(), string(R.string.think_again)));
        assertFalse(dialog.isShowing());
        // A null next started activity means no intent was queued by the dismissal.
        assertEquals(null, shadowOf(cards).getNextStartedActivity());

        tap(cards.findViewById(R.id.card_prev));
        dialog = assertVipDialogShown();
        tap(findText(dialog.getWindow().getDecorView(), string(R.string.purchase_vip_now)));
        assertFalse(dialog.isShowing());
        assertEquals(SetActivity.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
        assertFalse(cards.isFinishing());
    }

    /**
     * White is the tenth colour card, at index 9 ("10/12"). VIP is stored first so the jump to
     * that page is not pulled back to the third page.
     */
    @Test
    public void whiteSwatchGetsAGreyCard() {
        MainActivity main = AppTestSupport.startHome();
        PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
        Activity colours = openMoreItem(main, 6);
        ViewPager pager = colours.findViewById(R.id.viewpager_fruits);
        pager.setCurrentItem(9);
        idle();
        assertCard(colours, pager, "10/12", "白色", "White");
        // The page view is found by its Chinese name, and its swatch is checked through the
        // CardView background's default colour, which must be #F1F1F1 rather than pure white.
        assertEquals(Color.parseColor("#F1F1F1"), ((CardView) page(pager, R.id.tv_fruit_name_cn, "白色").findViewById(R.id.card_color_container))
                .getCardBackgroundColor().getDefaultColor());
    }

    /** The colour screen and the fruit screens each speak their own "orange", whichever ran first. */
    @Test
    public void colourAndFruitOrangeAreCachedApart() {
        MainActivity main = AppTestSupport.startHome();
        // listen() is called before any screen opens so that every clip the two screens play is
        // recorded.
        listen();
        // The colour screen runs first, so the fruit check afterwards proves the fruit screen does
        // not reuse the colour clip already loaded for the same word.
        Activity colours = openMoreItem(main, 6);
        tap(colours.findViewById(R.id.card_next));
        assertEquals("2/12", text(colours, R.id.tv_page_indicator));
        assertSpokeClip("audio/color/orange.bce");
        colours.finish();

        Activity fruits = openMoreItem(main, 0);
        tap(fruits.findViewById(R.id.card_next));
        tap(fruits.findViewById(R.id.card_next));
        assertEquals("3/20", text(fruits, R.id.tv_page_indicator));
        assertSpokeClip("images/fruits/audio/orange.bce");
    }

    /** The four fruit and vegetable quizzes: three answers free per opening, the fourth opens the dialog unscored; VIP answers on. */
    @Test
    public void quizzesAllowThreeFreeAnswersPerOpening() {
        MainActivity main = AppTestSupport.startHome();
        // Each pair is a more-menu position and an option kind: 0 takes the name buttons, 1 takes
        // the picture cards.
        int[][] quizzes = {{1, 0}, {2, 1}, {4, 0}, {5, 1}};
        for (int[] q : quizzes) {
            int[] options = q[1] == 0 ? NAME_BUTTONS : PICTURE_CARDS;
            PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 0);
            Activity quiz = openMoreItem(main, q[0]);
            for (int i = 0; i < 3; i++) {
                answer(quiz, quiz.findViewById(options[i]));
                idle();
            }
            // The fourth choice uses a plain tap, because it is expected to be refused. The dialog
            // opens and the result image stays GONE, meaning no score was shown.
            tap(quiz.findViewById(options[3]));
            dismiss(assertVipDialogShown());
            assertEquals(View.GONE, quiz.findViewById(R.id.iv_result).getVisibility());

            // Building the same activity class from the same intent stands for a fresh opening.
            // Its first answer goes through, so the three-answer allowance is counted per opening,
            // not shared.
            Activity again = Robolectric.buildActivity(quiz.getClass(), quiz.getIntent()).setup().get();
            answer(again, again.findViewById(options[0]));
            idle();

            // Once VIP is stored, the original quiz, whose three free answers are used up, accepts
            // an answer again.
            PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
            answer(quiz, quiz.findViewById(options[0]));
            idle();
            quiz.finish();
            again.finish();
        }
    }

    @Test
    public void animalPagesKeepTheirDotThroughTheGateAndStopAtTheEnds() {
        MainActivity main = AppTestSupport.startHome();
        Activity farm = openItem(main, 3, 0);
        ViewPager pager = farm.findViewById(R.id.viewpager);
        LinearLayout dots = farm.findViewById(R.id.pointgroup);
        // Animal pages stop at their ends instead of wrapping. "Previous" on the first page only
        // shows the first_pic toast.
        tap(farm.findViewById(R.id.card_prev));
        assertEquals(string(R.string.first_pic), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        tap(farm.findViewById(R.id.card_next));
        tap(farm.findViewById(R.id.card_next));
        assertEquals(2, litDot(dots));
        // Without VIP, the third "next" tap opens the dialog and leaves the indicator at "3/10".
        tap(farm.findViewById(R.id.card_next));
        dismiss(assertVipDialogShown());
        assertEquals("3/10", text(farm, R.id.tv_page_indicator));

        // A swipe past the gate is pulled back to index 2, and the lit dot follows, staying at 2.
        pager.setCurrentItem(3); // a swipe to the fourth page
        idle();
        dismiss(assertVipDialogShown());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, litDot(dots));

        PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
        // VIP is stored before opening the sea screen so that all six of its pages can be reached.
        Activity sea = openItem(main, 3, 2);
        // The loop runs for i from 1 to 5, giving five taps that move from page 1 to page 6.
        for (int i = 1; i < 6; i++) {
            tap(sea.findViewById(R.id.card_next));
        }
        assertEquals("6/6", text(sea, R.id.tv_page_indicator));
        assertEquals(5, litDot(sea.findViewById(R.id.pointgroup)));
        // A seventh page does not exist, so "next" shows the last_pic toast and the indicator
        // stays "6/6".
        tap(sea.findViewById(R.id.card_next));
        assertEquals(string(R.string.last_pic), ShadowToast.getTextOfLatestToast());
        assertEquals("6/6", text(sea, R.id.tv_page_indicator));
    }

    /** A second tap during the feedback is ignored, so a round of right answers scores 10 of 10, not more. */
    @Test
    public void animalGuessingScoresEachQuestionOnce() {
        MainActivity main = AppTestSupport.startHome();
        PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
        Activity quiz = openItem(main, 3, 3);
        View first = animalOption(quiz, true);
        answer(quiz, first);
        // performClick returns true because a listener is attached, yet after idling the progress
        // reads only "1/10", so the second tap during the feedback was dropped.
        assertTrue(first.performClick()); // again, during the fade
        idle();
        assertEquals("1/10", text(quiz, R.id.tv_progress));

        // The counts of 10 questions and 10 right answers show the earlier double tap added no
        // extra point.
        Intent result = playRound(quiz, 10);
        assertEquals(10, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(10, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));
    }

    @Test
    public void animalGuessingAllowsThreeFreeAnswersAndReplaysThePrompt() {
        MainActivity main = AppTestSupport.startHome();
        listen();
        Activity quiz = openItem(main, 3, 3);
        for (int i = 0; i < 3; i++) {
            answer(quiz, quiz.findViewById(ANIMAL_OPTIONS[i]));
            // Each answer is followed by one second of looper time so its feedback ends before the
            // next choice.
            idle(1000);
        }
        assertEquals("3/10", text(quiz, R.id.tv_progress));
        // The fourth answer without VIP opens the dialog. The result image stays hidden, and the
        // progress is still "3/10" even after another second.
        tap(quiz.findViewById(ANIMAL_OPTIONS[0]));
        dismiss(assertVipDialogShown());
        assertEquals(View.GONE, quiz.findViewById(R.id.iv_result).getVisibility());
        idle(1000);
        assertEquals("3/10", text(quiz, R.id.tv_progress));

        // The replay button plays the prompt clip again, and the back button finishes the quiz.
        tap(quiz.findViewById(R.id.ib_replay));
        assertSpoke("qingwennayigeshi.mp3");
        tap(quiz.findViewById(R.id.iv_back));
        assertTrue(quiz.isFinishing());
    }

    /**
     * Closes a gate dialog and then runs 100 ms of queued main-looper work, so later assertions
     * see the screen after the dismissal has been handled.
     */
    static void dismiss(AlertDialog dialog) {
        dialog.dismiss();
        idle(100);
    }
}
