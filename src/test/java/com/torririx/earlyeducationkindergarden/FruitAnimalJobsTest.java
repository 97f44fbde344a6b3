/*
 * Robolectric tests that reach the fruit, vegetable, colour and animal screens from the home
 * screen, tap their buttons and check the visible text, pager position, pictures, feedback and the
 * audio clips played. Every test calls listen() before opening its screen, because the static
 * spoken list is shared by all tests and holds the clips handed to a MediaPlayer in order.
 * assertSpoke and assertSpokeClip then compare the newest entry with a file in the app's files
 * directory. The quiz helpers tap an option and step the main looper until the result image shows,
 * then check its drawable and SoundPool sound. playRound drives the animal quiz to its result
 * intent.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.app;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.assertVipDialogShown;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.openItem;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.animal.AnimalsActivity;
import com.torririx.earlyeducationkindergarden.activity.color.ColorRecognitionActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.CommonFruitActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.FruitGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.fruit.FruitRecognitionQuizActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.CommonVegetableActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.VegetableGuessingActivity;
import com.torririx.earlyeducationkindergarden.activity.vegetable.VegetableRecognitionQuizActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import util.PrefsUtil;

/**
 * The fruit, vegetable and colour screens from More, and the animal pages and the animal quiz
 * from the animal subject card, each reached from the home screen.
 * The rules and error paths they rest on are in FruitAnimalRulesTest.
 */
@RunWith(RobolectricTestRunner.class)
public class FruitAnimalJobsTest {

    static final List<String> FRUIT_CN = Arrays.asList("苹果", "香蕉", "橙子", "葡萄", "草莓", "西瓜", "梨", "桃子",
            "菠萝", "芒果", "樱桃", "柠檬", "猕猴桃", "蓝莓", "哈密瓜", "木瓜", "石榴", "椰子", "火龙果", "荔枝");
    /**
     * Parallel to FRUIT_CN: index i of each names the same fruit. assertPictureQuiz finds the clip
     * as keys.get(names.indexOf(name)), so "香蕉" at index 1 maps to "banana" and banana.mp3, and
     * both lists must keep one order.
     */
    static final List<String> FRUIT_KEY = Arrays.asList("apple", "banana", "orange", "grape", "strawberry",
            "watermelon", "pear", "peach", "pineapple", "mango", "cherry", "lemon", "kiwi", "blueberry",
            "hami_melon", "papaya", "pomegranate", "coconut", "dragon_fruit", "lychee");
    /**
     * The 12 entries match the vegetable pager's page count, and the list pairs index by index
     * with VEG_KEY, as the fruit lists do.
     */
    static final List<String> VEG_CN = Arrays.asList("土豆", "西红柿", "黄瓜", "胡萝卜", "白菜", "茄子", "洋葱", "玉米",
            "南瓜", "西兰花", "菠菜", "豌豆");
    static final List<String> VEG_KEY = Arrays.asList("potato", "tomato", "cucumber", "carrot", "cabbage",
            "eggplant", "onion", "corn", "pumpkin", "broccoli", "spinach", "pea");

    // ---- fruit cards ----

    @Test
    public void fruitCardsPageTwentyFruitsSpeakingEachAndGateTheFourth() {
        // Position 0 of the More list; openMoreItem calls listen() first, so the clip played on
        // opening is captured.
        Activity cards = openMoreItem(0);
        assertTrue(cards instanceof CommonFruitActivity);
        ViewPager pager = cards.findViewById(R.id.viewpager_fruits);
        assertEquals(20, pager.getAdapter().getCount());
        assertCard(cards, pager, "1/20", "苹果", "Apple");
        assertSpoke("apple.mp3");

        // Pressing the speak button must hand exactly one new clip to a player, again the current
        // card's.
        int heard = spoken.size();
        tap(cards.findViewById(R.id.card_speak));
        assertEquals(heard + 1, spoken.size());
        assertSpoke("apple.mp3");

        tap(cards.findViewById(R.id.card_next));
        assertCard(cards, pager, "2/20", "香蕉", "Banana");
        assertSpoke("banana.mp3");
        tap(cards.findViewById(R.id.card_prev));
        assertCard(cards, pager, "1/20", "苹果", "Apple");

        tap(cards.findViewById(R.id.card_next));
        tap(cards.findViewById(R.id.card_next));
        assertCard(cards, pager, "3/20", "橙子", "Orange");
        // This third tap would move to the fourth card. Instead the VIP dialog appears and the
        // pager stays at index 2, the third card.
        tap(cards.findViewById(R.id.card_next));
        assertVipDialogShown();
        assertEquals(2, pager.getCurrentItem());
        assertCard(cards, pager, "3/20", "橙子", "Orange");
    }

