/*
 * A picture quiz screen that shows a random vegetable image with four name buttons, one of them
 * correct, and plays a spoken prompt for each question. onCreate runs a fixed order: take the
 * app-wide SoundPool and sound map, fill the vegetable list, wire the views and sounds, then show
 * the first question. A click sets answerLocked, the answer is checked against the tag on the
 * tapped button, and a fade animation on the result image ends by loading the next question and
 * unlocking input. Once the stored VIP day count is zero or less, answers after the third open a
 * purchase dialog instead of being checked.
 */
package com.torririx.earlyeducationkindergarden.activity.vegetable;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;

import listener.ClickCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

public class VegetableRecognitionQuizActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Used as the log tag when preparing the prompt audio fails.
     */
    private final String TAG = VegetableRecognitionQuizActivity.class.getSimpleName();

    private final List<VegetableItem> vegetables = new ArrayList<>();
    private final Random random = new Random();
    /**
     * The sound pool and sound map belong to the application object and are shared with other
     * screens; currentItem is the question on screen, and answerLocked blocks further taps from
     * the moment an answer is tapped until the next question is shown.
     */
    private RelativeLayout rootLayout; private ImageView backImage; private ImageView fruitImage; private TextView questionTitle; private TextView[] optionTexts; private RelativeLayout[] optionLayouts; private ImageView resultImage; private EarlyEducationApp app; private SoundPool soundPool; private Map<String, Integer> soundIds; private VegetableItem currentItem; private boolean answerLocked; private Animation feedbackAnimation; private FeedbackAnimationListener feedbackListener; private MediaPlayer mediaPlayer; private TextView option1Text; private TextView option2Text; private TextView option3Text; private TextView option4Text;

    /**
     * Counts checked answers, whether right or wrong, for the VIP gate in onClick; loadVegetables
     * sets it back to zero.
     */
    private int answerCount;
    @Override
    protected void onCreate(Bundle bundle) { super.onCreate(bundle); setContentView(R.layout.activity_vegetable_recognition_quiz); initSounds(); loadVegetables(); initViews(); showNextQuestion(); }

    @Override
    protected void onDestroy()
    {
        // Only the MediaPlayer is released here; the SoundPool is owned by the application and
        // stays loaded.
        super.onDestroy();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onClick(View view)
    { playClickSound(); final int viewId = view.getId();
        if (answerLocked)
        { return; }
        // Set before the guarded callback runs, so a second tap during the feedback animation
        // returns early; showNextQuestion clears it when the animation ends.
        answerLocked = true;
        ClickGuard.guard(view, new ClickCallback()
        {
            @Override public void onClick()
            { if (viewId == R.id.iv_back)
            {
                // The back button goes through the same lock and guard, so it is ignored while a
                // result is animating.
                finish();
                answerLocked = false;
                return;
            } // Non-VIP users get a limited number of answers before the purchase prompt
              // answerCount is raised in checkAnswer, so with no days left the counts 0, 1 and 2
              // still pass and the fourth tap (count 3) opens the dialog; the lock is released so
              // the child can close it and tap again.
              int leftDays = PrefsUtil.getInt(VegetableRecognitionQuizActivity.this, "VIP_LEFT_DAYS", 0); if (leftDays <= 0 && answerCount > 2)
            {
                answerLocked = false; showVipDialog();
                return;
            } checkAnswer((RelativeLayout) view);
            }
        });
    }

    /**
     * Holds a display name, which is also the text compared when checking an answer, and the asset
     * path of its picture.
     */
    private static final class VegetableItem
    { final String name; final String imagePath;
        VegetableItem(String name, String imagePath)
        {
            this.name = name;
            this.imagePath = imagePath;
        }
    }

    /**
     * Set on the single feedback animation; its target must be set before each animation starts,
     * which checkAnswer does.
     */
    private final class FeedbackAnimationListener implements Animation.AnimationListener
    {
        private View targetView;
        @Override public void onAnimationStart(Animation animation)
        { targetView.setVisibility(View.VISIBLE); }
        @Override public void onAnimationEnd(Animation animation)
        { targetView.setVisibility(View.GONE); showNextQuestion(); }
        @Override public void onAnimationRepeat(Animation animation)
        {

        }
        public void setTargetView(View view) { this.targetView = view; }
        public void onAnswerResult(boolean correct)
        {
        }
    }

    private void initSounds()
    { app = (EarlyEducationApp) getApplication(); soundPool = app.getSoundPool(); soundIds = app.getSoundMap(); }

    private void loadVegetables()
    { answerCount = 0; vegetables.add(new VegetableItem("土豆", "images/vegetables/potato.ekg")); vegetables.add(new VegetableItem("西红柿", "images/vegetables/tomato.ekg")); vegetables.add(new VegetableItem("黄瓜", "images/vegetables/cucumber.ekg")); vegetables.add(new VegetableItem("胡萝卜", "images/vegetables/carrot.ekg")); vegetables.add(new VegetableItem("白菜", "images/vegetables/chinese_cabbage.ekg")); vegetables.add(new VegetableItem("茄子", "images/vegetables/eggplant.ekg")); vegetables.add(new VegetableItem("洋葱", "images/vegetables/onion.ekg")); vegetables.add(new VegetableItem("玉米", "images/vegetables/corn.ekg")); vegetables.add(new VegetableItem("南瓜", "images/vegetables/pumpkin.ekg")); vegetables.add(new VegetableItem("西兰花", "images/vegetables/broccoli.ekg")); vegetables.add(new VegetableItem("菠菜", "images/vegetables/spinach.ekg")); vegetables.add(new VegetableItem("豌豆", "images/vegetables/pea.ekg")); }

    private void initViews()
    { mediaPlayer = new MediaPlayer(); mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
    { @Override public void onPrepared(MediaPlayer mp)
    { mediaPlayer.start(); }
    });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override public void onCompletion(MediaPlayer mp)
            { }
        }); rootLayout = findViewById(R.id.rl_root); backImage = findViewById(R.id.iv_back); fruitImage = findViewById(R.id.iv_fruit); resultImage = findViewById(R.id.iv_result); this.questionTitle = findViewById(R.id.tv_question_title); option1Text = findViewById(R.id.tv_option_1); option2Text = findViewById(R.id.tv_option_2); option3Text = findViewById(R.id.tv_option_3); option4Text = findViewById(R.id.tv_option_4); RelativeLayout option1 = findViewById(R.id.rl_option_1); RelativeLayout option2 = findViewById(R.id.rl_option_2); RelativeLayout option3 = findViewById(R.id.rl_option_3); RelativeLayout option4 = findViewById(R.id.rl_option_4); option1.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_orange.ekg")); option2.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_green.ekg")); option3.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_pink.ekg")); option4.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/fruits/answer_button_blue.ekg")); int padding = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin); int itemWidth = (int) ((ScreenUtils.getScreenWidth(this) - 3 * padding) / 2.0F); int itemHeight = (int) (itemWidth * 154 / 300.0F); LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(itemWidth, itemHeight); leftParams.rightMargin = padding; LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(itemWidth, itemHeight); option1.setLayoutParams(leftParams); option3.setLayoutParams(leftParams); option2.setLayoutParams(rightParams); option4.setLayoutParams(rightParams); optionTexts = new TextView[]{option1Text, option2Text, option3Text, option4Text}; optionLayouts = new RelativeLayout[]{option1, option2, option3, option4}; rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg")); backImage.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg")); backImage.setOnClickListener(this); if (!soundIds.containsKey("DA_DUI_LE_RAW") || soundIds.get("DA_DUI_LE_RAW") == 0) { soundIds.put("DA_DUI_LE_RAW", soundPool.load(this, R.raw.daduile, 1)); } if (!soundIds.containsKey("WRONG_RAW") || soundIds.get("WRONG_RAW") == 0) { soundIds.put("WRONG_RAW", soundPool.load(this, R.raw.wrong, 1)); } feedbackAnimation = AnimationUtils.loadAnimation(this, R.anim.animal_answer_anim_alpha_gone); feedbackListener = new FeedbackAnimationListener(); feedbackAnimation.setAnimationListener(feedbackListener); for (RelativeLayout optionLayout : optionLayouts) { optionLayout.setOnClickListener(this); } }

    private void playClickSound()
    { if (soundIds != null && soundPool != null && soundIds.containsKey("CLICK_RAW") && soundIds.get("CLICK_RAW") != 0) { soundPool.play(soundIds.get("CLICK_RAW"), 1.0f, 1.0f, 0, 0, 1.0f); } }

    private void showNextQuestion()
    { if (vegetables.isEmpty()) { return; } this.playInstruction(); answerLocked = false; currentItem = vegetables.get(random.nextInt(vegetables.size())); this.questionTitle.setText(this.getString(R.string.vegetable_quiz_question_title)); resultImage.clearAnimation(); resultImage.setVisibility(View.GONE); Bitmap bitmap = AssetLoader.loadBitmap(this, currentItem.imagePath); fruitImage.setImageBitmap(bitmap); List<String> options = buildOptions(currentItem.name); for (int i = 0; i < optionTexts.length; i++) { optionTexts[i].setText(options.get(i)); optionLayouts[i].setTag(options.get(i)); } }

    private List<String> buildOptions(String correctName)
    { LinkedHashSet<String> optionSet = new LinkedHashSet<>(); optionSet.add(correctName); while (optionSet.size() < 4) { optionSet.add(vegetables.get(random.nextInt(vegetables.size())).name); } List<String> options = new ArrayList<>(optionSet); Collections.shuffle(options, random); return options; }

    private void checkAnswer(RelativeLayout selectedView)
    { answerCount++; String answer = (String) selectedView.getTag(); boolean correct = currentItem != null && currentItem.name.equals(answer); resultImage.setVisibility(View.VISIBLE); if (correct) { resultImage.setImageResource(R.drawable.game_feedback_correct); feedbackListener.onAnswerResult(true); app.playSound("DA_DUI_LE_RAW"); } else { resultImage.setImageResource(R.drawable.game_feedback_incorrect); feedbackListener.onAnswerResult(false); app.playSound("WRONG_RAW"); } feedbackListener.setTargetView(resultImage); resultImage.startAnimation(feedbackAnimation); }

    private boolean assetExists(String fileName)
    { AssetManager assetManager = getAssets(); try { InputStream is = assetManager.open(fileName); is.close(); return true; } catch (IOException e) { return false; } }

    private void prepareAudio(String audioName)
    { try { String filePath = getFilesDir().getAbsolutePath() + File.separator + audioName + ".mp3"; File file = new File(filePath); if (!file.exists()) { AssetCopier.copy(this, "images/vegetables/audio/" + audioName + ".bce", audioName + ".mp3"); } mediaPlayer.reset(); mediaPlayer.setDataSource(filePath); mediaPlayer.prepare(); } catch (Exception e) { Log.e(TAG, "prepareAudio error: " + audioName, e); } }

    private void playInstruction()
    { String assetFile = "images/vegetables/audio/zheshishenmevegetable.bce"; if (assetExists(assetFile)) { prepareAudio("zheshishenmevegetable"); } }

    private void showVipDialog()
    { AlertDialog.Builder builder = new AlertDialog.Builder(VegetableRecognitionQuizActivity.this); LinearLayout layout = new LinearLayout(VegetableRecognitionQuizActivity.this); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER); layout.setPadding(80, 48, 80, 50); TextView iconView = new TextView(VegetableRecognitionQuizActivity.this); iconView.setText("👑"); iconView.setTextSize(32); iconView.setGravity(Gravity.CENTER); layout.addView(iconView); TextView tipView = new TextView(VegetableRecognitionQuizActivity.this); tipView.setText(R.string.purchase_vip_tip); tipView.setTextSize(20); tipView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null)); tipView.setGravity(Gravity.CENTER); tipView.setTypeface(null, Typeface.BOLD); tipView.setPadding(0, 24, 0, 32); layout.addView(tipView); TextView interestTip = new TextView(VegetableRecognitionQuizActivity.this); interestTip.setText(R.string.vip_interest_tip); interestTip.setTextSize(16); interestTip.setTextColor(Color.BLACK); interestTip.setGravity(Gravity.LEFT); interestTip.setPadding(0, 8, 0, 8); layout.addView(interestTip); LinearLayout container = new LinearLayout(VegetableRecognitionQuizActivity.this); container.setOrientation(LinearLayout.VERTICAL); GradientDrawable containerBg = new GradientDrawable(); containerBg.setColor(getResources().getColor(R.color.card_bg_color, null)); containerBg.setCornerRadius(30); containerBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null)); container.setBackground(containerBg); container.setPadding(40, 30, 40, 30); LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); containerParams.setMargins(0, 32, 0, 32); container.setLayoutParams(containerParams); String[][] interests = {{"🚫", this.getResources().getString(R.string.interest_1)}, {"🔓", this.getResources().getString(R.string.interest_2)}, {"⭐", this.getResources().getString(R.string.interest_3)}}; for (String[] interest : interests) { LinearLayout row = new LinearLayout(VegetableRecognitionQuizActivity.this); row.setOrientation(LinearLayout.HORIZONTAL); row.setGravity(Gravity.CENTER_VERTICAL); row.setPadding(0, 15, 0, 15); TextView emoji = new TextView(VegetableRecognitionQuizActivity.this); emoji.setText(interest[0]); emoji.setTextSize(20); emoji.setPadding(0, 0, 20, 0); row.addView(emoji); TextView text = new TextView(VegetableRecognitionQuizActivity.this); text.setText(interest[1]); text.setTextSize(20); text.setTextColor(getResources().getColor(R.color.interest_text_color, null)); row.addView(text); container.addView(row); } layout.addView(container); LinearLayout buttonLayout = new LinearLayout(VegetableRecognitionQuizActivity.this); buttonLayout.setOrientation(LinearLayout.HORIZONTAL); buttonLayout.setGravity(Gravity.CENTER); buttonLayout.setPadding(0, 20, 0, 0); buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); Button thinkAgain = new Button(VegetableRecognitionQuizActivity.this); thinkAgain.setText(R.string.think_again); thinkAgain.setTextSize(15); thinkAgain.setTextColor(getResources().getColor(R.color.think_again_text_color, null)); GradientDrawable thinkBg = new GradientDrawable(); thinkBg.setColor(Color.WHITE); thinkBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null)); thinkBg.setCornerRadius(40); thinkAgain.setBackground(thinkBg); LinearLayout.LayoutParams thinkParams = new LinearLayout.LayoutParams(0, 120, 1); thinkParams.setMargins(10, 0, 20, 0); thinkAgain.setLayoutParams(thinkParams); buttonLayout.addView(thinkAgain); Button buyNow = new Button(VegetableRecognitionQuizActivity.this); buyNow.setText(R.string.purchase_vip_now); buyNow.setTextSize(15); buyNow.setTextColor(Color.WHITE); buyNow.setTypeface(null, Typeface.BOLD); GradientDrawable buyBg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{getResources().getColor(R.color.purchase_text_color_1, null), getResources().getColor(R.color.purchase_text_color_2, null)}); buyBg.setCornerRadius(40); buyNow.setBackground(buyBg); LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(0, 120, 1); buyParams.setMargins(20, 0, 10, 0); buyNow.setLayoutParams(buyParams); buttonLayout.addView(buyNow); layout.addView(buttonLayout); builder.setView(layout); builder.setCancelable(true); AlertDialog dialog = builder.create(); dialog.show(); if (dialog.getWindow() != null) { dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded); } thinkAgain.setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v)
        { dialog.dismiss(); }
        }); buyNow.setOnClickListener(new View.OnClickListener()
        { @Override public void onClick(View v)
        { dialog.dismiss(); startActivity(new Intent(VegetableRecognitionQuizActivity.this, SetActivity.class)); }
        }); }
}
