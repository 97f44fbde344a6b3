/*
 * Runs a ten-question quiz in which a child hears and reads an animal name and taps the matching
 * picture among four, with a banner ad at the bottom. onCreate merges three resource categories
 * into parallel name, audio and image arrays. nextQuestion then picks an answer index, fills the
 * four option images, tags each with its array index and starts the spoken prompt. onClick
 * compares a tapped tag with answerIndex, plays feedback and runs a fade animation;
 * AnswerAnimationListener counts the answer when that animation ends and either asks the next
 * question or, at ten, posts to the handler, which opens the result screen whose reply
 * onActivityResult handles. The busy flag is shared by onClick and the listener so that these
 * steps happen one tap at a time.
 */
package com.torririx.earlyeducationkindergarden.activity.animal;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import ad.AdManager;
import listener.ClickCallback;
import config.AdConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;
import util.ScreenUtils;

/**
 * Implements View.OnClickListener so that the back button, the replay button and the four option
 * images all route into the single onClick below.
 */
public class AnimalGuessingActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView animalNameText;
    /**
     * The name, audio and image arrays are parallel: index i in each describes the same animal,
     * and both the option tags and answerIndex are indices into all three.
     */
    private String[] animalNames;
    private String[] audioPaths;
    private String[] imagePaths;
    private ImageView optionImage1;
    private ImageView optionImage2;
    private ImageView optionImage3;
    private ImageView optionImage4;
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageButton replayButton;
    private ImageView resultImage;
    /**
     * The four array indices shown in this question, the answer included, in the shuffled order
     * that maps onto optionImage1 to optionImage4.
     */
    private List<Integer> optionIndices;
    /**
     * Index into the parallel arrays of the animal being asked; a tap is correct only when the
     * tapped image's tag equals it.
     */
    private int answerIndex;
    /**
     * Tag of the option tapped last, stored on each answer.
     */
    private int selectedIndex;
    /**
     * Questions finished in the current round. It is raised only when a feedback animation ends
     * and reset to 0 by onActivityResult, and it drives the progress bar, the ten-question limit
     * and the free-use limit in onClick.
     */
    private int answeredCount;
    /**
     * Correct taps in the current round, passed to the result screen alongside answeredCount.
     */
    private int rightCount;
    private MediaPlayer mediaPlayer;
    /**
     * One fade animation reused for every answer; its end is what moves the quiz forward.
     */
    private Animation feedbackAnimation;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;
    /**
     * Key of the clip the media player was last given; the completion listener uses it to tell the
     * prompt clip from the animal-name clip that follows it.
     */
    private String currentAudioKey;
    private TTNativeExpressAd expressAd;
    private AnswerAnimationListener answerListener;
    /**
     * Guards against double taps while a click is being handled. Every early return in onClick
     * must clear it, or the screen stops responding; an answer keeps it until the feedback ends.
     */
    private boolean busy;

    private ViewGroup bannerContainer;

    private TTAdNative adNative;
    private long startTime;
    /**
     * Key of the feedback sound chosen on the latest answer in onClick.
     */
    private String soundKey = null;
    /**
     * Message 0 opens the result screen with the round's totals under request code 1, so its reply
     * arrives in onActivityResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 0) {
                Intent intent = new Intent(AnimalGuessingActivity.this, ExamResultDialogActivity.class);
                intent.putExtra("EXAM_TITLE_COUNT", answeredCount);
                intent.putExtra("RIGHT_ANSWER_COUNT", rightCount);
                AnimalGuessingActivity.this.startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Set on the first download progress callback of a download-type ad and never cleared.
     */
    private boolean adDownloadStarted = false;

    // -------------------- 广告绑定与加载 --------------------
    private void bindExpressAd(TTNativeExpressAd ttExpressAd) {
        // Attaches the render, dislike and, for download ads, download listeners to a loaded
        // express ad; it runs before render() so that onRenderSuccess can place the rendered view
        // in bannerContainer.
        ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener()    {
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first keeps only one rendered ad in the container, replacing whatever
                // was shown before.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
            @Override public void onAdClicked(View view, int type) {}
            @Override public void onAdShow(View view, int type) {}
            @Override public void onRenderFail(View view, String msg, int code) {}
        });
        bindDislike(ttExpressAd);
        // Only ads whose interaction type equals 4 get the download listener; all others return
        // here with just the interaction and dislike callbacks.
        if (ttExpressAd.getInteractionType() != 4) return;
        ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!adDownloadStarted) adDownloadStarted = true;
            }
            @Override public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}
            @Override public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}
            @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) {}
            @Override public void onInstalled(String fileName, String appName) {}
            @Override public void onIdle() {}
        });
    }

    /**
     * Lets the user dismiss the ad; the selected position, reason and enforce flag are not used.
     */
    private void bindDislike(TTNativeExpressAd ttExpressAd) {
        ttExpressAd.setDislikeCallback(AnimalGuessingActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {  // 用户点击dislike后，始终移除容器
                bannerContainer.removeAllViews();
            }
            @Override public void onCancel() {}
            @Override public void onShow() {}
        });
    }

    private UnifiedBannerView bannerView;

    /**
     * Returns the fallback banner view, creating it and adding it to bannerContainer only on first
     * use, so repeated load errors reuse one view.
     */
    private UnifiedBannerView ensureBannerView() {
        String posId = AdConfig.gdtBannerPosId;
        if (bannerView != null) {
            return bannerView;
        } else {
            if (bannerView != null) {
                bannerContainer.removeView(bannerView);
                bannerView.destroy();
            }
            // Every callback is empty, so a failed or closed fallback banner leaves the container
            // as it is.
            UnifiedBannerADListener listener = new UnifiedBannerADListener() {
                @Override public void onADReceive() {}
                @Override public void onADExposure() {}
                @Override public void onADClosed() {}
                @Override public void onADLeftApplication() {}
                @Override public void onNoAD(AdError error) {}
                @Override public void onADClicked() {}
            };
            bannerView = new UnifiedBannerView(this, posId, listener);
            bannerContainer.addView(bannerView, bannerLayoutParams());
            return bannerView;
        }
    }

    /**
     * Sizes the banner at a 6.4:1 ratio, capped by both screen width and max_banner_height, in
     * pixels. For example, a 1080 px wide screen gives 1080 / 6.4 = 168.75; with a 150 px cap, the
     * height becomes 150 and the width 150 * 6.4 = 960.
     */
    private FrameLayout.LayoutParams bannerLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float maxWidth = dm.widthPixels;
        float height = Math.min(maxWidth / 6.4f, maxHeight);
        float width = height * 6.4f;
        return new FrameLayout.LayoutParams((int)width,(int)height);
    }

    /**
     * Clears the container and destroys the fallback banner. Both checks are needed because
     * bannerContainer is set only when a banner code id is configured, and bannerView only after a
     * load error.
     */
    private void releaseBanner() {
        if (bannerContainer != null) bannerContainer.removeAllViews();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    /**
     * Requests one banner express ad for the given code id. On failure it falls back to the other
     * network's banner; on success it binds listeners to the first ad returned and renders it.
     */
    private void loadExpressAd(String codeId) {
        bannerContainer.removeAllViews();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float maxWidth = dm.widthPixels;
        float height = Math.min(maxWidth / 6.4f, maxHeight);
        // The accepted size is given in dp, as the SDK comment below says, so the pixel height is
        // divided by density; at density 3, a 150 px height becomes 50 dp and the width 50 * 6.4 =
        // 320 dp.
        height = height/dm.density;
        float width = height * 6.4f;
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //模板广告需要设置期望个性化模板广告的大小,单位dp,代表广告渲染后的视图尺寸
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(640, 100) //这个参数设置即可，不影响模板广告的大小
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Any load error switches to the fallback banner, which ensureBannerView adds to
                // the emptied container before loadAD is called.
                bannerContainer.removeAllViews();
                ensureBannerView().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container blank, with no fallback.
                if (ads == null || ads.size() == 0) return;
                expressAd = ads.get(0);
                // Asks the ad to rotate its content every 30 seconds; the value is in
                // milliseconds.
                expressAd.setSlideIntervalTime(30 * 1000);
                bindExpressAd(expressAd);
                startTime = System.currentTimeMillis();
                expressAd.render();
            }

        });
    }


    /**
     * Handles every tap on the screen. The busy flag admits one tap at a time, and each branch
     * below either clears it or, for an answer, leaves it to the animation listener.
     */
    public void onClick(final View view) {
        if(busy){
            return;
        }else{
            busy=true;
        }
        // 播放按钮点击音
        soundPool.play(soundIds.get("CLICK_RAW"), 1.0f, 1.0f, 0,
                0,1.0f);
        // The click sound above plays for every accepted tap, before the kind of tap is known; the
        // handling itself is passed to ClickGuard as a callback.
        ClickGuard.guard(view, new ClickCallback() {
            @Override
            public void onClick() {
                if(view instanceof ImageView) {
                    // The back button is checked before the tag is read because onCreate gives it
                    // no tag, so unboxing its tag would fail.
                    if (view.getId() == R.id.iv_back) {
                        onBackPressed();
                        busy = false;
                        return;
                    }
                    // Option images carry their animal index as tag and the replay button carries
                    // -2, so the tag alone tells an answer from a replay.
                    int clickIndex = (Integer)((ImageView)view).getTag();
                    if(clickIndex != -2){
                        // 判断vip状态和答题数
                        if (PrefsUtil.getInt(AnimalGuessingActivity.this, "VIP_LEFT_DAYS", 0) <= 0 && answeredCount > 2){
                            // Without remaining VIP days, only three questions can be answered:
                            // once answeredCount reaches 3, the next answer tap opens the VIP
                            // dialog instead and is discarded.
                            busy = false;
                            showVipDialog();
                            return;
                        }

                        selectedIndex = clickIndex;
                        resultImage.setVisibility(View.VISIBLE);
                        // 判断是否正确
                        if(clickIndex == answerIndex){
                            // Example: options tagged 9, 10, 11 and 12 with answerIndex 10;
                            // tapping the image tagged 10 shows the correct mark, picks the
                            // correct sound and raises rightCount.
                            resultImage.setImageResource(R.drawable.game_feedback_correct);
                            answerListener.onAnswered(true);
                            soundKey = "DA_DUI_LE_RAW";
                            rightCount++;
                        }else{
                            soundKey = "WRONG_RAW";
                            resultImage.setImageResource(R.drawable.game_feedback_incorrect);
                            answerListener.onAnswered(false);
                        }
                        // playSound is given the same key under which onCreate registered that
                        // feedback clip in the shared map.
                        app.playSound(soundKey);
                        // The feedback view must be set before startAnimation, because the
                        // listener's onAnimationStart uses it at once.
                        answerListener.setFeedbackView(resultImage);
                        resultImage.startAnimation(feedbackAnimation);
                        return; // busy stays set until the feedback animation ends
                    }else{//点击了重播按钮
                        // Replay restarts from the prompt clip, so the completion listener again
                        // chains into the animal name.
                        currentAudioKey = "qingwennayigeshi";
                        playAudio(currentAudioKey);
                    }
                }
                busy = false;
            }
        });
    }

    /**
     * Builds the screen, the audio player, the merged animal data and the banner, then asks the
     * first question; any exception stops the rest of setup and is only printed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_guessing);
        try {
            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
            rootLayout.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
            progressText = (TextView) findViewById(R.id.tv_progress);
            // The text counts questions out of 10, while the bar's maximum of 200 is reached at
            // ten answers, since each adds 20.
            progressText.setText("0/10");
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.setMax(200);
            ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
            animalNameText = (TextView) findViewById(R.id.tv_animal);
            replayButton = (ImageButton) findViewById(R.id.ib_replay);
            // -2 marks the replay button for onClick and can't clash with an animal index, which
            // is never negative.
            replayButton.setTag(-2);
            replayButton.setOnClickListener(this);

            this.optionImage1 = (ImageView) findViewById(R.id.tv1);
            this.optionImage2 = (ImageView) findViewById(R.id.tv2);
            this.optionImage3 = (ImageView) findViewById(R.id.tv3);
            this.optionImage4 = (ImageView) findViewById(R.id.tv4);

            this.optionImage1.setOnClickListener(this);
            this.optionImage2.setOnClickListener(this);
            this.optionImage3.setOnClickListener(this);
            this.optionImage4.setOnClickListener(this);
            int margin = this.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            // Two images per row, with three margins (left, middle and right) taken out of the
            // screen width; for example, 1080 px with a 48 px margin gives (1080 - 144) / 2 = 468
            // px squares.
            int imageSize = (ScreenUtils.getScreenWidth(this) - 3 * margin) / 2;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(imageSize, imageSize);
            // Only images 1 and 3 get a right margin, which forms the gap between the two columns.
            lp2.rightMargin = margin;
            optionImage1.setLayoutParams(lp2);
            optionImage2.setLayoutParams(lp);
            optionImage3.setLayoutParams(lp2);
            optionImage4.setLayoutParams(lp);

            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // After the shared prompt clip finishes, the answer animal's name clip is
                    // played; when that one ends, the key no longer matches, so the chain stops
                    // after two clips.
                    if ("qingwennayigeshi".equals(currentAudioKey)) {
                        currentAudioKey = audioPaths[answerIndex];
                        playAudio(currentAudioKey);
                    }
                }
            });
            // 获取动物名称数组
            String[] animals1 = getResources().getStringArray(R.array.jiaqin_name);
            String[] animals2 = getResources().getStringArray(R.array.mengqin_name);
            String[] animals3 = getResources().getStringArray(R.array.sea_name);
            // 获取音频路径数组
            String[] audioPaths1 = getResources().getStringArray(R.array.jiaqin_name_audio_path);
            String[] audioPaths2 = getResources().getStringArray(R.array.mengqin_name_audio_path);
            String[] audioPaths3 = getResources().getStringArray(R.array.sea_name_audio_path);
            // 获取图片路径
            String[] imagePaths1 = getResources().getStringArray(R.array.jiaqin_path);
            String[] imagePaths2 = getResources().getStringArray(R.array.mengqin_path);
            String[] imagePaths3 = getResources().getStringArray(R.array.sea_path);
            // 合并动物名称
            int totalLength = animals1.length + animals2.length + animals3.length;

            // The three categories are concatenated in a fixed order, and the audio and image
            // arrays are copied in the same order, so each category's three arrays must have equal
            // length and matching order for the indices to stay aligned.
            animalNames = new String[totalLength];
            System.arraycopy(animals1, 0, animalNames, 0, animals1.length);
            System.arraycopy(animals2, 0, animalNames, animals1.length, animals2.length);
            System.arraycopy(animals3, 0, animalNames, animals1.length + animals2.length, animals3.length);
            // 合并音频路径
            audioPaths = new String[totalLength];
            System.arraycopy(audioPaths1, 0, audioPaths, 0, audioPaths1.length);
            System.arraycopy(audioPaths2, 0, audioPaths, audioPaths1.length, audioPaths2.length);
            System.arraycopy(audioPaths3, 0, audioPaths, audioPaths1.length + audioPaths2.length, audioPaths3.length);
            // 合并图片路径
            imagePaths = new String[totalLength];
            System.arraycopy(imagePaths1, 0, imagePaths, 0, imagePaths1.length);
            System.arraycopy(imagePaths2, 0, imagePaths, imagePaths1.length, imagePaths2.length);
            System.arraycopy(imagePaths3, 0, imagePaths, imagePaths1.length + imagePaths2.length, imagePaths3.length);

            this.resultImage = (ImageView) findViewById(R.id.iv_result);
            this.app = (EarlyEducationApp) this.getApplication();
            // The sound pool and its key-to-id map come from the application, so loaded ids
            // outlive this activity and are the ones app.playSound looks up.
            this.soundPool = this.app.getSoundPool();
            this.soundIds = this.app.getSoundMap();
            //正确答案提示音乐
            if (this.soundIds.containsKey("DA_DUI_LE_RAW") && this.soundIds.get("DA_DUI_LE_RAW") != 0) {

            } else {
                // A clip is loaded only when the shared map lacks its key or holds id 0, so the
                // correct and wrong sounds are loaded once and reused while the map keeps them.
                this.soundIds.put("DA_DUI_LE_RAW", this.soundPool.load(this,R.raw.daduile,1));
            }
            //错误答案提示音乐
            if (this.soundIds.containsKey("WRONG_RAW") && this.soundIds.get("WRONG_RAW") != 0) {

            } else {
                this.soundIds.put("WRONG_RAW", this.soundPool.load(this,R.raw.wrong,1));
            }
            this.feedbackAnimation = AnimationUtils.loadAnimation(this, R.anim.animal_answer_anim_alpha_gone);
            this.answerListener = new AnswerAnimationListener();
            // One listener instance serves every answer; onClick hands it the feedback view for
            // each tap through setFeedbackView.
            this.feedbackAnimation.setAnimationListener(this.answerListener);
            nextQuestion();

            // The banner container is looked up and ads are loaded only when a banner code id is
            // configured; otherwise bannerContainer stays null.
            if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)){
                bannerContainer = (ViewGroup) this.findViewById(R.id.bannerContainer);
                if (adNative == null) {
                    adNative = AdManager.get().createAdNative(this);
                }
                loadExpressAd(AdConfig.ttBannerCodeId);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    // 动画监听器
    private final class AnswerAnimationListener implements Animation.AnimationListener {
        /**
         * Feedback image shown during the animation; it is null until onClick calls
         * setFeedbackView.
         */
        private View feedbackView;

        public void setFeedbackView(View feedbackView) {
            this.feedbackView = feedbackView;
        }

        public void onAnimationStart(Animation animation) {
            this.feedbackView.setVisibility(View.VISIBLE);
        }

        /**
         * Runs once per answer: it hides the feedback, advances the count and progress, then
         * either asks the next question or, at the tenth, posts message 0 to open the result
         * screen. busy is cleared here, only after the count moves, so a second tap can't answer
         * the same question.
         */
        public void onAnimationEnd(Animation animation) {
            this.feedbackView.setVisibility(View.GONE);

            AnimalGuessingActivity.this.answeredCount++;
            // Each answer adds 20 toward the bar's maximum of 200, so ten answers fill it.
            AnimalGuessingActivity.this.progressBar.setProgress(AnimalGuessingActivity.this.answeredCount * 20);
            AnimalGuessingActivity.this.progressText.setText(AnimalGuessingActivity.this.answeredCount + "/10");
            if (AnimalGuessingActivity.this.answeredCount < 10) {
                AnimalGuessingActivity.this.nextQuestion();
            }
            // No next question is asked at 10, so the last pictures stay on screen until the
            // result screen replies through onActivityResult.
            if (AnimalGuessingActivity.this.answeredCount == 10) {
                AnimalGuessingActivity.this.handler.sendEmptyMessage(0);
            }
            busy = false;
        }

        public void onAnimationRepeat(Animation animation) {
        }

        /**
         * Called from onClick with the correctness of each answer; it does nothing here.
         */
        public void onAnswered(boolean isCorrect) {
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 resets the score and starts a new round, and 2 (exit) closes the quiz. Any other
        // code leaves the finished round showing 10/10.
        if (resultCode == 1) {
            this.rightCount = 0;
            this.answeredCount = 0;
            this.progressBar.setProgress(0);
            this.progressText.setText("0/10");
            // A new round draws a fresh question, since the last one was left on screen after the
            // tenth answer.
            nextQuestion();
        } else if (resultCode == 2) {
            finish();
        }
    }

    /**
     * Picks a random answer and three neighbouring indices, shuffles them onto the four images and
     * starts the spoken prompt. Neighbours go up from the low end and down from the high end. For
     * 30 animals, index 1 gives {1, 4, 2, 3}, index 28 gives {28, 25, 27, 26} and index 10 gives
     * {10, 9, 12, 11}.
     */
    public void nextQuestion() {
        this.answerIndex = new Random().nextInt(this.animalNames.length);
        this.optionIndices = new ArrayList<Integer>();
        this.animalNameText.setText(this.animalNames[this.answerIndex]);
        this.currentAudioKey = "qingwennayigeshi";
        playAudio(this.currentAudioKey);
        // 添加正确答案索引
        this.optionIndices.add(answerIndex);
        // 处理边界情况
        if (this.answerIndex < 3) {
            this.optionIndices.add(answerIndex + 3);
            this.optionIndices.add(answerIndex + 1);
            this.optionIndices.add(answerIndex + 2);
        } else {
            if (this.answerIndex >= this.animalNames.length - 3) {
                this.optionIndices.add(answerIndex - 3);
                this.optionIndices.add(answerIndex - 1);
                this.optionIndices.add(answerIndex - 2);
            } else {
                this.optionIndices.add(answerIndex - 1);
                this.optionIndices.add(answerIndex + 2);
                this.optionIndices.add(answerIndex + 1);
            }
        }
        // Shuffling places the answer at a random one of the four positions; the tags set below
        // follow the same order, so each image's tag names the animal drawn on it.
        Collections.shuffle(this.optionIndices);

        Bitmap img1 = AssetLoader.loadBitmap(this, imagePaths[optionIndices.get(0)]);
        optionImage1.setImageBitmap(img1);

        Bitmap img2 = AssetLoader.loadBitmap(this, imagePaths[optionIndices.get(1)]);
        optionImage2.setImageBitmap(img2);

        Bitmap img3 = AssetLoader.loadBitmap(this, imagePaths[optionIndices.get(2)]);
        optionImage3.setImageBitmap(img3);

        Bitmap img4 = AssetLoader.loadBitmap(this, imagePaths[optionIndices.get(3)]);
        optionImage4.setImageBitmap(img4);

        this.optionImage1.setTag(this.optionIndices.get(0));
        this.optionImage2.setTag(this.optionIndices.get(1));
        this.optionImage3.setTag(this.optionIndices.get(2));
        this.optionImage4.setTag(this.optionIndices.get(3));
    }

    /**
     * Plays the clip for a key: the first time, it copies asset "audio/animal_name/<key>.cwd" into
     * internal storage as "<key>.mp3", and later calls reuse that file. reset() drops any clip in
     * progress, so a new prompt cuts off the previous one; start() is left to the prepared
     * listener set in onCreate, and failures are only printed.
     */
    private void playAudio(String audioKey) {
        try {
            String path = this.getFilesDir().getAbsolutePath() + File.separator + audioKey + ".mp3";// 保存到应用内部存储
            File file = new File(path);
            if (!file.exists()) {
                AssetCopier.copy(this, "audio/animal_name/" + audioKey + ".cwd", audioKey + ".mp3");
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the VIP offer dialog in code: a crown, a title, a benefit card and two buttons.
     * "Think again" only closes it, while the purchase button closes it and opens SetActivity; in
     * both cases the answer tap that led here stays discarded. The button listeners are set after
     * create() because they dismiss that dialog instance.
     */
    private void showVipDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建自定义布局
        LinearLayout dialogLayout = new LinearLayout(this);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        // Paddings, margins and button heights here are in pixels, while setTextSize values are in
        // sp.
        dialogLayout.setPadding(80, 48, 80, 50);

        // 1. 添加皇冠图标
        TextView crownIcon = new TextView(this);
        crownIcon.setText("👑");  // 使用emoji作为图标
        crownIcon.setTextSize(32);
        crownIcon.setGravity(Gravity.CENTER);
        dialogLayout.addView(crownIcon);

        // 2. 添加提示文本
        TextView tipText = new TextView(this);
        tipText.setText(R.string.purchase_vip_tip);
        tipText.setTextSize(20);
        tipText.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        tipText.setGravity(Gravity.CENTER);
        tipText.setTypeface(null, android.graphics.Typeface.BOLD);
        tipText.setPadding(0, 24, 0, 32);
        dialogLayout.addView(tipText);

        // 3. 添加权益说明
        TextView benefitText = new TextView(this);
        benefitText.setText(R.string.vip_interest_tip);
        benefitText.setTextSize(16);
        benefitText.setTextColor(Color.BLACK);
        benefitText.setGravity(Gravity.LEFT);
        benefitText.setPadding(0, 8, 0, 8);
        dialogLayout.addView(benefitText);

        // 4. 添加权益列表容器
        LinearLayout benefitsContainer = new LinearLayout(this);
        benefitsContainer.setOrientation(LinearLayout.VERTICAL);

        // 设置圆角背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(getResources().getColor(R.color.card_bg_color, null));
        gradientDrawable.setCornerRadius(30);
        gradientDrawable.setStroke(2, getResources().getColor(R.color.card_stroke_color, null)); // 添加边框
        benefitsContainer.setBackground(gradientDrawable);

        benefitsContainer.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(0, 32, 0, 32);
        benefitsContainer.setLayoutParams(containerParams);

        // 权益项目
        String[][] benefits = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)},
        };

        // Each row pairs an emoji icon with its benefit text inside the rounded card.
        for (String[] benefit : benefits) {
            LinearLayout benefitItem = new LinearLayout(this);
            benefitItem.setOrientation(LinearLayout.HORIZONTAL);
            benefitItem.setGravity(Gravity.CENTER_VERTICAL);
            benefitItem.setPadding(0, 15, 0, 15);

            // 图标
            TextView icon = new TextView(this);
            icon.setText(benefit[0]);
            icon.setTextSize(20);
            icon.setPadding(0, 0, 20, 0);
            benefitItem.addView(icon);

            // 文字
            TextView text = new TextView(this);
            text.setText(benefit[1]);
            text.setTextSize(20);
            text.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            benefitItem.addView(text);

            benefitsContainer.addView(benefitItem);
        }

        dialogLayout.addView(benefitsContainer);

        // 5. 添加按钮容器
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // "再想想"按钮
        Button cancelButton = new Button(this);
        cancelButton.setText(R.string.think_again);
        cancelButton.setTextSize(15);
        cancelButton.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        GradientDrawable cancelBg = new GradientDrawable();
        cancelBg.setColor(Color.WHITE);
        cancelBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        cancelBg.setCornerRadius(40);
        cancelButton.setBackground(cancelBg);
        // A width of 0 with weight 1 on both buttons splits the row into two equal halves.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0,
                120,
                1);
        cancelParams.setMargins(10, 0, 20, 0);
        cancelButton.setLayoutParams(cancelParams);
        buttonLayout.addView(cancelButton);

        // "立即开通"按钮
        Button purchaseButton = new Button(this);
        purchaseButton.setText(R.string.purchase_vip_now);
        purchaseButton.setTextSize(15);
        purchaseButton.setTextColor(Color.WHITE);
        purchaseButton.setTypeface(null, android.graphics.Typeface.BOLD);

        // 创建圆角按钮背景（渐变色）
        GradientDrawable purchaseBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] {
                        getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)
                });
        purchaseBg.setCornerRadius(40);
        purchaseButton.setBackground(purchaseBg);

        LinearLayout.LayoutParams purchaseParams = new LinearLayout.LayoutParams(
                0,
                120,
                1);
        purchaseParams.setMargins(20, 0, 10, 0);
        purchaseButton.setLayoutParams(purchaseParams);
        buttonLayout.addView(purchaseButton);

        dialogLayout.addView(buttonLayout);

        builder.setView(dialogLayout);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        // 设置圆角背景
        if (dialog.getWindow() != null) {
            // The window is fetched after show(), and the rounded drawable replaces the window's
            // default background.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 设置按钮点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AnimalGuessingActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Releases the media player and both banner kinds; mediaPlayer is set to null after release so
     * that the earlier check can tell it is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        releaseBanner();
        if (expressAd!=null){
            expressAd.destroy();
        }
    }

    /**
     * Pause and resume only call through to the base class; the media player is neither paused nor
     * restarted here.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