    // ---- name the fruit ----

    @Test
    public void nameTheFruitJudgesTheChosenNameThenAsksAgain() {
        Activity quiz = openMoreItem(1);
        assertTrue(quiz instanceof FruitRecognitionQuizActivity);
        assertNameQuiz(quiz, R.string.fruit_quiz_question_title, "zheshishenmefruit.mp3", "currentFruit", FRUIT_CN);
    }

    // ---- find the fruit ----

    @Test
    public void findTheFruitSpeaksTheNameAndJudgesThePicture() {
        Activity quiz = openMoreItem(2);
        assertTrue(quiz instanceof FruitGuessingActivity);
        assertPictureQuiz(quiz, FRUIT_CN, FRUIT_KEY);
    }

    // ---- vegetable cards ----

    @Test
    public void vegetableCardsPageTwelveVegetablesSpeakingEachAndGateTheFourth() {
        Activity cards = openMoreItem(3);
        assertTrue(cards instanceof CommonVegetableActivity);
        // The vegetable and colour screens use the same pager and text ids as the fruit cards,
        // which lets assertCard, page and swatch serve all three.
        ViewPager pager = cards.findViewById(R.id.viewpager_fruits);
        assertEquals(12, pager.getAdapter().getCount());
        assertCard(cards, pager, "1/12", "土豆", "Potato");
        assertSpoke("potato.mp3");

        tap(cards.findViewById(R.id.card_next));
        assertCard(cards, pager, "2/12", "西红柿", "Tomato");
        assertSpoke("tomato.mp3");
        tap(cards.findViewById(R.id.card_speak));
        assertSpoke("tomato.mp3");
        tap(cards.findViewById(R.id.card_next));
        assertCard(cards, pager, "3/12", "黄瓜", "Cucumber");
        tap(cards.findViewById(R.id.card_next));
        assertVipDialogShown();
        assertCard(cards, pager, "3/12", "黄瓜", "Cucumber");
    }

    // ---- name the vegetable ----

    @Test
    public void nameTheVegetableJudgesTheChosenNameThenAsksAgain() {
        Activity quiz = openMoreItem(4);
        assertTrue(quiz instanceof VegetableRecognitionQuizActivity);
        assertNameQuiz(quiz, R.string.vegetable_quiz_question_title, "zheshishenmevegetable.mp3", "currentItem", VEG_CN);
    }

    // ---- find the vegetable ----

    @Test
    public void findTheVegetableSpeaksTheNameAndJudgesThePicture() {
        Activity quiz = openMoreItem(5);
        assertTrue(quiz instanceof VegetableGuessingActivity);
        assertPictureQuiz(quiz, VEG_CN, VEG_KEY);
    }

    // ---- colours ----

