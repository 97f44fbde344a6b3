/*
 * Exercises the home screen's function pickers, the More screen, the customer-service page with
 * its music switch, the complaint page and the exam result dialog under Robolectric. Most checks
 * tap a view and read the intent the screen starts. setUp prepares the host before each test;
 * startHome opens MainActivity and openPicker opens a subject card's picker. Music checks read the
 * app's background stream id and the song playbacks recorded after loaded reports the song ready.
 * PICKERS gives each card's expected title, item names and target screens, which the picker test
 * reads in triples.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.app;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openPicker;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static com.torririx.earlyeducationkindergarden.ShellJobsTest.back;
import static com.torririx.earlyeducationkindergarden.ShellJobsTest.loaded;
import static com.torririx.earlyeducationkindergarden.ShellJobsTest.songPlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.suke.widget.SwitchButton;
import com.torririx.earlyeducationkindergarden.activity.ComplainActivity;
import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.MoreActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.SplashActivity1;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalsActivity;
import com.torririx.earlyeducationkindergarden.activity.chinese.ChineseWordActivity;
import com.torririx.earlyeducationkindergarden.activity.color.ColorRecognitionActivity;
import com.torririx.earlyeducationkindergarden.activity.craft.CraftColoringActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterListActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishLetterSongActivity;
import com.torririx.earlyeducationkindergarden.activity.english.EnglishWordActivity;
import com.torririx.earlyeducationkindergarden.activity.english.LetterMatchActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.CommonFruitActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.FruitGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.FruitRecognitionQuizActivity;
import com.torririx.earlyeducationkindergarden.activity.garden.FindDifferentLevelActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CalculationActivity;
import com.torririx.earlyeducationkindergarden.activity.math.CountActivity;
import com.torririx.earlyeducationkindergarden.activity.math.NumberCompareActivity;
import com.torririx.earlyeducationkindergarden.activity.story.BedtimeStoryActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.CommonVegetableActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.VegetableGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.VegetableRecognitionQuizActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import config.AdConfig;
import util.PrefsUtil;

/**
 * The function picker, More, customer service and music, the complaint page and the result
 * dialog, with More's stream id, playSound and the quizzes' exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsPart2Test {

    /**
     * The data uri the customer page's first row is expected to open.
     */
    static final String QQ_CHAT = "mqqwpa://im/chat?chat_type=wpa&uin=10000";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same prepared host.
        AppTestSupport.setUpHost();
    }

    // ---- function picker ----

    /** Card, title, item names, then per item: the screen and its int extra ("" = none). */
    static final Object[][] PICKERS = {
            {0, "数学乐园", "认数字 数苹果 比大小 加法 减法 乘法 除法 加减乘除",
                    ChineseWordActivity.class, "GRADE_INDEX", 4, CountActivity.class, "", 0,
                    NumberCompareActivity.class, "", 0, CalculationActivity.class, "OPERATOR", 0,
                    CalculationActivity.class, "OPERATOR", 1, CalculationActivity.class, "OPERATOR", 2,
                    CalculationActivity.class, "OPERATOR", 3, CalculationActivity.class, "OPERATOR", -1},
            {1, "语文天地", "韵母 声母 整体音 汉字",
                    ChineseWordActivity.class, "GRADE_INDEX", 0, ChineseWordActivity.class, "GRADE_INDEX", 1,
                    ChineseWordActivity.class, "GRADE_INDEX", 2, ChineseWordActivity.class, "GRADE_INDEX", 3},
            {2, "英语世界", "英文字母 字母配对 字母歌 英语单词",
                    EnglishLetterListActivity.class, "", 0, LetterMatchActivity.class, "", 0,
                    EnglishLetterSongActivity.class, "", 0, EnglishWordActivity.class, "", 0},
            {3, "动物王国", "家禽家畜 猛禽 海洋生物 动物猜猜",
                    AnimalsActivity.class, "OPERATOR", 0, AnimalsActivity.class, "OPERATOR", 1,
                    AnimalsActivity.class, "OPERATOR", 2, AnimalGuessingActivity.class, "", 0},
            {5, "幼儿园", "找找乐1 找找乐2 儿童时光 卡通找茬",
                    FindDifferentLevelActivity.class, "GRADE_INDEX", 0, FindDifferentLevelActivity.class, "GRADE_INDEX", 1,
                    FindDifferentLevelActivity.class, "GRADE_INDEX", 2, FindDifferentLevelActivity.class, "GRADE_INDEX", 3},
    };

    /**
     * In a PICKERS row, item i's screen sits at index 3 + 3i, followed by its extra key and value.
     * For example, math item 2 reads index 9 (NumberCompareActivity) with an empty key, so no
     * extra is checked.
     */
    @Test
    public void eachPickerItemOpensItsScreenThenThePickerCloses() {
        MainActivity main = AppTestSupport.startHome();
        for (Object[] picker : PICKERS) {
            List<String> names = Arrays.asList(((String) picker[2]).split(" "));
            for (int item = 0; item < names.size(); item++) {
                // The picker is reopened for every item because tapping an item closes it.
                Dialog dialog = openPicker(main, (int) picker[0]);
                assertEquals(picker[1], ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
                RecyclerView items = dialog.findViewById(R.id.rv_functions);
                assertEquals(names.size(), items.getAdapter().getItemCount());
                // Scrolling first makes sure the item is bound; findViewHolderForAdapterPosition
                // returns null for positions that are not laid out.
                items.scrollToPosition(item);
                idle(100);
                RecyclerView.ViewHolder holder = items.findViewHolderForAdapterPosition(item);
                assertEquals(names.get(item), ((TextView) holder.itemView.findViewById(R.id.tv_function_name)).getText().toString());

                tap(holder.itemView.findViewById(R.id.cv_function_item));
                idle(300);

                Intent started = AppTestSupport.nextIntent(main);
                int at = 3 + item * 3;
                assertEquals(names.get(item), ((Class<?>) picker[at]).getName(), started.getComponent().getClassName());
                // An empty key skips the extra check. The default -9 makes a missing extra fail
                // instead of passing as 0.
                if (!"".equals(picker[at + 1])) {
                    assertEquals(names.get(item), picker[at + 2], started.getIntExtra((String) picker[at + 1], -9));
                }
                // The three animal item screens also carry GRADE_INDEX 3.
                if (picker[at] == AnimalsActivity.class) {
                    assertEquals(3, started.getIntExtra("GRADE_INDEX", -9));
                }
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void thePickerClosesByItsButtonItsBackdropAndBack() {
        MainActivity main = AppTestSupport.startHome();

        Dialog dialog = openPicker(main, 2);
        tap(dialog.findViewById(R.id.ib_close_dialog));
        assertFalse(dialog.isShowing());
        dialog = openPicker(main, 2);
        tap(dialog.findViewById(R.id.rl_background));
        assertFalse(dialog.isShowing());
        dialog = openPicker(main, 2);
        // Only the backdrop around the card closes the picker; a tap on the container itself
        // leaves it open.
        tap(dialog.findViewById(R.id.cv_dialog_container));
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        idle(300);
        assertFalse(dialog.isShowing());
        // None of the three ways of closing starts a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- More ----

    @Test
    public void moreCardsOpenTheirNineScreens() {
        List<Class<?>> screens = Arrays.asList(CommonFruitActivity.class, FruitRecognitionQuizActivity.class,
                FruitGuessingActivity.class, CommonVegetableActivity.class, VegetableRecognitionQuizActivity.class,
                VegetableGuessingActivity.class, ColorRecognitionActivity.class, CraftColoringActivity.class,
                BedtimeStoryActivity.class);
        MainActivity main = AppTestSupport.startHome();
        tap(main.findViewById(R.id.ll_more));
        Activity more = AppTestSupport.next(main);
        RecyclerView cards = more.findViewById(R.id.recyclerView);
        // Nine cards, whose order must match the screens list because card i is checked against
        // screens.get(i).
        assertEquals(9, cards.getAdapter().getItemCount());

        for (int i = 0; i < 9; i++) {
            cards.scrollToPosition(i);
            idle(100);
            tap(cards.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ll_function));
            assertEquals(screens.get(i).getName(), AppTestSupport.nextIntent(more).getComponent().getClassName());
        }
        tap(more.findViewById(R.id.iv_back));
        assertTrue(more.isFinishing());
    }

    // ---- customer service and music ----

    @Test
    public void customerRowsOpenQqSettingsAndTheComplaintPage() {
        Activity customer = openCustomer(AppTestSupport.startHome());

        // QQ chat, VIP settings and the complaint page; the two rows tapped next must start
        // nothing.
        tap(customer.findViewById(R.id.rl_yszc));
        assertEquals(Uri.parse(QQ_CHAT), AppTestSupport.nextIntent(customer).getData());
        tap(customer.findViewById(R.id.rl_vip));
        assertEquals(SetActivity.class.getName(), AppTestSupport.nextIntent(customer).getComponent().getClassName());
        tap(customer.findViewById(R.id.rl_user_info_share_sdks));
        assertEquals(ComplainActivity.class.getName(), AppTestSupport.nextIntent(customer).getComponent().getClassName());
        tap(customer.findViewById(R.id.rl_yhxy));
        tap(customer.findViewById(R.id.rl_user_info_list));
        assertNull(shadowOf(customer).getNextStartedActivity());
        tap(customer.findViewById(R.id.iv_back));
        assertTrue(customer.isFinishing());
    }

    @Test
    public void withoutQqBothContactPagesSaySo() {
        Activity customer = openCustomer(AppTestSupport.startHome());
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // installed activity handles. Both pages catch this case and show the no_qq toast instead.
        shadowOf(app()).checkActivities(true);

        tap(customer.findViewById(R.id.rl_yszc));
        assertEquals(app().getString(R.string.no_qq), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts ensures the next check sees only the complaint page's toast.
        ShadowToast.reset();
        Activity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
        tap(complain.findViewById(R.id.rl_yszc));
        assertEquals(app().getString(R.string.no_qq), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMusicSwitchStartsPausesAndResumesTheOneSong() {
        MainActivity main = AppTestSupport.startHome();
        // The song's load is reported before the switch is used, so turning it on can play at
        // once.
        loaded();
        Activity customer = openCustomer(main);
        SwitchButton music = customer.findViewById(R.id.switch_button);
        assertFalse(music.isChecked());

        toggle(music);
        assertTrue(PrefsUtil.getBoolean(app(), "MUSIC_ON"));
        assertEquals(1, songPlays().size());
        // A loop value of -1 makes SoundPool repeat the song without end.
        assertEquals(-1, songPlays().get(0).loop);
        int stream = app().getBgStreamId();
        // SoundPool.play returns 0 on failure, so a non-zero stream id means the song is playing.
        assertTrue(stream != 0);

        toggle(music);
        assertFalse(PrefsUtil.getBoolean(app(), "MUSIC_ON"));
        // Turning the switch back on resumes the paused stream: there is still one playback, with
        // the same stream id.
        toggle(music);
        assertEquals(1, songPlays().size());
        assertEquals(stream, app().getBgStreamId());
    }

    @Test
    public void theSongPausesInTheBackgroundAndResumesOnReturnEvenAfterMore() {
        PrefsUtil.putBoolean(app(), "MUSIC_ON", true);
        PrefsUtil.putBoolean(app(), "FIRST_INSTALL", true);
        ActivityController<SplashActivity1> splash = Robolectric.buildActivity(SplashActivity1.class).setup();
        // MainActivity is built from the splash's own next intent, the same path a real start
        // takes.
        Intent toMain = AppTestSupport.nextIntent(splash.get());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        splash.pause().stop().destroy();
        loaded();
        assertEquals(1, songPlays().size());
        int stream = app().getBgStreamId();

        tap(main.get().findViewById(R.id.ll_more));
        // The lifecycle order mirrors a real switch of screens: main pauses, More starts, then
        // main stops. On the way back, More pauses before main restarts and resumes.
        main.pause();
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class,
                AppTestSupport.nextIntent(main.get())).setup();
        main.stop();
        more.pause();
        main.restart().resume();
        more.stop().destroy();
        // Coming back from More keeps the same stream and starts no new one.
        assertEquals(stream, app().getBgStreamId());

        main.pause().stop();
        main.restart().resume();
        // Going to the background and returning resumes the song instead of playing it again.
        assertEquals(1, songPlays().size());

        PrefsUtil.putBoolean(app(), "MUSIC_ON", false);
        main.pause().stop();
        main.restart().resume();
        // With MUSIC_ON off, returning starts no playback.
        assertEquals(1, songPlays().size());
    }

    // ---- complaint page ----

    @Test
    public void complaintPageOpensQqChatAndGoesBack() {
        Activity customer = openCustomer(AppTestSupport.startHome());
        tap(customer.findViewById(R.id.rl_user_info_share_sdks));
        Activity complain = AppTestSupport.next(customer);
        assertTrue(text(complain, R.id.tv_explanation).startsWith("有任何投诉、建议或者举报"));

        tap(complain.findViewById(R.id.rl_yszc));
        // The chat uri is built from AdConfig's prefix and number rather than from the QQ_CHAT
        // constant.
        assertEquals(Uri.parse(AdConfig.qqChatUrlPrefix + AdConfig.qqNumber), AppTestSupport.nextIntent(complain).getData());
        tap(complain.findViewById(R.id.rl_yhxy));
        tap(complain.findViewById(R.id.rl_user_info_list));
        assertNull(shadowOf(complain).getNextStartedActivity());
        tap(complain.findViewById(R.id.iv_back));
        assertTrue(complain.isFinishing());
    }

    // ---- result dialog ----

    @Test
    public void resultDialogShowsTheScoreAndReturnsReplayOrExit() {
        AppTestSupport.startHome();
        Activity result = resultDialog(9, 7);
        // With 7 right out of 9, the score shows as 77, which equals 7 * 100 / 9 in integer
        // arithmetic.
        assertEquals("77 分", text(result, R.id.tv));
        // Back is ignored, so the dialog stays open until a button is chosen.
        back(result);
        assertFalse(result.isFinishing());
        tap(result.findViewById(R.id.ib_play));
        assertTrue(result.isFinishing());
        // Replay finishes the dialog with result code 1, and exit with code 2.
        assertEquals(1, shadowOf(result).getResultCode());

        result = resultDialog(9, 7);
        tap(result.findViewById(R.id.ib_back));
        assertTrue(result.isFinishing());
        assertEquals(2, shadowOf(result).getResultCode());
    }

    @Test
    public void resultDialogSaysExcellentForMinusOneAndRightOtherwise() {
        AppTestSupport.startHome();
        // A count of -1 shows 太棒了. A count of 0, or no extras at all, shows 答对啦.
        assertEquals("太棒了", text(resultDialog(-1, 0), R.id.tv));
        assertEquals("答对啦", text(resultDialog(0, 0), R.id.tv));
        assertEquals("答对啦", text(Robolectric.buildActivity(ExamResultDialogActivity.class).setup().get(), R.id.tv));
    }

    // ---- mends ----

    @Test
    public void exitFromTheResultDialogClosesEachQuiz() {
        AppTestSupport.startHome();
        for (Class<? extends Activity> quiz : Arrays.asList(CalculationActivity.class, CountActivity.class,
                NumberCompareActivity.class, LetterMatchActivity.class, AnimalGuessingActivity.class)) {
            Activity screen = Robolectric.buildActivity(quiz).setup().get();
            // Result code 2 is the exit code the result dialog returns, and each listed quiz
            // finishes on receiving it.
            shadowOf(screen).callOnActivityResult(1, 2, null);
            assertTrue(quiz.getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void aMissingClickIdIsReloadedInsteadOfFailing() {
        AppTestSupport.startHome();
        // With CLICK_RAW gone from the map, playSound has no sound id to use for it.
        app().getSoundMap().remove("CLICK_RAW");

        app().playSound("CLICK_RAW");

        // A positive id back in the map shows that playSound loaded the sound again instead of
        // failing.
        assertTrue((Integer) app().getSoundMap().get("CLICK_RAW") > 0);
    }

    // ---- helpers ----

    static Activity openCustomer(MainActivity main) {
        tap(main.findViewById(R.id.ll_customer));
        return AppTestSupport.next(main);
    }

    static Activity resultDialog(int count, int right) {
        // The two extras are the ones the dialog reads: the number of questions asked and the
        // number answered right.
        Intent intent = new Intent(app(), ExamResultDialogActivity.class)
                .putExtra("EXAM_TITLE_COUNT", count).putExtra("RIGHT_ANSWER_COUNT", right);
        return Robolectric.buildActivity(ExamResultDialogActivity.class, intent).setup().get();
    }

    /** A tap on the switch. */
    static void toggle(SwitchButton music) {
        // The idle gives the switch's listener time to store MUSIC_ON and start or pause the song
        // before anything is checked.
        music.toggle();
        idle(500);
    }
}
