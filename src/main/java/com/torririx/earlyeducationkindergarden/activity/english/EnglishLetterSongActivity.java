/*
 * Shows the alphabet as a six-column grid of letter images, plays an ABC song with a play/pause
 * button, runs a short burst of floating animation items, and, when configured, shows a banner ad.
 * onCreate builds the grid and starts the song. It also tells the periscope layout to post
 * PeriscopeTicker when it starts. The ticker sends message 1, and the handler adds a floating item
 * and reposts the ticker. When a banner code id is set, loadExpressAd asks for one express banner
 * and, on error, falls back to a second banner view from getOrCreateBanner. onDestroy stops
 * pending ticks and releases the ads and the player.
 */
package com.torririx.earlyeducationkindergarden.activity.english;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.besier.MusicPeriscopeLayout;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import adapter.ImageListAdapter;

import listener.ClickCallback;
import config.AdConfig;
import ad.AdManager;
import util.AssetLoader;
import util.ClickGuard;

import java.util.ArrayList;
import java.util.List;

public class EnglishLetterSongActivity extends AppCompatActivity implements View.OnClickListener {
    private EarlyEducationApp app;
    private MediaPlayer player;

    /**
     * Each message 1 adds one floating item, then reposts the ticker one second later while
     * tickCount is below 4. The first start therefore adds four items: one at once, then three
     * more at one-second steps.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (periscope != null) {
                    periscope.addFloatingItem();
                    tickCount++;
                }
                if (tickCount < 4) {
                    handler.postDelayed(ticker, 1000);
                }
            }
        }
    };


    private PeriscopeTicker ticker;
    private MusicPeriscopeLayout periscope;
    /**
     * Counts floating items added and is never reset. After the first burst, each later start adds
     * one item and does not repost the ticker, because the count is already 4 or more.
     */
    private int tickCount;

    private ImageButton playButton;

    private ViewGroup bannerContainer;

    private UnifiedBannerView bannerView;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    private long lastShowTime;
    /**
     * Set on the first download progress report of a download-type express ad.
     */
    private boolean downloadStarted;


