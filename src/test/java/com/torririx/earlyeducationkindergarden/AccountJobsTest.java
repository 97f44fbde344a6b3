/*
 * Drives the settings screen, and the account screens it opens, through Robolectric. The tests
 * check views, toasts, dialogs, started intents, stored preferences and the records kept by the
 * StandInServer. Each test starts from AppTestSupport.setUpHost, usually reaches the settings
 * screen through mine, and acts with tap or tapTile, which idle after each click. Lifecycle
 * callbacks record every created activity, so that tearDown can destroy the ones still alive. The
 * static helpers are also used by AccountJobsVipTest.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.suke.widget.SwitchButton;
import com.torririx.earlyeducationkindergarden.activity.ComplainActivity;
import com.torririx.earlyeducationkindergarden.activity.EarlyEducationApp;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.PrivacyActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.VIPInfoActivity;
import com.torririx.earlyeducationkindergarden.activity.WechatQRLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import config.AdConfig;
import server.StandInServer;
import util.PrefsUtil;

/**
 * The settings ("mine") screen and the account jobs reached from it: login, my VIP, the
 * official account and the service tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Taken from AppTestSupport in setUp. Tests set up users and failure modes on it, then check
     * what the app did to it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Host setup runs first, before the server is fetched and before callbacks are registered
        // on the application.
        AppTestSupport.setUpHost();
        server = AppTestSupport.server();
        // Registered for each test, so that OPENED lists only this test's activities.
        trackActivities();
    }

    @After
    public void tearDown() {
        // JUnit runs this after a failed test too, so a failing assertion still gets its screens
        // closed.
        closeActivities();
    }

    // ---- the settings screen ----

    @Test
    public void settingsShowTravellerScoreVersionAccountAndTiles() {
        // With no OPEN_ID stored, the screen opens in the traveller state: the login button is
        // shown and the detail arrow is hidden.
        SetActivity set = mine();
        assertEquals("游客", text(set, R.id.tv_vip_level));
        assertEquals(View.VISIBLE, set.findViewById(R.id.btn_wechat_login).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.iv_detail).getVisibility());
        // The score label must match whatever SCORE holds, which is 0 when the key is absent.
        assertEquals(String.valueOf(PrefsUtil.getInt(set, "SCORE")), text(set, R.id.tv_score));
        assertEquals("版本：V1.0", text(set, R.id.tv_version));
        // The account name is the entry of the wechat_official_account array at
        // AdConfig.wechatIndex, and the title puts a prefix in front of it.
        String account = set.getResources().getStringArray(R.array.wechat_official_account)[AdConfig.wechatIndex];
        assertEquals("微信公众号：" + account, text(set, R.id.tv_wechat_title));
        assertNotNull(((ImageView) set.findViewById(R.id.iv)).getDrawable());
        // There are four VIP tiles and three service tiles; the tapTile positions used in the
        // other tests index into these lists.
        assertEquals(4, ((RecyclerView) set.findViewById(R.id.recyclerViewVIP)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) set.findViewById(R.id.recyclerViewMoreService)).getAdapter().getItemCount());

        SwitchButton music = set.findViewById(R.id.switch_button);
        // Flipping the switch either way writes its new state to MUSIC_ON.
        music.setChecked(!music.isChecked());
        assertEquals(music.isChecked(), PrefsUtil.getBoolean(set, "MUSIC_ON"));
        // Turning music on must leave the application holding a nonzero background stream id.
        music.setChecked(true);
        assertTrue(((EarlyEducationApp) set.getApplication()).getBgStreamId() != 0);
    }

    @Test
    public void legalAndComplaintRowsOpenTheirScreens() {
        SetActivity set = mine();
        // Each pair is a row's view id and the PRIVACY_TYPE extra that row must send. Type 3 is
        // covered by the login dialog test.
        int[][] rows = {{R.id.rl_yszc, 0}, {R.id.rl_yhxy, 1}, {R.id.rl_user_info_list, 4}, {R.id.rl_user_info_share_sdks, 5}};
        for (int[] row : rows) {
            tap(set.findViewById(row[0]));
            // Each row's check reads the next started intent right after that row's own tap.
            Intent intent = AppTestSupport.nextIntent(set);
            assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(row[1], intent.getIntExtra("PRIVACY_TYPE", -1));
        }
        tap(set.findViewById(R.id.rl_complain));
        assertEquals(ComplainActivity.class.getName(), AppTestSupport.nextIntent(set).getComponent().getClassName());
    }

    @Test
    public void vipTilesTellTheTravellerToBuyAndTheVipWhatHeHas() {
        SetActivity set = mine();
        // With no VIP_LEFT_DAYS stored, tiles 0 and 2 both answer with a buy-first message in a
        // dialog.
        tapTile(set, R.id.recyclerViewVIP, 0);
        assertEquals("开通VIP会员后自动解锁所有功能和内容。", dialogText(R.id.tv_dialog_message));
        tapTile(set, R.id.recyclerViewVIP, 2);
        assertEquals("开通VIP会员后才可以进入学习交流QQ群。", dialogText(R.id.tv_dialog_message));

        // Thirty stored days make the user a VIP without contacting the server. Tile 1 now
        // confirms that ads are removed, and tile 2 opens the chat URL instead of showing a
        // dialog.
        PrefsUtil.putInt(set, "VIP_LEFT_DAYS", 30);
        tapTile(set, R.id.recyclerViewVIP, 1);
        assertEquals("您已经是VIP会员，已经去除了所有广告。", dialogText(R.id.tv_dialog_message));
        tapTile(set, R.id.recyclerViewVIP, 2);
        assertEquals(AdConfig.qqChatUrlPrefix + AdConfig.qqNumber, AppTestSupport.nextIntent(set).getDataString());
    }

    // ---- login ----

    @Test
    public void qrLoginRegistersTheUserAndShowsANormalMember() {
        SetActivity set = mine();
        // The QR login screen is started for a result. Robolectric does not launch started
        // activities, so the test builds that screen by hand from the same intent.
        Intent qr = openQrLogin(set);
        assertEquals(WechatQRLoginActivity.class.getName(), qr.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(WechatQRLoginActivity.class, qr).setup().get();
        // Waits until the QR image arrives, then until the screen finishes by itself once the
        // login completes.
        AppTestSupport.idleUntil(() -> ((ImageView) login.findViewById(R.id.iv_pay_qr)).getDrawable() != null);
        assertTrue(text(login, R.id.tv_pay_qr_tip).contains("秒内用另一个手机的微信扫码登录"));
        AppTestSupport.idleUntil(login::isFinishing);
        // 121 is the result code that the settings screen receives from login; the result intent
        // carries OPEN_ID.
        assertEquals(121, shadowOf(login).getResultCode());
        Intent result = shadowOf(login).getResultIntent();

        // Hands the login result to the settings screen, which registers the user with the server
        // and refreshes its header.
        shadowOf(set).receiveResult(qr, 121, result);
        AppTestSupport.idleUntil(() -> "普通用户".equals(text(set, R.id.tv_vip_level)));
        // The stored id wraps the returned one as "8" + id + "x", so in the next test
        // "openid-known" becomes "8openid-knownx".
        String openId = "8" + result.getStringExtra("OPEN_ID") + "x";
        assertEquals(openId, PrefsUtil.getString(set, "OPEN_ID"));
        assertTrue(server.hasUser(openId));
        assertEquals(View.GONE, set.findViewById(R.id.btn_wechat_login).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.iv_detail).getVisibility());
        // A fresh registration has no VIP days, which is why the normal-member label shows.
        assertEquals(0, PrefsUtil.getInt(set, "VIP_LEFT_DAYS"));
    }

    @Test
    public void knownUserLogsInAndAVipIsShownAsVip() {
        // Thirty days are set on the server under the wrapped id before login, so the login
        // reports a VIP.
        server.setVipDays("8openid-knownx", 30);
        SetActivity set = mine();
        shadowOf(set).receiveResult(openQrLogin(set), 121, new Intent().putExtra("OPEN_ID", "openid-known"));
        AppTestSupport.idleUntil(() -> "VIP会员".equals(text(set, R.id.tv_vip_level)));
        assertTrue(ShadowToast.showedToast("登录成功"));
        assertEquals(30, PrefsUtil.getInt(set, "VIP_LEFT_DAYS"));
        // A VIP's score shows as 999, and both banner ids in AdConfig are emptied.
        assertEquals("999", text(set, R.id.tv_score));
        assertEquals("", AdConfig.ttBannerCodeId);
        assertEquals("", AdConfig.gdtBannerPosId);
    }

    @Test
    public void failedTokenFetchToastsAndClosesTheQrScreen() {
        // The home screen starts first; the QR screen is then built with no intent extras.
        AppTestSupport.startHome();
        // With no token from the server, the QR screen toasts the error and finishes without ever
        // loading a QR image.
        server.setTokenAvailable(false);
        Activity login = Robolectric.buildActivity(WechatQRLoginActivity.class).setup().get();
        AppTestSupport.idleUntil(login::isFinishing);
        assertEquals("获取登录二维码出错", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) login.findViewById(R.id.iv_pay_qr)).getDrawable());
    }

    @Test
    public void registerFailureCodesToastAndStoreNothing() {
        SetActivity set = mine();
        Intent qr = openQrLogin(set);
        // Register code 3 is a refusal, and the app toasts the registration failure.
        server.setRegisterCode(3);
        shadowOf(set).receiveResult(qr, 121, new Intent().putExtra("OPEN_ID", "openid-refused"));
        AppTestSupport.idleUntil(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // When offline, the register call fails outright and a different toast, the exception one,
        // appears.
        server.setOffline(true);
        // onActivityResult is called directly, with request code 120 and result code 121, to
        // deliver a second login result.
        set.onActivityResult(120, 121, new Intent().putExtra("OPEN_ID", "openid-offline"));
        AppTestSupport.idleUntil(() -> "注册异常".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure may store an OPEN_ID or leave the traveller state.
        assertNull(PrefsUtil.getString(set, "OPEN_ID"));
        assertEquals("游客", text(set, R.id.tv_vip_level));
    }

    @Test
    public void loginDialogOpensTheUserAgreement() {
        SetActivity set = mine();
        // For a traveller, btn_vip opens the login dialog, whose message holds clickable spans.
        tap(set.findViewById(R.id.btn_vip));
        TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message);
        android.text.Spanned text = (android.text.Spanned) message.getText();
        android.text.style.ClickableSpan[] spans = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        // The first span must cover exactly the agreement title, brackets included.
        assertEquals("《用户服务协议》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // onClick is called on the span directly, the same call a touch on its text would make.
        spans[0].onClick(message);
        Intent intent = AppTestSupport.nextIntent(set);
        assertEquals(PrivacyActivity.class.getName(), intent.getComponent().getClassName());
        // Type 3 is the user agreement, the one PRIVACY_TYPE value that the settings rows do not
        // send.
        assertEquals(3, intent.getIntExtra("PRIVACY_TYPE", -1));
    }

    // ---- my VIP ----

    @Test
    public void myVipShowsTheAccountCopiesItsIdAndLogsOut() {
        // The id is already in wrapped form, because openMyVip stores it straight into OPEN_ID.
        String user = "8openid-myvipx";
        server.setVipDays(user, 12);
        VIPInfoActivity info = openMyVip(user);
        // The level label is filled in only after the server answers, so the test waits for it.
        AppTestSupport.idleUntil(() -> "VIP会员".equals(text(info, R.id.tv_my_vip_level)));
        assertEquals(user, text(info, R.id.tv_user_id));
        assertEquals("12", text(info, R.id.tv_my_vip_letf_days));
        assertEquals(View.GONE, info.findViewById(R.id.btn_purchase_vip).getVisibility());

        // Tapping the id row copies the id to the clipboard and shows a toast.
        tap(info.findViewById(R.id.ll_user_id));
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Logging out finishes the screen with result 112 and clears both OPEN_ID and
        // VIP_LEFT_DAYS.
        tap(info.findViewById(R.id.btn_exit));
        assertTrue(info.isFinishing());
        assertEquals(112, shadowOf(info).getResultCode());
        assertNull(PrefsUtil.getString(info, "OPEN_ID"));
        assertEquals(0, PrefsUtil.getInt(info, "VIP_LEFT_DAYS"));
    }

    @Test
    public void normalMemberSeesTheBuyButtonAndTheServerDays() {
        String user = "8openid-normalx";
        server.setVipDays(user, 0);
        VIPInfoActivity info = openMyVip(user);
        // Waits for the days label to show the server's 0, then checks the level and the now
        // visible buy button.
        AppTestSupport.idleUntil(() -> "0".equals(text(info, R.id.tv_my_vip_letf_days)));
        assertEquals("普通用户", text(info, R.id.tv_my_vip_level));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_purchase_vip).getVisibility());
    }

    @Test
    public void accountCancellationAsksDeletesAndClearsTheAccount() {
        String user = "8openid-leavingx";
        server.setVipDays(user, 0);
        VIPInfoActivity info = openMyVip(user);
        // btn_qq opens the cancellation dialog, and its positive button confirms.
        tap(info.findViewById(R.id.btn_qq));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号注销说明", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(info::isFinishing);
        // Cancellation ends with result 105 once the server has deleted the user, and the local id
        // is cleared as well.
        assertEquals(105, shadowOf(info).getResultCode());
        assertFalse(server.hasUser(user));
        assertNull(PrefsUtil.getString(info, "OPEN_ID"));
        assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountCancellationOfAnUnknownUserToastsTheFailure() {
        // This id is never given days through setVipDays, so the deletion fails.
        VIPInfoActivity info = openMyVip("8openid-strangerx");
        tap(info.findViewById(R.id.btn_qq));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> "账号注销失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open and the stored id is kept.
        assertFalse(info.isFinishing());
        assertEquals("8openid-strangerx", PrefsUtil.getString(info, "OPEN_ID"));
    }

    // ---- official account and service tiles ----

    @Test
    public void officialAccountQrIsSavedAndItsNameCopied() {
        SetActivity set = mine();
        // btn_wechat saves the account's QR image and shows a toast; ll_wechat then copies the
        // account name shown in the title.
        tap(set.findViewById(R.id.btn_wechat));
        assertEquals("二维码已保存到相册", ShadowToast.getTextOfLatestToast());
        tap(set.findViewById(R.id.ll_wechat));
        ClipboardManager clip = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
        String account = set.getResources().getStringArray(R.array.wechat_official_account)[AdConfig.wechatIndex];
        assertEquals(account, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqGroupCostsEightyPointsOnceOrIsFree() {
        SetActivity set = mine();
        // Mode 0 charges for the group. 50 points are short of the 80 it costs, so the no-coin
        // dialog with its lottery button appears and nothing is started.
        AdConfig.qqAccessMode = 0;
        PrefsUtil.putInt(set, "SCORE", 50);
        tapTile(set, R.id.recyclerViewMoreService, 0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_no_coin_lottery));
        assertNull(shadowOf(set).getNextStartedActivity());

        // At 100 points the chat opens and 80 points are taken: 100 - 80 = 20, which is both
        // stored and shown.
        PrefsUtil.putInt(set, "SCORE", 100);
        tapTile(set, R.id.recyclerViewMoreService, 0);
        assertEquals(AdConfig.qqChatUrlPrefix + AdConfig.qqNumber, AppTestSupport.nextIntent(set).getDataString());
        assertEquals(20, PrefsUtil.getInt(set, "SCORE"));
        assertEquals("20", text(set, R.id.tv_score));
        // A second tap opens the chat again and the score stays 20.
        tapTile(set, R.id.recyclerViewMoreService, 0);
        assertEquals(AdConfig.qqChatUrlPrefix + AdConfig.qqNumber, AppTestSupport.nextIntent(set).getDataString());
        assertEquals(20, PrefsUtil.getInt(set, "SCORE"));

        // With PAIED_QQ false and mode 2, the chat still opens and nothing is charged.
        PrefsUtil.putBoolean(set, "PAIED_QQ", false);
        AdConfig.qqAccessMode = 2;
        tapTile(set, R.id.recyclerViewMoreService, 0);
        assertEquals(AdConfig.qqChatUrlPrefix + AdConfig.qqNumber, AppTestSupport.nextIntent(set).getDataString());
        assertEquals(20, PrefsUtil.getInt(set, "SCORE"));
        // AdConfig is static, so the mode is put back to 0 rather than left at 2.
        AdConfig.qqAccessMode = 0;
    }

    @Test
    public void rateTileOpensTheMarketOrToastsAndGroupTileOpensTheGroup() {
        SetActivity set = mine();
        tapTile(set, R.id.recyclerViewMoreService, 1);
        // The rate tile targets the market page for this app's own package name.
        assertEquals("market://details?id=" + set.getPackageName(), AppTestSupport.nextIntent(set).getDataString());
        tapTile(set, R.id.recyclerViewMoreService, 2);
        assertEquals(AdConfig.qqGroupUrlPrefix + AdConfig.qqGroupKey, AppTestSupport.nextIntent(set).getDataString());

        // From here on, Robolectric makes startActivity throw ActivityNotFoundException when no
        // activity resolves the intent, so the rate tile falls back to its toast.
        shadowOf(set.getApplication()).checkActivities(true);
        tapTile(set, R.id.recyclerViewMoreService, 1);
        assertEquals("尚未安装应用市场，无法评分", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** The activities this test created and not yet destroyed. */
    private static final Set<Activity> OPENED = new LinkedHashSet<>();

    /**
     * Clears the set first. The callbacks then add each created activity and drop it again when it
     * is destroyed.
     */
    static void trackActivities() {
        OPENED.clear();
        // Registered on the application of the test that is running.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { OPENED.add(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { OPENED.remove(activity); }
        });
    }

    /**
     * Destroys what the test left open: the screens observe app-wide event-bus keys, and a
     * screen left alive would also hear the next test's events.
     */
    static void closeActivities() {
        // Iterates over a copy, because each destroy calls onActivityDestroyed, which removes from
        // OPENED while the loop is running.
        for (Activity activity : new ArrayList<>(OPENED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
        OPENED.clear();
    }

    /** From the home screen's "mine" button to the settings screen. */
    static SetActivity mine() {
        // Every call starts a new home screen, so each mine() gives a settings screen on top of
        // its own home.
        MainActivity home = AppTestSupport.startHome();
        home.findViewById(R.id.ll_mine).performClick();
        // The cast fails if the click started anything other than the settings screen.
        return (SetActivity) AppTestSupport.next(home);
    }

    /** Login dialog, then (no WeChat app) the QR fallback: the QR login screen SetActivity starts for result. */
    static Intent openQrLogin(SetActivity set) {
        // Each step taps inside the newest dialog, so the dialogs must appear in this order: login
        // choice, then confirmation.
        tap(set.findViewById(R.id.btn_wechat_login));
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_wx_login2));
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_confirm));
        // Returns the intent only; the caller either builds the QR screen from it or feeds a
        // result back for it.
        return AppTestSupport.nextIntent(set);
    }

    /** A logged-in user's head icon on the settings screen opens my VIP. */
    static VIPInfoActivity openMyVip(String openId) {
        MainActivity home = AppTestSupport.startHome();
        // OPEN_ID is written before the click, so the settings screen opens already logged in and
        // shows the head icon that leads to my VIP.
        PrefsUtil.putString(home, "OPEN_ID", openId);
        home.findViewById(R.id.ll_mine).performClick();
        SetActivity set = (SetActivity) AppTestSupport.next(home);
        tap(set.findViewById(R.id.iv_head));
        return (VIPInfoActivity) AppTestSupport.next(set);
    }

    /**
     * Idles after the click, so any work the click posted has run before the test checks anything.
     */
    static void tap(View view) {
        view.performClick();
        AppTestSupport.idle();
    }

    static void tapTile(Activity activity, int recyclerId, int position) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Only bound positions have a view holder. The click goes to the tile's cardView_function
        // child, not to the item root.
        tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView_function));
    }

    /**
     * Reads a text view from the newest dialog, and fails if no dialog has been shown.
     */
    static String dialogText(int id) {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
    }
}
