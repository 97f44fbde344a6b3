/*
 * Plays lessons loaded through SanzijingDao one at a time. For each lesson it shows the characters
 * with their pinyin above them, a description and an enlightenment note, and plays the lesson's
 * audio. onCreate wires the views and a shared MediaPlayer, then starts LoadDataTask on a
 * background thread; that task copies the lesson database once, reads every Story into lessons and
 * reports through the main-thread handler. When loading completes, the handler shows lesson 0 via
 * playLesson, which refreshes the text before preparing the audio. The player's completion
 * listener then advances to the next lesson, so playback runs on by itself. Prev, next, the
 * catalog dialog and auto-advance check the VIP_LEFT_DAYS preference, limit users without
 * remaining days to the first five lessons and otherwise open a purchase dialog; a banner ad is
 * loaded when a code id is configured.
 */
package com.torririx.earlyeducationkindergarden.activity.guoxue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.R;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ad.AdManager;
import listener.ClickCallback;
import config.AdConfig;
import app.data.SanzijingDao;
import app.model.Story;
import util.AssetCopier;
import util.AssetLoader;
import util.ClickGuard;
import util.PrefsUtil;

import net.sqlcipher.database.SQLiteException;

/**
 * 国学播放 字注音播放
 */
public class EekdgSzjActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView descriptionView;      // 文章简介
    private TextView qidiView;             // 启蒙知识
    private TextView lessonIndexView;      // 当前课序号
    /**
     * Twelve parallel slots filled in onCreate: slot i of pinyinViews holds the pinyin for the
     * character in slot i of characterViews. Both arrays must keep the same length, because
     * showLessonText loops over characterViews.length and indexes pinyinViews with the same i.
     */
    private TextView[] pinyinViews, characterViews;
    /**
     * Created lazily by the first LOADING_DATA_START message and set back to null when dismissed,
     * so a later start message builds a fresh dialog.
     */
    private ProgressDialog loadingDialog;
    private SanzijingDao database;
    private EarlyEducationApp app;
    private SoundPool soundPool;
    /**
     * Map owned by the application object and shared with it; onCreate makes sure it holds a
     * CLICK_RAW id before any tap plays that sound.
     */
    private Map<String, Integer> soundIds;

    /**
     * Message codes for handler: the loader thread sends START before touching the database and
     * COMPLETE after lessons is filled, in that order.
     */
    private static final int LOADING_DATA_START = -1;
    private static final int LOADING_DATA_COMPLETE = 0;

    private ImageButton playButton;
    private ImageButton catalogButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Created in onCreate, reused for every lesson through reset in playCurrentAudio, and released
     * and nulled in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Index into lessons of the lesson on screen. The catalog adapter reads it to highlight and
     * scroll to the current row; it is written in handler, click and player callbacks.
     */
    private int currentIndex;
    /**
     * Filled by LoadDataTask on its background thread, which appends every row the DAO returns;
     * later code treats null or empty as having no lessons and returns early.
     */
    List<Story> lessons;

    // 广告相关变量
    private ViewGroup bannerContainer;
    /**
     * Assigned, like bannerContainer, only when AdConfig.ttBannerCodeId is non-empty; loadBannerAd
     * needs both.
     */
    private TTAdNative adLoader;
    private TTNativeExpressAd bannerAd;
    private long lastAdTime;
    /**
     * Flips to true the first time the download listener reports an active download and is not
     * reset anywhere in this activity.
     */
    private boolean downloadStarted = false;

    /**
     * Runs on the thread started in onCreate, so it reports progress only through handler messages
     * and never touches views itself.
     */
    private final class LoadDataTask implements Runnable {

        @Override
        public void run() {

            // 发送消息显示loading对话框
            handler.sendEmptyMessage(LOADING_DATA_START);

            // 复制加密的三字经数据库到内部存储空间
            if(!PrefsUtil.getBoolean(EekdgSzjActivity.this, "SANZIJING_DB")){
                // The copy runs until it succeeds once: the preference flag is written only on a
                // true result, so a failed copy is tried again on the next visit.
                if(AssetCopier.copyDatabase(EekdgSzjActivity.this, "early_edu.ekg", "sanzijing.db")) {
                    PrefsUtil.putBoolean(EekdgSzjActivity.this, "SANZIJING_DB", true);
                }
            }

            if(lessons == null){
                lessons = new ArrayList<>();
            }

            try{
                // If the query throws SQLiteException, the trace is printed and lessons may stay
                // empty. COMPLETE is still sent, so the loading dialog closes and playLesson then
                // returns early on the empty list.
                lessons.addAll(database.getAll());
            }catch (SQLiteException e){
                e.printStackTrace();
            }

            handler.sendEmptyMessage(LOADING_DATA_COMPLETE);
        }
    }

    /**
     * 处理UI更新
     */
    private Handler handler = new Handler(){
        // The handler is created together with the activity, so it uses the main thread's looper
        // and this method runs there, where dialogs and views may be touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(isDestroyed()){
                return;
            }
            switch (msg.what){
                case LOADING_DATA_START:{
                    // Built once per load and not cancelable, so the back key does not close it
                    // while lessons are read.
                    if(loadingDialog == null){
                        loadingDialog = new ProgressDialog(EekdgSzjActivity.this);
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(false);
                        loadingDialog.setMessage(getResources().getString(R.string.load_data));
                    }

                    // Avoids a second show call if START arrives while the dialog is already up.
                    if(!loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    break;
                }

                case LOADING_DATA_COMPLETE:{
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    // Loading always lands on index 0, which is below the free limit, so going
                    // straight to playLesson skips selectLesson's check without effect.
                    currentIndex = 0;
                    playLesson();
                    break;
                }
            }
        }
    };

    /**
     * 加载banner
     */
    private void loadBannerAd(String bannerId) {
        // Clears any earlier banner so a failed or new load leaves no stale view behind.
        bannerContainer.removeAllViews();

        // 获取屏幕尺寸以适配不同分辨率
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        // 限制广告最大高度
        float maxBannerHeight = getResources().getDimension(R.dimen.max_banner_height);
        // The ad keeps a 6.4:1 shape with its height capped by max_banner_height. Example: a 1080
        // px wide screen and a 200 px cap give min(168.75, 200) = 168.75 px high and 6.4 × 168.75
        // = 1080 px wide. When the cap wins, the banner is narrower than the screen.
        float adHeight = Math.min(screenWidth / 6.4f, maxBannerHeight);
        float widthPx = 6.4f * adHeight;
        float heightPx = adHeight;

        // 将像素转换为dp，因为API接受dp
        float density = displayMetrics.density;
        // setExpressViewAcceptedSize takes dp, so both pixel sizes are divided by the density; at
        // density 3 the example above becomes 360 × 56.25 dp.
        float widthDp = widthPx / density;
        float heightDp = heightPx / density;

        // 设置Banner广告位
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(bannerId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(640, 100)
                .build();

        // The load listener only stores and renders the first ad; the rendered view reaches the
        // container later, in onRenderSuccess inside setupAd.
        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                // On a load error the container is emptied so no earlier banner stays visible.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty or null result leaves the container and bannerAd as they were.
                if (list == null || list.size() == 0) {
                    return;
                }

                bannerAd = list.get(0);
                // Asks the SDK to rotate the banner every 30 000 ms.
                bannerAd.setSlideIntervalTime(30 * 1000);
                // Listeners are attached before render so the render-success callback can place
                // the view.
                setupAd(bannerAd);
                lastAdTime = System.currentTimeMillis();
                bannerAd.render();
            }
        });
    }

    /**
     * Wraps around both ends, then goes through selectLesson. Example with 10 lessons: from index
     * 0 a delta of -1 gives -1, which becomes 9; from 9 a delta of 1 gives 10, which becomes 0.
     * The wrapped target still faces the VIP rule, so a user without VIP days who wraps to 9 gets
     * the purchase dialog.
     */
    private void switchLesson(int delta){
        if(lessons == null || lessons.isEmpty()){
            return;
        }
        int targetIndex = currentIndex + delta;
        if(targetIndex < 0){
            targetIndex = lessons.size() - 1;
        }else if(targetIndex >= lessons.size()){
            targetIndex = 0;
        }
        selectLesson(targetIndex);
    }

    /**
     * Audio is kept in the app's files directory as the story's mp3 name plus .mp3. On first use
     * the asset szj/szj_n.xyw, with n = currentIndex + 1, is copied to that name, so asset
     * numbering must follow list order: index 2 copies szj/szj_3.xyw.
     */
    private void playCurrentAudio(){
        if(lessons == null || lessons.isEmpty()){
            return;
        }
        try{
            File audioFile = new File(getFilesDir().getAbsolutePath() + File.separator
                    + lessons.get(currentIndex).getMp3() + ".mp3");
            if(!audioFile.exists()){
                AssetCopier.copy(EekdgSzjActivity.this,
                        "szj/szj_" + (currentIndex + 1) + ".xyw",
                        lessons.get(currentIndex).getMp3() + ".mp3");
            }
            // reset brings the shared player back to idle so it accepts a new data source even
            // while a previous lesson is playing or prepared.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
            // prepare blocks until the data is ready; the prepared listener set in onCreate starts
            // playback and shows the pause icon. An IOException, such as a missing file after a
            // failed copy, is only printed, and the player is left without a playable source.
            mediaPlayer.prepare();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Gate for every user-chosen lesson from prev, next and the catalog. Indexes 0 to 4 are open
     * to all. A higher index with VIP_LEFT_DAYS at or below zero, or unset, which reads as 0,
     * opens the purchase dialog and leaves currentIndex and playback unchanged.
     */
    private void selectLesson(int index){
        // 非VIP用户只能学习前5课
        if(PrefsUtil.getInt(this, "VIP_LEFT_DAYS", 0) <= 0 && index > 4){
            showVipDialog();
            return;
        }
        currentIndex = index;
        playLesson();
    }

    /**
     * Text is refreshed before the audio is prepared, so the screen already shows the new lesson
     * when playback begins.
     */
    private void playLesson(){
        refreshLessonInfo();
        playCurrentAudio();
    }

    /**
     * Shows the lesson list as a bottom-anchored dialog 62% of the screen tall with a transparent
     * window background; a 2000 px screen gives a 1240 px dialog. Nothing opens before lessons are
     * loaded.
     */
    private void showCatalog(){
        if(lessons == null || lessons.isEmpty()){
            return;
        }
        final Dialog catalogDialog = new Dialog(this);
        catalogDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_szj_catalog, null, false);
        final RecyclerView catalogList = (RecyclerView) view.findViewById(R.id.recycler_catalog);
        catalogList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        catalogList.setAdapter(new CatalogAdapter(catalogDialog));
        catalogDialog.setContentView(view);

        android.view.Window window = catalogDialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Starts from the window's current attributes so only width, height and gravity
            // change.
            layoutParams.copyFrom(window.getAttributes());
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (metrics.heightPixels * 0.62f);
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.SzjCatalogWindowAnimation);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        catalogDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Scrolls once the dialog is on screen so the highlighted current lesson is in
                // view.
                catalogList.scrollToPosition(currentIndex);
            }
        });
        catalogDialog.show();
    }

    /**
     * Builds the purchase prompt in code: a crown, a title, a benefit heading, a rounded card with
     * three icon rows and two buttons. Padding, corner radii, stroke widths and the 120 px button
     * height are raw pixels, so their visual size shrinks on denser screens.
     */
    private void showVipDialog(){
        // 创建一个自定义样式的 Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 创建主容器
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(80, 48, 80, 50);

        // 添加图标
        TextView iconView = new TextView(this);
        iconView.setText("👑");
        iconView.setTextSize(32);
        iconView.setGravity(Gravity.CENTER);
        mainLayout.addView(iconView);

        // 添加标题
        TextView titleView = new TextView(this);
        titleView.setText(R.string.purchase_vip_tip);
        titleView.setTextSize(20);
        titleView.setTextColor(getResources().getColor(R.color.purchase_vip_text_color, null));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setPadding(0, 24, 0, 32);
        mainLayout.addView(titleView);

        // 添加权益说明
        TextView buyTipView = new TextView(this);
        buyTipView.setText(R.string.vip_interest_tip);
        buyTipView.setTextSize(16);
        buyTipView.setTextColor(Color.BLACK);
        buyTipView.setGravity(Gravity.LEFT);
        buyTipView.setPadding(0, 8, 0, 8);
        mainLayout.addView(buyTipView);

        // 创建兴趣描述卡片
        LinearLayout interestCard = new LinearLayout(this);
        interestCard.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(getResources().getColor(R.color.card_bg_color, null));
        cardBg.setCornerRadius(30);
        cardBg.setStroke(2, getResources().getColor(R.color.card_stroke_color, null));
        interestCard.setBackground(cardBg);

        interestCard.setPadding(40, 30, 40, 30);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        cardParams.setMargins(0, 32, 0, 32);
        interestCard.setLayoutParams(cardParams);

        // 添加三个兴趣点
        String[][] interests = {
                {"🚫", getResources().getString(R.string.interest_1)},
                {"🔓", getResources().getString(R.string.interest_2)},
                {"⭐", getResources().getString(R.string.interest_3)}
        };

        for (String[] interest : interests) {
            LinearLayout interestRow = new LinearLayout(this);
            interestRow.setOrientation(LinearLayout.HORIZONTAL);
            interestRow.setGravity(Gravity.CENTER_VERTICAL);
            interestRow.setPadding(0, 15, 0, 15);

            // 图标
            TextView iconText = new TextView(this);
            iconText.setText(interest[0]);
            iconText.setTextSize(20);
            iconText.setPadding(0, 0, 20, 0);
            interestRow.addView(iconText);

            // 文字
            TextView interestText = new TextView(this);
            interestText.setText(interest[1]);
            interestText.setTextSize(20);
            interestText.setTextColor(getResources().getColor(R.color.interest_text_color, null));
            interestRow.addView(interestText);

            interestCard.addView(interestRow);
        }

        mainLayout.addView(interestCard);

        // 创建按钮容器
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setPadding(0, 20, 0, 0);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        // 创建"再想一下"按钮（白色背景带边框）
        Button cancelBtn = new Button(this);
        cancelBtn.setText(R.string.think_again);
        cancelBtn.setTextSize(15);
        cancelBtn.setTextColor(getResources().getColor(R.color.think_again_text_color, null));
        // 创建白色背景带边框的drawable
        GradientDrawable cancelBg = new GradientDrawable();
        cancelBg.setColor(Color.WHITE);
        cancelBg.setStroke(3, getResources().getColor(R.color.think_again_text_stroke_color, null));
        cancelBg.setCornerRadius(40);
        cancelBtn.setBackground(cancelBg);
        // Width 0 with weight 1.0, here and on the buy button, splits the row evenly between the
        // two buttons.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f
        );
        cancelParams.setMargins(10, 0, 20, 0);
        cancelBtn.setLayoutParams(cancelParams);
        buttonLayout.addView(cancelBtn);

        // 创建"立即购买"按钮（水平渐变色）
        Button buyBtn = new Button(this);
        buyBtn.setText(R.string.purchase_vip_now);
        buyBtn.setTextSize(15);
        buyBtn.setTextColor(Color.WHITE);
        buyBtn.setTypeface(null, Typeface.BOLD);
        // 创建水平渐变色背景drawable
        GradientDrawable buyBg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{getResources().getColor(R.color.purchase_text_color_1, null),
                        getResources().getColor(R.color.purchase_text_color_2, null)}
        );
        buyBg.setCornerRadius(40);
        buyBtn.setBackground(buyBg);
        LinearLayout.LayoutParams buyParams = new LinearLayout.LayoutParams(
                0, 120, 1.0f
        );
        buyParams.setMargins(20, 0, 10, 0);
        buyBtn.setLayoutParams(buyParams);
        buttonLayout.addView(buyBtn);

        mainLayout.addView(buttonLayout);

        // 设置对话框内容
        builder.setView(mainLayout);
        // Cancelable, so the back key closes the prompt just as the cancel button does.
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();

        // 设置对话框窗口圆角背景
        if (dialog.getWindow() != null) {
            // The rounded drawable replaces the default window background of the dialog once it is
            // showing.
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_rounded);
        }

        // 设置按钮点击事件
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leaves the current lesson and playback as they were.
                dialog.dismiss();
            }
        });

        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before SetActivity starts, so it is gone when the user
                // returns.
                dialog.dismiss();
                // 跳转到 SetActivity
                Intent intent = new Intent(EekdgSzjActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置广告交互监听和dislike回调
     */
    private void setupAd(TTNativeExpressAd ad) {
        // Of these callbacks only onRenderSuccess acts. It replaces the container's content with
        // the rendered view, so at most one banner is shown.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        // Binding dislike here means every loaded banner can be removed by the user.
        setupDislike(ad);

        // 设置下载监听
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                }

                @Override
                public void onIdle() {
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                }
            });
        }
    }

    /**
     * Lists every lesson inside the catalog dialog. It reads the activity's lessons and
     * currentIndex directly rather than copies, and keeps the dialog so a row tap can close it.
     */
    private final class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.CatalogViewHolder> {

        private final Dialog dialog;

        CatalogAdapter(Dialog dialog){
            this.dialog = dialog;
        }

        @Override
        public int getItemCount() {
            // Counts the shared list; showCatalog opens only after it is non-empty.
            return lessons.size();
        }

        @Override
        public void onBindViewHolder(CatalogViewHolder holder, final int position) {
            Story story = lessons.get(position);
            // Only the row at currentIndex gets the selected drawables and white index text; the
            // others use the normal drawables and rgb(167, 58, 29).
            boolean selected = position == currentIndex;

            holder.itemLayout.setBackgroundResource(selected ?
                    R.drawable.bg_szj_catalog_item_selected : R.drawable.bg_szj_catalog_item_normal);
            holder.indexView.setBackgroundResource(selected ?
                    R.drawable.bg_szj_catalog_index_selected : R.drawable.bg_szj_catalog_index_normal);
            holder.indexView.setTextColor(selected ? Color.WHITE : Color.rgb(167, 58, 29));
            holder.playIcon.setBackgroundResource(selected ?
                    R.drawable.bg_szj_catalog_play_selected : R.drawable.bg_szj_catalog_play_normal);
            // Shows a 1-based number, so position 0 reads 1.
            holder.indexView.setText(String.valueOf(position + 1));
            // Spaces are stripped so a title stored with spaces between characters shows as one
            // run; a null title shows as empty text.
            String title = story.getTitle() == null ? "" : story.getTitle().replace(" ", "");
            holder.titleView.setText(title);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The catalog closes first; selectLesson may then open the purchase dialog
                    // instead of switching to a locked row.
                    dialog.dismiss();
                    selectLesson(position);
                }
            });
        }

        @Override
        public CatalogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(EekdgSzjActivity.this);
            View view = inflater.inflate(R.layout.item_szj_catalog, parent, false);
            return new CatalogViewHolder(view);
        }

        final class CatalogViewHolder extends RecyclerView.ViewHolder{

            LinearLayout itemLayout;
            TextView indexView;
            TextView titleView;
            ImageView playIcon;

            CatalogViewHolder(View itemView) {
                super(itemView);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_catalog_item);
                indexView = (TextView) itemView.findViewById(R.id.tv_catalog_index);
                titleView = (TextView) itemView.findViewById(R.id.tv_catalog_title);
                playIcon = (ImageView) itemView.findViewById(R.id.iv_catalog_play);
            }
        }
    }

    /**
     * 显示字注拼音 单个字 或 词组
     */
    private void showLessonText(Story ml) {
        // Fills the twelve pinyin and character slot pairs. Pinyin is trimmed and split on single
        // spaces, and all spaces are removed from the title so slot i gets its i-th char. Example:
        // pinyin rén zhī chū with title 人 之 初 fills slots 0 to 2 with rén/人, zhī/之, chū/初 and
        // blanks slots 3 to 11. Syllables or characters beyond twelve are not shown.
        String tempPy = ml.getPy();
        if(tempPy == null){
            tempPy = "";
        }
        String[] pys = tempPy.trim().split(" ");

        String titles = ml.getTitle();
        if(titles == null){
            titles = "";
        }
        titles = titles.replace(" ","");

        for (int i = 0; i < characterViews.length; i++) {

            // 拼音
            pinyinViews[i].setText(i < pys.length ? pys[i] : "");

            // 汉字
            characterViews[i].setText(i < titles.length() ? titles.substring(i, i + 1) : "");
        }
    }

    /**
     * 课文标题
     */
    private void refreshLessonInfo(){
        // Returns on an empty list, which also covers a failed database read.
        if(lessons == null || lessons.isEmpty()){
            return;
        }
        Story ml = lessons.get(currentIndex);
        // Example: index 2 of 24 lessons reads 第 3/24 课.
        lessonIndexView.setText("第" + " " + (currentIndex + 1) + "/" + lessons.size() + " 课");
        showLessonText(ml);
        descriptionView.setText(lessons.get(currentIndex).getDes());
        qidiView.setText(lessons.get(currentIndex).getQishi());
    }

    /**
     * 绑定dislike回调
     */
    private void setupDislike(TTNativeExpressAd ad) {
        // Picking a dislike reason empties the container and takes the banner off the screen.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // 当用户选择不喜欢时，移除banner
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    @Override
    public void onClick(final View view) {
        // The click sound plays before and outside the ClickGuard.guard callback; the button
        // action itself runs inside that callback.
        app.playSound("CLICK_RAW");

        ClickGuard.guard(view, new ClickCallback() {
            @Override
            public void onClick() {
                int viewId = view.getId();
                if (viewId == R.id.ib_play) {
                    // Toggles the shared player and keeps the icon in step: pause icon while
                    // playing, play icon while paused.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            playButton.setImageResource(R.drawable.ic_szj_play);
                        } else {
                            mediaPlayer.start();
                            playButton.setImageResource(R.drawable.ic_szj_pause);
                        }
                    }
                } else if (viewId == R.id.ib_catalog) {
                    showCatalog();
                } else if (viewId == R.id.ib_prev) {
                    switchLesson(-1);
                } else if (viewId == R.id.ib_next) {
                    switchLesson(1);
                }
            }
        });


    }

    /**
     * Setup order is safe here: the loader thread starts before the player and buttons exist, but
     * its messages are handled on the main thread only after onCreate returns. playLesson
     * therefore finds mediaPlayer and the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eekdg_szj);

        RelativeLayout rlCopy = (RelativeLayout)findViewById(R.id.ll_root);
        rlCopy.setBackgroundDrawable(AssetLoader.loadDrawable(this, "images/background/game_bg2.ekg"));

        descriptionView = (TextView) findViewById(R.id.tv_des);
        qidiView = (TextView) findViewById(R.id.tv_qidi);
        lessonIndexView = (TextView) findViewById(R.id.tv_lesson_index);
        pinyinViews = new TextView[]{
                (TextView) findViewById(R.id.tv_content1_py),
                (TextView) findViewById(R.id.tv_content2_py),
                (TextView) findViewById(R.id.tv_content3_py),
                (TextView) findViewById(R.id.tv_content4_py),
                (TextView) findViewById(R.id.tv_content5_py),
                (TextView) findViewById(R.id.tv_content6_py),
                (TextView) findViewById(R.id.tv_content7_py),
                (TextView) findViewById(R.id.tv_content8_py),
                (TextView) findViewById(R.id.tv_content9_py),
                (TextView) findViewById(R.id.tv_content10_py),
                (TextView) findViewById(R.id.tv_content11_py),
                (TextView) findViewById(R.id.tv_content12_py)
        };
        characterViews = new TextView[]{
                (TextView) findViewById(R.id.tv_content1),
                (TextView) findViewById(R.id.tv_content2),
                (TextView) findViewById(R.id.tv_content3),
                (TextView) findViewById(R.id.tv_content4),
                (TextView) findViewById(R.id.tv_content5),
                (TextView) findViewById(R.id.tv_content6),
                (TextView) findViewById(R.id.tv_content7),
                (TextView) findViewById(R.id.tv_content8),
                (TextView) findViewById(R.id.tv_content9),
                (TextView) findViewById(R.id.tv_content10),
                (TextView) findViewById(R.id.tv_content11),
                (TextView) findViewById(R.id.tv_content12)
        };

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.sanzijing);

        app = (EarlyEducationApp) getApplication();
        soundPool = app.getSoundPool();
        soundIds = app.getSoundMap();
        // Loads the click sound into the shared pool only when the map has no id for it or holds
        // 0, so repeat visits do not load it again.
        if(!soundIds.containsKey("CLICK_RAW") || soundIds.get("CLICK_RAW") == 0){
            soundIds.put("CLICK_RAW", soundPool.load(this, R.raw.click, 1));
        }

        ImageView ivBack = (ImageView)findViewById(R.id.iv_back);
        ivBack.setImageBitmap(AssetLoader.loadBitmap(this, "images/background/nav_back.ekg"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                app.playSound("CLICK_RAW");

                ClickGuard.guard(view, new ClickCallback() { @Override public void onClick() {
                    onBackPressed();
                } });
            }
        });

        // The DAO instance is fetched before the loader starts because LoadDataTask reads it from
        // the background thread.
        database = SanzijingDao.getInstance(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        }
        new Thread(new LoadDataTask()).start();

        playButton = (ImageButton) findViewById(R.id.ib_play);
        catalogButton = (ImageButton) findViewById(R.id.ib_catalog);
        prevButton = (ImageButton) findViewById(R.id.ib_prev);
        nextButton = (ImageButton) findViewById(R.id.ib_next);

        playButton.setOnClickListener(this);
        catalogButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Each prepare in playCurrentAudio leads here, so every lesson starts as soon as its audio
        // is ready.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_szj_pause);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The icon goes back to play before deciding whether to continue, so a stop at the
                // VIP limit still shows the right state.
                playButton.setImageResource(R.drawable.ic_szj_play);
                // 下一课超出免费范围时提示购买VIP
                if(PrefsUtil.getInt(EekdgSzjActivity.this, "VIP_LEFT_DAYS", 0) <= 0 && currentIndex + 1 > 4){
                    showVipDialog();
                    return;
                }

                currentIndex ++;
                // Wraps after the last lesson: with 24 lessons, index 23 becomes 24 and then 0.
                if(currentIndex == lessons.size()){
                    currentIndex = 0;
                }
                playLesson();
            }
        });

        // 初始化广告
        if (!TextUtils.isEmpty(AdConfig.ttBannerCodeId)) {
            // Ad setup runs only with a configured code id; without one, bannerContainer and
            // adLoader stay null and no banner method is reached.
            bannerContainer = (ViewGroup) findViewById(R.id.bannerContainer);

            // 创建TT广告加载器
            if (adLoader == null) {
                // The ad loader is created once, through AdManager.
                adLoader = AdManager.get().createAdNative(this);
            }

            // 加载banner广告
            loadBannerAd(AdConfig.ttBannerCodeId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a loading dialog from staying attached to the destroyed activity
        // while the load thread may still be running.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if(handler != null){
            // Pending messages are dropped, and handleMessage ignores any the loader sends later,
            // so nothing touches views or the player after destroy.
            handler.removeCallbacksAndMessages(null);
        }

        if (mediaPlayer != null) {
            // release frees the player's native resources; nulling it makes the play button's null
            // check skip it.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // 销毁广告
        if (bannerAd != null) {
            // bannerAd is set only after a successful load, so without one there is nothing to
            // destroy.
            bannerAd.destroy();
        }
    }
}
