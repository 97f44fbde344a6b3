/*
 * A counting quiz screen: each question picks a target count from 1 to 20, lets the card adapter
 * lay out the grid for it, and labels four buttons with distinct positive numbers, one of which is
 * the target. A tap locks input, scores the answer and plays a feedback animation whose end
 * listener advances to the next question or, after ten, posts a handler message that opens the
 * result dialog. The dialog's result code either restarts the round or closes the screen. A banner
 * slot first requests an express ad and falls back to a second network's banner when that request
 * errors.
 */
package com.torririx.earlyeducationkindergarden.activity.math;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.ExamResultDialogActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import adapter.ShuffleCardAdapter;
import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds the round state (answer, counters, input lock) shared between the click handler, the
 * animation listener and the result callback.
 */
public class CountActivity extends AppCompatActivity implements View.OnClickListener {
    private ShuffleCardAdapter adp;
    private RecyclerView mRecyclerView;
    /**
     * Target count for the current question, in 1..20; compared against the Integer tag of the
     * tapped button.
     */
    private int answer;
    private Button btn1, btn2, btn3, btn4;
    private ImageView iv;
    /**
     * Questions finished in this round; incremented only at animation end, and reaching 10 ends
     * the round.
     */
    private int questionSize=0;
    /**
     * Correct answers in this round; reported to the result dialog alongside questionSize.
     */
    private int rightSize=0;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    private Map<String, Integer> soundMap;
    private Animation feedbackAnim;
    private CombinedAnimationListener combinedListener;
    /**
     * Input lock set by the first tap and cleared when the feedback animation ends or after the
     * back action, so one question cannot be scored twice.
     */
    private boolean isAnswered = false;

    // 穿山甲广告相关变量
    private ViewGroup bannerContainer;
    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;
    private long startTime = 0;
    /**
     * Becomes true on the first download-progress callback and is not reset anywhere in this
     * class.
     */
    private boolean mHasShowDownloadActive; // 下载相关

    /**
     * Message 0 is sent by the animation listener once questionSize reaches 10; it opens the
     * result dialog with request code 1, whose answer arrives in onActivityResult.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0){
                Intent i=new Intent(CountActivity.this, ExamResultDialogActivity.class);
                i.putExtra("EXAM_TITLE_COUNT",questionSize);
                i.putExtra("RIGHT_ANSWER_COUNT",rightSize);
                startActivityForResult(i,1);
            }
        }
    };

    /** 广点通Banner广告 */
    private UnifiedBannerView bv;