    /**
     * Hooks up an express ad before it is rendered. The ad view goes into the container only on a
     * successful render. Dislike handling is always attached, and a download listener only for ads
     * whose interaction type is download.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View arg0, int arg1) {
            }

            @Override
            public void onAdShow(View arg0, int arg1) {
            }

            @Override
            public void onRenderFail(View arg0, String arg1, int arg2) {
            }

            @Override
            public void onRenderSuccess(View view, float arg1, float arg2) {
                // The container is cleared first so that a repeated render callback still leaves a
                // single ad view.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        setupDislike(ad);
        // Ads that are not download ads need no download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!downloadStarted) {
                    downloadStarted = true;
                }
            }

            @Override
            public void onDownloadPaused(long arg0, long arg1, String arg2, String arg3) {
            }

            @Override
            public void onDownloadFailed(long arg0, long arg1, String arg2, String arg3) {
            }

            @Override
            public void onDownloadFinished(long arg0, String arg1, String arg2) {
            }

            @Override
            public void onInstalled(String arg0, String arg1) {
            }

            @Override
            public void onIdle() {
            }
        });
    }

    /**
     * Choosing a dislike reason empties the banner container, and no other ad is loaded in its
     * place.
     */
    private void setupDislike(TTNativeExpressAd ad) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }



    /**
     * bannerContainer is only set when a banner code id is configured, so it can be null here. The
     * fallback banner is nulled after destroy so that a later getOrCreateBanner would build a
     * fresh one.
     */
    private void releaseBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }
    /**
     * Reuses the existing fallback banner if there is one. Otherwise it creates one for the
     * configured position id and adds it to bannerContainer with a 6.4:1 size. Its listener
     * callbacks are empty, so a failed load just leaves the area blank.
     */
    private UnifiedBannerView getOrCreateBanner() {
        String bannerPosID = AdConfig.gdtBannerPosId;
        if (bannerView != null) {
            return bannerView;
        }
        if (bannerView != null) {
            bannerContainer.removeView(bannerView);
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(this, bannerPosID, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError arg0) {
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }
        });
        bannerContainer.addView(bannerView, createBannerLayoutParams());
        return bannerView;
    }

    /**
     * Height is the screen width divided by 6.4, capped at max_banner_height, and width is 6.4
     * times that height. For example, a 1080 px wide screen with a 150 px cap gives 168.75 capped
     * to 150, so the banner is 960 x 150. Without the cap it would be 1080 x 168, still fitting
     * the screen width.
     */
    private FrameLayout.LayoutParams createBannerLayoutParams() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float desiredHeight = Math.min(metrics.widthPixels / 6.4f, maxHeight);
        return new FrameLayout.LayoutParams((int) (6.4f * desiredHeight), (int) desiredHeight);
    }


    /**
     * Adds 26 drawable ids in a-to-z order, and the adapter shows them in this list order.
     */
    private void fillLetterImages(List<Integer> list) {
        //letters images
        list.add(R.drawable.a);
        list.add(R.drawable.b);
        list.add(R.drawable.c);
        list.add(R.drawable.d);
        list.add(R.drawable.e);
        list.add(R.drawable.f);
        list.add(R.drawable.g);
        list.add(R.drawable.h);
        list.add(R.drawable.i);
        list.add(R.drawable.j);
        list.add(R.drawable.k);
        list.add(R.drawable.l);
        list.add(R.drawable.m);
        list.add(R.drawable.n);
        list.add(R.drawable.o);
        list.add(R.drawable.p);
        list.add(R.drawable.q);
        list.add(R.drawable.r);
        list.add(R.drawable.s);
        list.add(R.drawable.t);
        list.add(R.drawable.u);
        list.add(R.drawable.v);
        list.add(R.drawable.w);
        list.add(R.drawable.x);
        list.add(R.drawable.y);
        list.add(R.drawable.z);
    }

    /**
     * Uses the same height as createBannerLayoutParams but divides by density to turn pixels into
     * dp for the express view size. For example, 168.75 px at density 3 is 56.25 dp, so the
     * request is 360 x 56.25.
     */
    private void loadExpressAd(String posId) {
        bannerContainer.removeAllViews();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float maxHeight = getResources().getDimension(R.dimen.max_banner_height);
        float desiredHeight = Math.min(metrics.widthPixels / 6.4f, maxHeight);
        float standardHeight = desiredHeight / metrics.density;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(6.4f * standardHeight, standardHeight)
                .setImageAcceptedSize(640, 100)
                .build();
        // A load error empties the container and loads the fallback banner instead. A success with
        // no ads leaves the container empty.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int arg0, String arg1) {
                bannerContainer.removeAllViews();
                getOrCreateBanner().loadAD();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // 3 * 1000 * 10 is 30,000 ms, so the express banner carousel switches every 30
                // seconds.
                expressAd.setSlideIntervalTime(3 * 1000 * 10);
                bindExpressAd(expressAd);
                lastShowTime = System.currentTimeMillis();
                expressAd.render();
            }
        });
    }
    /**
     * Every click plays the click sound before being routed through ClickGuard.
     */
    @Override
    public void onClick(View v) {
        app.playSound("CLICK_RAW");
        switch (v.getId()) {
            case R.id.ib_play:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        // The icon shows the action a tap will take: play while paused, pause
                        // while the song is playing.
                        if (isPlaying()) {
                            playButton.setImageResource(R.drawable.play);
                            pausePlayback();
                        } else {
                            startPlayback();
                            playButton.setImageResource(R.drawable.pause);
                        }
                    }
                });
                break;
            case R.id.iv_back:
                ClickGuard.guard(v, new ClickCallback() {
                    @Override
                    public void onClick() {
                        onBackPressed();
                    }
                });
                break;
        }
    }

    /**
     * The player is created and started before the periscope listener and the ad setup, so the
     * song begins whether or not an ad is configured.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letter_song);

        RelativeLayout root = findViewById(R.id.rl_root);
        root.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg.bek"));

        app = (EarlyEducationApp) getApplication();

        playButton = findViewById(R.id.ib_play);
        playButton.setOnClickListener(this);

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);

        RecyclerView rv = findViewById(R.id.recyclerView);

        List<Integer> ResIds = new ArrayList<Integer>();
        fillLetterImages(ResIds);
        ImageListAdapter adapter = new ImageListAdapter(EnglishLetterSongActivity.this, ResIds);
        // With six columns, the 26 letters fill four full rows plus two cells in a fifth row.
        GridLayoutManager manager = new GridLayoutManager(this, 6);
        rv.setLayoutManager(manager);
        rv.setAdapter(adapter);


        // MediaPlayer.create returns an already prepared player, so start can be called without a
        // separate prepare step.
        player = MediaPlayer.create(this, R.raw.song_abc);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // After the song ends, the player is no longer playing, so the next tap goes to
        // startPlayback and plays the song again from the beginning.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(R.drawable.play);
            }
        });
        // Playback starts as soon as the screen opens, and the icon is set to pause to match.
        startPlayback();
        playButton.setImageResource(R.drawable.pause);

        ticker = new PeriscopeTicker();
        periscope = (MusicPeriscopeLayout) findViewById(R.id.periscope);
        periscope.setListener(new MusicPeriscopeLayout.OnStartListener() {

            @Override
            public void onStart() {
                // post runs the ticker on the handler's thread, which sends the first message 1
                // right away.
                handler.post(ticker);
            }
        });


        // Without a banner code id, bannerContainer and adNative stay null and no ad is requested.
        if(!TextUtils.isEmpty(AdConfig.ttBannerCodeId)){
            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);
            adNative = AdManager.get().createAdNative(this);
            loadExpressAd(AdConfig.ttBannerCodeId);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseBanner();

        if (expressAd != null) {
            expressAd.destroy();
        }
        if (handler != null) {
            // Removing callbacks drops any queued ticker runs and messages. Nulling handler makes
            // a ticker that is already running skip its send.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        releasePlayer();
    }


    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        } else
            return false;
    }

    public void pausePlayback() {
        // Pauses only while the player is actually playing, so a tap in any other state does
        // nothing here.
        if (player != null && player.isPlaying()) {
            player.getCurrentPosition();
            player.pause();
        }
    }

    public void startPlayback() {
        if (player != null) {
            player.start();
        }
    }

    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * Sends message 1 rather than doing the work itself, so the item count and reposting stay in
     * handleMessage. The null check stops ticks once onDestroy has cleared handler.
     */
    private class PeriscopeTicker implements Runnable {

        @Override
        public void run() {
            if (handler != null)
                handler.sendEmptyMessage(1);
        }
    }
}