    @Test
    public void coloursShowTwelveSwatchesInTheirOwnColourSpeakingEach() {
        Activity colours = openMoreItem(6);
        assertTrue(colours instanceof ColorRecognitionActivity);
        ViewPager pager = colours.findViewById(R.id.viewpager_fruits);
        assertEquals(12, pager.getAdapter().getCount());
        assertCard(colours, pager, "1/12", "红色", "Red");
        // A colour card has no picture. Its swatch is the ColorDrawable background of iv_fruit, so
        // assertCard skips the drawable check for this screen.
        assertEquals(Color.parseColor("#F44336"), swatch(pager, "红色"));
        // The colour clips are compared by content, because "orange" names both a colour and a
        // fruit, and the two clips differ.
        assertSpokeClip("audio/color/red.bce");

        tap(colours.findViewById(R.id.card_next));
        assertCard(colours, pager, "2/12", "橙色", "Orange");
        assertEquals(Color.parseColor("#FF9800"), swatch(pager, "橙色"));
        assertSpokeClip("audio/color/orange.bce");
        tap(colours.findViewById(R.id.card_next));
        // Card 2 goes to card 3, then the tap towards card 4 is refused as on the fruit screen.
        tap(colours.findViewById(R.id.card_next));
        assertVipDialogShown();
        assertCard(colours, pager, "3/12", "黄色", "Yellow");
    }

    // ---- animal pages ----