    /**
     * Returns the cached banner if one exists; otherwise builds it, attaches it to bannerContainer
     * with the computed size and caches it. Callers still have to call loadAD themselves.
     */
    private UnifiedBannerView getBanner() {
        String posId = AdConfig.gdtBannerPosId;
        if (this.bv != null) {
            return this.bv;
        }
        if (this.bv != null) {
            this.bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError error) {}
            @Override
            public void onADReceive() {}
            @Override
            public void onADExposure() {}
            @Override
            public void onADClosed() {}
            @Override
            public void onADLeftApplication() {}
            @Override
            public void onADClicked() {}
        });
        this.bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }

    /** 计算Banner尺寸，最大不超过R.dimen.max_banner_height */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float height = Math.min(dm.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams(
                (int) (height * 6.4f),
                (int) height
        );
    }

    // ================= 穿山甲广告相关方法 =================

    /** 加载穿山甲广告 */
    private void loadCsjExpressAd(String mCodeId) {
        // Clears any earlier ad so the new one does not stack on top of it.
        bannerContainer.removeAllViews();

        // This is the ratio, not a width; the width is derived from it below.
        float expressViewWidth = 6.4f;  // 宽高比 6.4:1
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        // Same size rule as the fallback banner, converted to dp. Example: 1080 px wide at density
        // 3 gives 168.75 / 3 = 56.25 dp high, so the accepted size is 360 x 56.25 dp.
        float expressViewHeight = Math.min(dm.widthPixels / expressViewWidth, maxHeight) / dm.density;  // px转dp

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewWidth * expressViewHeight, expressViewHeight)
                .setImageAcceptedSize(640, 100)
                .build();

        // A load error swaps in the fallback banner; a successful load only starts rendering, and
        // the view reaches the screen in onRenderSuccess.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bannerContainer.removeAllViews();
                UnifiedBannerView bannerView = getBanner();  // 加载广点通广告
                bannerView.loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves the container empty, with no fallback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTAd = ads.get(0);
                // Lets the ad rotate its creatives every 30 seconds.
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindCsjAdListener(mTTAd);
                startTime = System.currentTimeMillis();
                // Rendering finishes asynchronously in the interaction listener bound just above,
                // which must be attached before render is called.
                mTTAd.render();  // 调用render开始渲染广告
            }
        });
    }

    /** 绑定穿山甲广告监听器 */
    private void bindCsjAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override public void onAdClicked(View view, int type) {}
            @Override public void onAdShow(View view, int type) {}
            @Override
            public void onRenderFail(View view, String msg, int code) {}
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // 渲染成功后显示广告
                bannerContainer.removeAllViews();
                // The container was cleared before loading; it is cleared again here so only the
                // rendered view remains.
                bannerContainer.addView(view);
            }
        });
        setDislikeCallback(ad);  // 设置Dislike监听器
        // The download listener is attached only to ads whose interaction type is download.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) return;
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {}
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }
            }
            @Override public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {}
            @Override public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {}
            @Override public void onDownloadFinished(long totalBytes, String fileName, String appName) {}
            @Override public void onInstalled(String fileName, String appName) {}
        });
    }

    /** 设置Dislike监听器，移除广告 */
    private void setDislikeCallback(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike option removes the ad without loading a replacement.
                bannerContainer.removeAllViews();
            }
            @Override
            public void onCancel() {}
            @Override
            public void onShow() {}
        });
    }

    /**
     * Nulling bv after destroy lets a later getBanner call build a fresh banner instead of
     * returning a destroyed one.
     */
    private void destroyGdtBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (this.bv != null) {
            this.bv.destroy();
            this.bv = null;
        }
    }

    /**
     * Builds the four choices from offsets. Example: answer 7 gives temp {6,5,4,3}, so the labels
     * are 7,6,5,4. Answer 2 gives {1,2,3,4}, so the labels are 2,3,4,5. Either way the labels are
     * distinct, stay at 1 or above, and include the answer.
     */
    private void refreshQuestion(){
        answer=new Random().nextInt(20)+1;
        adp.shuffle(answer);
        // Setting the adapter again makes the grid rebind after the shuffle.
        mRecyclerView.setAdapter(adp);
        List<Integer> temp=new ArrayList<>();
        temp.add(answer-1);
        if (answer>3){
            temp.add(answer-2);
            temp.add(answer-3);
            temp.add(answer-4);
        }else{
            temp.add(answer);
            temp.add(answer+1);
            temp.add(answer+2);
        }
        // Shuffling moves the correct label to a random button.
        Collections.shuffle(temp);
        btn1.setText(""+(temp.get(0)+1));
        btn2.setText(""+(temp.get(1)+1));
        btn3.setText(""+(temp.get(2)+1));
        btn4.setText(""+(temp.get(3)+1));
        // The tags hold the same numbers as the labels, as Integers; onClick compares these tags
        // rather than the text.
        btn1.setTag(temp.get(0)+1);
        btn2.setTag(temp.get(1)+1);
        btn3.setTag(temp.get(2)+1);
        btn4.setTag(temp.get(3)+1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 restarts a round of ten with zeroed counters; result code 2 (exit) closes
        // the game.
        if (resultCode == 1){
            rightSize=0;
            questionSize=0;
            app.playSound("CLEAR");
            refreshQuestion();
        } else if (resultCode == 2){
            finish();
        }
    }

    @Override
    public void onClick(final View view) {
        // Taps arriving while a question is being scored or animated are ignored.
        if(isAnswered) {
            return;
        }
        isAnswered = true;
        soundPool.play(soundMap.get("CLICK_RAW"), 1, 1, 0, 0, 1);

        ClickGuard.guard(view, new ClickCallback() {
            @Override
            public void onClick() {
                // The back image has no numeric tag, so it is handled before the tag cast. It also
                // releases the lock itself because no animation will follow to clear it.
                if(view.getId() == R.id.iv_back) {
                    CountActivity.this.onBackPressed();
                    isAnswered = false;
                    return;
                }
                boolean right = false;
                Integer ansTag = (Integer)view.getTag();
                // Unboxes the tag and compares it to answer; every answer button gets a tag in
                // refreshQuestion.
                if(ansTag == answer) {
                    rightSize++;
                    right = true;
                }
                switch (view.getId()){
                    case R.id.btn1:
                    case R.id.btn2:
                    case R.id.btn3:
                    case R.id.btn4:
                        break;
                }
                iv.setVisibility(View.VISIBLE);
                if (right){
                    soundPool.play(soundMap.get("RIGHT_RAW"), 1, 1, 0, 0, 1);
                    iv.setImageResource(R.drawable.game_feedback_correct);
                }else {
                    soundPool.play(soundMap.get("WRONG_RAW"), 1, 1, 0, 0, 1);
                    iv.setImageResource(R.drawable.game_feedback_incorrect);
                }
                // The listener hides whichever view it was given, so it is pointed at the feedback
                // image before the animation starts.
                combinedListener.setTargetView(iv);
                iv.startAnimation(feedbackAnim);
            }
        });
    }

    /**
     * Runs refreshQuestion before the app and sound fields are set; that works because
     * refreshQuestion touches only the adapter and buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_root);
        rl.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_root);
        ll.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/tree.bek"));
        ImageView back = (ImageView)findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        btn1 = (Button) findViewById(R.id.btn1);
        btn1.setOnClickListener(this);
        btn2 = (Button) findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn3 = (Button) findViewById(R.id.btn3);
        btn3.setOnClickListener(this);
        btn4 = (Button) findViewById(R.id.btn4);
        btn4.setOnClickListener(this);
        btn1.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/item_bg.bek"));
        btn2.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/item_bg.bek"));
        btn3.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/item_bg.bek"));
        btn4.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/item_bg.bek"));
        iv = (ImageView) findViewById(R.id.iv);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 8));
        adp = new ShuffleCardAdapter(this);

        refreshQuestion();

        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundMap = app.getSoundMap();
        // Sounds live in the application-wide pool and map. A missing key, or a stored id of 0
        // (SoundPool.load's failure value), triggers a load; otherwise the existing sample is
        // reused.
        if(!soundMap.containsKey("RIGHT_RAW") || (soundMap.get("RIGHT_RAW") == 0)) {
            soundMap.put("RIGHT_RAW", soundPool.load(this, R.raw.nizhenbang, 1));
        }
        if(!soundMap.containsKey("WRONG_RAW") || (soundMap.get("WRONG_RAW") == 0)) {
            soundMap.put("WRONG_RAW", soundPool.load(this, R.raw.nicuole, 1));
        }
        if(!soundMap.containsKey("CLICK_RAW") || (soundMap.get("CLICK_RAW") == 0)) {
            soundMap.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }
        if(!soundMap.containsKey("CLEAR") || (soundMap.get("CLEAR") == 0)) {
            soundMap.put("CLEAR", soundPool.load(this, R.raw.clear, 1));
        }

        feedbackAnim = AnimationUtils.loadAnimation(this, R.anim.answer_anim_alpha_gone);
        combinedListener = new CombinedAnimationListener();
        // The end of this animation, not the click, advances the quiz.
        feedbackAnim.setAnimationListener(combinedListener);

        // 初始化穿山甲广告
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // bannerContainer is assigned only in this branch, so the ad loading and its fallback
            // depend on a non-empty code id; destroyGdtBanner checks it for null.
            bannerContainer = findViewById(R.id.bannerContainer);
            mTTAdNative = AdManager.get().createAdNative(this);
            loadCsjExpressAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both ad networks' views and the adapter's loaded backgrounds.
        destroyGdtBanner();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (adp != null) {
            adp.recycleBackground();
        }
    }

    /**
     * Advances the quiz when the feedback animation ends: it hides the feedback image, counts the
     * question, refreshes or finishes the round, and releases the input lock.
     */
    private final class CombinedAnimationListener implements Animation.AnimationListener {
        private View targetView;
        @Override
        public void onAnimationStart(Animation animation) {


        }
        @Override
        public void onAnimationEnd(Animation animation) {
            targetView.setVisibility(View.GONE);
            questionSize++;
            // Example: after the tenth answer questionSize becomes 10, so no new question is drawn
            // and the result dialog opens instead. A restart from the dialog resets the counters
            // and draws a new question.
            if(questionSize < 10) {
                // 直接刷新题目
                app.playSound("CLEAR");
                refreshQuestion();
            }
            if(questionSize == 10) {
                handler.sendEmptyMessage(0);
            }
            // The lock is released even after the tenth question.
            isAnswered = false;
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
        public void setTargetView(View view) {
            this.targetView = view;
        }

    }
}