    @Test
    public void animalPagesShowEachSetWithNamePictureSoundAndDots() {
        MainActivity main = AppTestSupport.startHome();
        // Each row holds the set's title, its page count (which is also its dot count) and the
        // clip expected for its first animal.
        String[][] sets = {
                {"家禽家畜", "10", "dw_ji.mp3"}, {"猛禽猛兽", "13", "dw_laohu.mp3"}, {"海洋动物", "6", "dw_jingyu.mp3"}};
        int[] names = {R.array.jiaqin_name, R.array.mengqin_name, R.array.sea_name};
        for (int set = 0; set < 3; set++) {
            // listen() runs again for each set, so assertSpoke sees only this screen's clips.
            // finish() closes the screen before the next one opens.
            listen();
            // Subject card 3 on the home screen, item 0, 1 or 2 for the three sets.
            AnimalsActivity animals = (AnimalsActivity) openItem(main, 3, set);
            assertEquals(sets[set][0], text(animals, R.id.tv_title));
            assertEquals("1/" + sets[set][1], text(animals, R.id.tv_page_indicator));
            LinearLayout dots = animals.findViewById(R.id.pointgroup);
            assertEquals(Integer.parseInt(sets[set][1]), dots.getChildCount());
            assertEquals(0, litDot(dots));
            ViewPager pager = animals.findViewById(R.id.viewpager);
            assertEquals(0, pager.getCurrentItem());
            View first = page(pager, R.id.tv, animals.getResources().getStringArray(names[set])[0]);
            assertNotNull(((ImageView) first.findViewById(R.id.iv)).getDrawable());
            assertSpoke(sets[set][2]);
            animals.finish();
        }

        listen();
        AnimalsActivity farm = (AnimalsActivity) openItem(main, 3, 0);
        // The activity's soundPool field holds an object whose own soundPool field is the platform
        // SoundPool. The shadow of that inner pool records that R.raw.js_1_1 was played.
        tap(farm.findViewById(R.id.ll_yield));
        assertTrue(shadowOf((android.media.SoundPool) ReflectionHelpers.getField(
                ReflectionHelpers.getField(farm, "soundPool"), "soundPool")).wasResourcePlayed(R.raw.js_1_1));
        tap(farm.findViewById(R.id.card_next));
        ViewPager pager = farm.findViewById(R.id.viewpager);
        assertEquals("2/10", text(farm, R.id.tv_page_indicator));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, litDot(farm.findViewById(R.id.pointgroup)));
        assertSpoke("dw_ya.mp3");
        // Tapping the picture, the name row and the speak button each hands one clip to a player.
        // That gives three more clips, the last being the duck's.
        int heard = spoken.size();
        tap(page(pager, R.id.tv, "鸭").findViewById(R.id.iv));
        tap(farm.findViewById(R.id.ll_name));
        tap(farm.findViewById(R.id.card_speak));
        assertEquals(heard + 3, spoken.size());
        assertSpoke("dw_ya.mp3");
    }

    // ---- animal guessing ----

    @Test
    public void animalGuessingPlaysTenQuestionRoundsWithResultReplayAndExit() {
        MainActivity main = AppTestSupport.startHome();
        PrefsUtil.putInt(main, "VIP_LEFT_DAYS", 30);
        listen();
        AnimalGuessingActivity quiz = (AnimalGuessingActivity) openItem(main, 3, 3);
        assertEquals("0/10", text(quiz, R.id.tv_progress));
        assertSpoke("qingwennayigeshi.mp3");
        // The prompt clip comes first. After 1.1 s of idle time the animal's own clip follows,
        // found in animalAudio at the index of the asked animal.
        idle(1100);
        assertSpoke(animalAudio(quiz)[answerOf(quiz)] + ".mp3");

        // The first 7 questions are answered rightly and 3 wrongly, so the dialog shows 7 × 10 =
        // 70 followed by the scores string.
        Intent result = playRound(quiz, 7);
        assertEquals(10, result.getIntExtra("EXAM_TITLE_COUNT", 0));
        assertEquals(7, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));
        Activity dialog = Robolectric.buildActivity(ExamResultDialogActivity.class, result).setup().get();
        assertEquals("70 " + dialog.getString(R.string.scores), text(dialog, R.id.tv));
        tap(dialog.findViewById(R.id.ib_play));
        // The dialog's result code is handed back to the quiz. The replay button restarts the
        // round at 0/10 with an empty bar and keeps the quiz open.
        shadowOf(quiz).receiveResult(result, shadowOf(dialog).getResultCode(), null);
        assertEquals("0/10", text(quiz, R.id.tv_progress));
        assertEquals(0, ((ProgressBar) quiz.findViewById(R.id.progressBar)).getProgress());
        assertFalse(quiz.isFinishing());

        result = playRound(quiz, 10);
        assertEquals(10, result.getIntExtra("RIGHT_ANSWER_COUNT", 0));
        dialog = Robolectric.buildActivity(ExamResultDialogActivity.class, result).setup().get();
        // After a second, perfect round, the back button's result code makes the quiz finish.
        tap(dialog.findViewById(R.id.ib_back));
        shadowOf(quiz).receiveResult(result, shadowOf(dialog).getResultCode(), null);
        assertTrue(quiz.isFinishing());
    }

    // ---- shared checks ----

    /** A picture and four distinct names; the right name gets the right feedback and the next question, a wrong one the wrong feedback. */
    static void assertNameQuiz(Activity quiz, int titleId, String prompt, String answerField, List<String> names) {
        assertEquals(quiz.getString(titleId), text(quiz, R.id.tv_question_title));
        assertSpoke(prompt);
        assertNotNull(((ImageView) quiz.findViewById(R.id.iv_fruit)).getDrawable());
        // Reflection reads the activity field named by answerField, then that object's name field.
        // This is the quiz's current answer, not a displayed value.
        String answer = ReflectionHelpers.getField(ReflectionHelpers.getField(quiz, answerField), "name");
        Set<String> options = new HashSet<>();
        for (int id : NAME_OPTIONS) {
            options.add(text(quiz, id));
        }
        // There must be four different names, one of them the answer, and all drawn from the
        // screen's list.
        assertEquals(4, options.size());
        assertTrue(options.contains(answer));
        assertTrue(names.containsAll(options));

        answer(quiz, nameOption(quiz, answer, true));
        assertFeedback(quiz, R.drawable.game_feedback_correct, R.raw.daduile);
        // After the correct answer, idling hides the feedback and asks the next question. The
        // prompt clip therefore plays again and at least one new clip is recorded.
        int heard = spoken.size();
        idle();
        assertEquals(View.GONE, quiz.findViewById(R.id.iv_result).getVisibility());
        assertSpoke(prompt);
        assertTrue(spoken.size() > heard);

        // The answer is read again because a new question is now showing.
        answer = ReflectionHelpers.getField(ReflectionHelpers.getField(quiz, answerField), "name");
        answer(quiz, nameOption(quiz, answer, false));
        assertFeedback(quiz, R.drawable.game_feedback_incorrect, R.raw.wrong);
    }

    /** A spoken name and four distinct pictures; the right picture scores, then the next question. */
    static void assertPictureQuiz(Activity quiz, List<String> names, List<String> keys) {
        // The asked name is read from the question text. The prompt clip plays at once and the
        // name's clip 1.1 s later.
        String name = askedName(quiz);
        assertSpoke("qingwennayigeshi.mp3");
        idle(1100);
        assertSpoke(keys.get(names.indexOf(name)) + ".mp3");
        Set<Object> tags = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Each picture card's tag is the name it shows. Four distinct tags prove four
            // different pictures, and each card's image must be set.
            tags.add(quiz.findViewById(PICTURE_CARDS[i]).getTag());
            assertNotNull(((ImageView) quiz.findViewById(PICTURE_IMAGES[i])).getDrawable());
        }
        assertEquals(4, tags.size());
        assertTrue(tags.contains(name));
        assertTrue(names.containsAll(tags));

        answer(quiz, pictureOption(quiz, name, true));
        assertFeedback(quiz, R.drawable.game_feedback_correct, R.raw.daduile);
        idle();
        assertEquals(View.GONE, quiz.findViewById(R.id.iv_result).getVisibility());
        // askedName is read again for the new question before a wrong card is chosen.
        answer(quiz, pictureOption(quiz, askedName(quiz), false));
        assertFeedback(quiz, R.drawable.game_feedback_incorrect, R.raw.wrong);
    }

    static void assertFeedback(Activity quiz, int drawableId, int rawId) {
        ImageView result = quiz.findViewById(R.id.iv_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        // The feedback drawable is checked by the resource it was inflated from. The sound is
        // checked on the application's SoundPool.
        assertEquals(drawableId, shadowOf(result.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(app().getSoundPool()).wasResourcePlayed(rawId));
    }

    /**
     * NAME_OPTIONS and NAME_BUTTONS are parallel: text view i lies on the button i that takes the
     * tap. The same holds for PICTURE_CARDS and PICTURE_IMAGES.
     */
    static final int[] NAME_OPTIONS = {R.id.tv_option_1, R.id.tv_option_2, R.id.tv_option_3, R.id.tv_option_4};
    static final int[] NAME_BUTTONS = {R.id.rl_option_1, R.id.rl_option_2, R.id.rl_option_3, R.id.rl_option_4};
    static final int[] PICTURE_CARDS = {R.id.card_option_1, R.id.card_option_2, R.id.card_option_3, R.id.card_option_4};
    static final int[] PICTURE_IMAGES = {R.id.iv_option_1, R.id.iv_option_2, R.id.iv_option_3, R.id.iv_option_4};
    /**
     * These views carry Integer tags that index the concatenated animal name array.
     */
    static final int[] ANIMAL_OPTIONS = {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4};

    /** The name button showing (right) or not showing (!right) the given name. */
    static View nameOption(Activity quiz, String name, boolean right) {
        for (int i = 0; i < 4; i++) {
            // Comparing the match with right picks the first button showing the name when right is
            // true, and the first not showing it when false. If none qualifies, the method throws
            // with the name.
            if (name.equals(text(quiz, NAME_OPTIONS[i])) == right) {
                return quiz.findViewById(NAME_BUTTONS[i]);
            }
        }
        throw new AssertionError(name);
    }

    /** The picture card of (right) or not of (!right) the given name. */
    static View pictureOption(Activity quiz, String name, boolean right) {
        for (int id : PICTURE_CARDS) {
            // The same pick as nameOption, by card tag instead of by text. It throws when no card
            // qualifies.
            if (name.equals(quiz.findViewById(id).getTag()) == right) {
                return quiz.findViewById(id);
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The question text is the name followed by a full-width question mark, so "苹果？" yields "苹果".
     */
    static String askedName(Activity quiz) {
        String text = text(quiz, R.id.tv_fruit_name);
        assertTrue(text.endsWith("？"));
        return text.substring(0, text.length() - 1);
    }

    /** The indicator, the pager's page and that page's names (for fruit and vegetable cards, its picture). */
    static void assertCard(Activity screen, ViewPager pager, String indicator, String cn, String en) {
        assertEquals(indicator, text(screen, R.id.tv_page_indicator));
        // The indicator's first number is 1-based and the pager item 0-based, so "3/20" must leave
        // the pager at item 2.
        assertEquals(Integer.parseInt(indicator.split("/")[0]) - 1, pager.getCurrentItem());
        // The page is looked up among the pager's children by its Chinese name, because child
        // order need not follow page order.
        View page = page(pager, R.id.tv_fruit_name_cn, cn);
        assertEquals(cn, text(page, R.id.tv_fruit_name_cn));
        assertEquals(en, text(page, R.id.tv_fruit_name_en));
        if (!(screen instanceof ColorRecognitionActivity)) {
            assertNotNull(((ImageView) page.findViewById(R.id.iv_fruit)).getDrawable());
        }
    }

    static int swatch(ViewPager pager, String cn) {
        return ((ColorDrawable) page(pager, R.id.tv_fruit_name_cn, cn).findViewById(R.id.iv_fruit).getBackground()).getColor();
    }

    // ---- animals ----

    static String[] animalNames(Activity quiz) {
        // All three sets are joined in a fixed order into one index space. That order must match
        // the one the quiz uses for its tags and for answerOf.
        return concat(quiz, R.array.jiaqin_name, R.array.mengqin_name, R.array.sea_name);
    }

    static String[] animalAudio(Activity quiz) {
        return concat(quiz, R.array.jiaqin_name_audio_path, R.array.mengqin_name_audio_path, R.array.sea_name_audio_path);
    }

    static String[] concat(Activity a, int... arrays) {
        List<String> all = new ArrayList<>();
        for (int id : arrays) {
            // Each array's strings are appended in the order the ids are given, so the joined
            // array reads first array, then second, then third.
            all.addAll(Arrays.asList(a.getResources().getStringArray(id)));
        }
        return all.toArray(new String[0]);
    }

    /** The index of the animal asked for, which is the tag of its picture. */
    static int answerOf(Activity quiz) {
        // Returns -1 if the shown name is in none of the three arrays.
        return Arrays.asList(animalNames(quiz)).indexOf(text(quiz, R.id.tv_animal));
    }

    static View animalOption(Activity quiz, boolean right) {
        int answer = answerOf(quiz);
        for (int id : ANIMAL_OPTIONS) {
            // The unboxed tag is compared with the answer index, and that comparison is compared
            // with right. The method returns the right option or the first wrong one, and throws
            // if none qualifies.
            if ((Integer) quiz.findViewById(id).getTag() == answer == right) {
                return quiz.findViewById(id);
            }
        }
        throw new AssertionError();
    }

    /**
     * Answers the round's remaining questions, those before number {@code right} rightly, checking
     * each question's options (the answer and three distinct neighbours within three places) and
     * the progress; returns the result screen's intent.
     */
    static Intent playRound(Activity quiz, int right) {
        int count = animalNames(quiz).length;
        // Counting starts from the progress already shown, so the method can pick up a round
        // partway through. Question q is answered rightly only while q < right.
        for (int q = Integer.parseInt(text(quiz, R.id.tv_progress).split("/")[0]); q < 10; q++) {
            assertEquals(q + "/10", text(quiz, R.id.tv_progress));
            int answer = answerOf(quiz);
            Set<Integer> options = new HashSet<>();
            for (int id : ANIMAL_OPTIONS) {
                int tag = (Integer) quiz.findViewById(id).getTag();
                // Every option index must lie inside the joined array and within 3 places of the
                // answer.
                assertTrue(tag >= 0 && tag < count && Math.abs(tag - answer) <= 3);
                options.add(tag);
            }
            assertEquals(4, options.size());
            assertTrue(options.contains(answer));
            answer(quiz, animalOption(quiz, q < right));
            // Idling 1 s lets the next question appear. The bar advances by 20 per answer, so
            // after the tenth it stands at 200.
            idle(1000);
            assertEquals((q + 1) * 20, ((ProgressBar) quiz.findViewById(R.id.progressBar)).getProgress());
        }
        assertEquals("10/10", text(quiz, R.id.tv_progress));
        // Once ten answers are in, the quiz must have started the result dialog activity. Its
        // intent carries the counts the test reads.
        Intent result = AppTestSupport.nextIntent(quiz);
        assertEquals(ExamResultDialogActivity.class.getName(), result.getComponent().getClassName());
        return result;
    }

    static int litDot(LinearLayout dots) {
        // Returns -1 when no dot is selected. The assertion fails as soon as a second lit dot is
        // found.
        int lit = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (dots.getChildAt(i).isSelected()) {
                assertEquals("one dot lit", -1, lit);
                lit = i;
            }
        }
        return lit;
    }

    // ---- the way there ----

    static Activity openMoreItem(int position) {
        MainActivity main = AppTestSupport.startHome();
        listen();
        // The home screen is started fresh and the listener is reset before the item opens, so the
        // screen's first clip is recorded.
        return AppTestSupport.openMoreItem(main, position);
    }

    // ---- helpers ----

    /** Every clip the screens hand to a MediaPlayer, in order. */
    static final List<DataSource> spoken = new ArrayList<>();

    static void listen() {
        spoken.clear();
        // Every data source a shadow MediaPlayer is given is recorded. Each clip is reported as
        // lasting 1000 ms with no preparation delay, so players can prepare and play under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            spoken.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    static void assertSpoke(String fileName) {
        // The clip must exist in the files directory, and the newest recorded source must be that
        // file's absolute path. If nothing was recorded, the get call fails.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName);
        assertTrue(fileName, file.exists());
        assertEquals(fileName, DataSource.toDataSource(file.getAbsolutePath()), spoken.get(spoken.size() - 1));
    }

    /** The last clip handed to a player is a copy of this asset (the colour clips differ from the fruit ones). */
    static void assertSpokeClip(String asset) {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            byte[] clip = in.readAllBytes();
            // The spoken clip is found among the cached files by its data source, and its bytes
            // must equal the asset's. It fails if no cached file was the last one spoken.
            File[] cached = RuntimeEnvironment.getApplication().getFilesDir().listFiles();
            for (File file : cached) {
                if (DataSource.toDataSource(file.getAbsolutePath()).equals(spoken.get(spoken.size() - 1))) {
                    assertArrayEquals(asset, clip, Files.readAllBytes(file.toPath()));
                    return;
                }
            }
            throw new AssertionError("no cached clip spoken");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The pager's page (current or a neighbour the pager holds) whose text view shows the text. */
    static View page(ViewPager pager, int textId, String text) {
        // Only the pages the ViewPager currently holds as children are searched, that is the
        // current page and the neighbours it keeps. A far page fails with "no page".
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (text.equals(text(child, textId))) {
                return child;
            }
        }
        throw new AssertionError("no page " + text);
    }

    /** Taps an answer and runs the looper's tasks one by one until its feedback shows (the fade still running). */
    static void answer(Activity quiz, View option) {
        // The tap must reach a click listener, or performClick returns false and the test fails.
        assertTrue(option.performClick());
        // Tasks are run one at a time rather than idling, so the feedback is checked while it
        // still shows, before later tasks hide it or move on.
        stepUntil(() -> quiz.findViewById(R.id.iv_result).getVisibility() == View.VISIBLE);
    }

    static void stepUntil(BooleanSupplier condition) {
        // At most 1000 tasks run. The loop stops as soon as the condition holds, and the final
        // assertion fails if it never did.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(condition.getAsBoolean());
    }
}
