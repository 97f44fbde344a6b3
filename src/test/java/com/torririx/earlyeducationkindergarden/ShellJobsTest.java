/*
 * Runs the app's shell screens under Robolectric: each test builds activities directly, reads what
 * they started from their shadows, and hands results and key events back by hand. Every test first
 * calls AppTestSupport's host setup, whose fake server supplies the config JSON and VIP days and
 * logs requests for configRequests to count. Shared preferences such as FIRST_INSTALL, OPEN_COUNT,
 * FEEDBACK, MUSIC_ON and SCREEN_DIRECTION carry state between steps, and a test sets them before
 * building an activity to choose a branch. The static, package-private helpers at the end wrap the
 * common steps: start, Back presses, the legal-page checks and the consent request.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AppTestSupport.app;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.card;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torririx.earlyeducationkindergarden.activity.CustomerActivity;
import com.torririx.earlyeducationkindergarden.activity.LoginActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.MoreActivity;
import com.torririx.earlyeducationkindergarden.activity.PrivacyActivity;
import com.torririx.earlyeducationkindergarden.activity.PrivacyAndUserAgreementDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.SplashActivity1;
import com.torririx.earlyeducationkindergarden.activity.chinese.ChineseWordActivity;
import com.torririx.earlyeducationkindergarden.activity.guoxue.EekdgGxDirectoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import config.AdConfig;
import dialog.FunctionSelectDialog;
import util.PrefsUtil;

/**
 * The licence gate, first-run consent, the legal pages, the start (config,
 * ad flags, VIP check) and the home screen with its exit, feedback and rotation dialogs.
 * The function picker, More, customer service, complaints and results are in ShellJobsPart2Test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Expected page URLs indexed by PRIVACY_TYPE 0 to 5; the per-type loop relies on index and
     * type matching, and the consent links use entries 0 and 1.
     */
    static final String[] LEGAL_URLS = {"http://docs.example/pay_yszc.html", "http://docs.example/new_yhxy.html",
            "http://docs.example/study_pay.html", "http://docs.example/user_privacy.html",
            "http://docs.example/ysjgrxxqd.html", "http://docs.example/gxqd.html"};

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
    }

    // ---- licence gate ----

    @Test
    public void launcherRefusesThisMachinesCertificateAndStartsNothing() {
        // The launch intent is looked up from the package manager rather than built, so the next
        // line also proves LoginActivity is the launcher component.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // Consent is set beforehand so the first-run flow is out of the way; the toast below shows
        // the certificate check is what finishes the screen.
        PrefsUtil.putBoolean(app(), "FIRST_INSTALL", true);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        assertTrue(login.isFinishing());
        assertEquals("应用签名校验失败，请从正规渠道下载安装", ShadowToast.getTextOfLatestToast());
        // Null here means the gate started no other screen at all.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- first-run consent ----

    @Test
    public void agreeingOnFirstRunStoresConsentAndGoesHome() {
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        // Reads the splash's consent request, checking request code 16 and the target, and returns
        // the intent used to build the consent screen.
        Intent ask = consentAskedBy(splash);
        Activity consent = Robolectric.buildActivity(PrivacyAndUserAgreementDialogActivity.class, ask).setup().get();
        assertEquals("《隐私政策》", text(consent, R.id.tv_privacy));
        assertEquals("同意", text(consent, R.id.btn_qq));

        // Back on the consent screen is ignored, so it stays open until one of its buttons is
        // tapped.
        back(consent);
        assertFalse(consent.isFinishing());
        tap(consent.findViewById(R.id.btn_qq));

        assertTrue(consent.isFinishing());
        // 17 is the agree result. The splash only sees it once the next line delivers it by hand,
        // because activities built separately by Robolectric are not linked by result routing.
        assertEquals(17, shadowOf(consent).getResultCode());
        shadowOf(splash).receiveResult(ask, 17, null);
        // Consent is read only after the result has reached the splash, and the splash's next
        // screen is home.
        assertTrue(PrefsUtil.getBoolean(app(), "FIRST_INSTALL"));
        assertTrue(AppTestSupport.next(splash) instanceof MainActivity);
    }

    @Test
    public void disagreeingClosesTheAppWithoutConsent() {
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        Intent ask = consentAskedBy(splash);
        Activity consent = Robolectric.buildActivity(PrivacyAndUserAgreementDialogActivity.class, ask).setup().get();

        tap(consent.findViewById(R.id.btn_back));

        // 18 is the refuse result; delivering it finishes the splash, stores no consent and starts
        // nothing.
        assertEquals(18, shadowOf(consent).getResultCode());
        shadowOf(splash).receiveResult(ask, 18, null);
        assertTrue(splash.isFinishing());
        assertFalse(PrefsUtil.getBoolean(app(), "FIRST_INSTALL"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // ---- legal pages ----

    @Test
    public void consentLinksOpenThePrivacyPolicyAndTheUserAgreement() {
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        Activity consent = Robolectric.buildActivity(PrivacyAndUserAgreementDialogActivity.class,
                consentAskedBy(splash)).setup().get();

        // Both links are tapped on the same open consent screen, and each next call takes the page
        // started by the tap just before it.
        tap(consent.findViewById(R.id.tv_privacy));
        Activity policy = AppTestSupport.next(consent);
        tap(consent.findViewById(R.id.tv_user_agreement));
        Activity agreement = AppTestSupport.next(consent);

        assertLegalPage(policy, "隐私政策", LEGAL_URLS[0]);
        assertLegalPage(agreement, "用户协议", LEGAL_URLS[1]);
        // The page's back arrow finishes it.
        tap(agreement.findViewById(R.id.iv_back));
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void eachPrivacyTypeHasItsTitleAndPageAndVivoItsOwnPolicy() {
        // privacy_arr must hold exactly six titles, and type N must show title N and load
        // LEGAL_URLS[N].
        String[] titles = app().getResources().getStringArray(R.array.privacy_arr);
        assertEquals(6, titles.length);
        for (int type = 0; type < 6; type++) {
            assertLegalPage(legalPage(type), titles[type], LEGAL_URLS[type]);
        }

        // Writing CHANNEL into the app's metadata through the package manager's shadow changes the
        // channel the page reads; only type 0 switches to a channel-specific policy, while type 1
        // keeps the shared agreement.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "vivo");
        assertLegalPage(legalPage(0), titles[0], "http://docs.example/etzjyey_pay_yszc.html");
        assertLegalPage(legalPage(1), titles[1], LEGAL_URLS[1]);
    }

    // ---- start ----

    @Test
    public void startFetchesConfigAppliesTheChannelFlagsAndGoesHome() {
        // Counted first, so the check below proves exactly one new config fetch for this start.
        int before = configRequests();

        // Version 1 equals the local versionCode, so the newer-version rule is off and the
        // channel's flags decide: banner and splash ids stay set while the other ids and keys end
        // empty, and wechat and addqq land in AdConfig.
        start("{\"version\":1,\"official\":\"1100\",\"wechat\":2,\"addqq\":2,\"othersad\":0,"
                + "\"qd\":\"a#666#b#666#c\"}");

        assertEquals(before + 1, configRequests());
        assertEquals("YOUR_CSJ_CODE_ID_1", AdConfig.ttBannerCodeId);
        assertEquals("YOUR_CSJ_SPLASH_CODE_ID", AdConfig.splashCodeId);
        assertEquals("", AdConfig.gdtBannerPosId);
        // Joining the four fields asserts in one step that every one of them is empty.
        assertEquals("", AdConfig.gdtSecretId + AdConfig.gdtToken + AdConfig.gdtKey + AdConfig.ttAppKey);
        assertEquals(2, AdConfig.wechatIndex);
        assertEquals(2, AdConfig.qqAccessMode);
    }

    @Test
    public void aNewerOnlineVersionTurnsEveryAdOnUnlessTheChannelOffsetCoversIt() {
        // local versionCode is 1: 3 - offset > 1 turns every id on, whatever the channel's flags
        start("{\"version\":3,\"official\":\"0\",\"hwad\":2,\"othersad\":0}");
        // official is 0 yet every id is on: with othersad 0, 3 - 0 = 3 is above 1.
        assertAllAdIds("YOUR_AD_ID_1", "YOUR_CSJ_CODE_ID_1", "YOUR_CSJ_SPLASH_CODE_ID", "YOUR_CSJ_CODE_ID_2");

        // Only the offsets changed: othersad 2 gives 3 - 2 = 1, not above 1, so the channel's
        // official 0 applies and every id ends empty.
        start("{\"version\":3,\"official\":\"0\",\"hwad\":0,\"othersad\":2}");
        assertAllAdIds("", "", "", "");
    }

    @Test
    public void anUnreachableServerOrAConfigWithoutTheChannelFallsBackToEveryAd() {
        // With the server offline the config fetch fails, and start(null) reaches home with every
        // ad id set.
        AppTestSupport.server().setOffline(true);
        start(null);
        assertAllAdIds("YOUR_AD_ID_1", "YOUR_CSJ_CODE_ID_1", "YOUR_CSJ_SPLASH_CODE_ID", "YOUR_CSJ_CODE_ID_2");

        AppTestSupport.server().setOffline(false);
        // The test build's channel reads the official key, so 0 there turns every id off.
        start("{\"version\":1,\"official\":\"0\"}");
        assertAllAdIds("", "", "", "");
        // A config with only an hw entry lacks that key, and the missing channel falls back to
        // every id on.
        start("{\"version\":1,\"hw\":\"0\"}");
        assertAllAdIds("YOUR_AD_ID_1", "YOUR_CSJ_CODE_ID_1", "YOUR_CSJ_SPLASH_CODE_ID", "YOUR_CSJ_CODE_ID_2");
    }

    @Test
    public void aVipWithDaysLeftSkipsTheConfigAndEveryAd() {
        // The fake server reports 30 VIP days for this id, and the stored OPEN_ID makes the app
        // ask about it.
        AppTestSupport.server().setVipDays("vip-user", 30);
        PrefsUtil.putString(app(), "OPEN_ID", "vip-user");
        int before = configRequests();

        start(null);

        // A VIP start stores the days, sets SCORE to 999, clears every ad id and makes no config
        // request.
        assertEquals(30, PrefsUtil.getInt(app(), "VIP_LEFT_DAYS"));
        assertEquals(999, PrefsUtil.getInt(app(), "SCORE"));
        assertAllAdIds("", "", "", "");
        assertEquals(before, configRequests());
    }

    @Test
    public void anExpiredOrUnknownUserGetsTheConfig() {
        // Zero days counts as expired: the days are still stored as 0, but the config is then
        // fetched.
        AppTestSupport.server().setVipDays("expired-user", 0);
        PrefsUtil.putString(app(), "OPEN_ID", "expired-user");
        int before = configRequests();
        start(null);
        assertEquals(0, PrefsUtil.getInt(app(), "VIP_LEFT_DAYS"));
        assertEquals(before + 1, configRequests());

        // An id the server has no days for also gets the config, the second fetch since the count
        // was taken.
        PrefsUtil.putString(app(), "OPEN_ID", "nobody");
        start(null);
        assertEquals(before + 2, configRequests());
    }

    // ---- home ----

    @Test
    public void homeShowsItsCardsAndBarAndOpensEachPlace() {
        MainActivity main = AppTestSupport.startHome();

        assertNotNull(app().getSoundPool());
        assertTrue(app().getSoundMap().containsKey("CLICK_RAW"));
        assertTrue(app().getSoundMap().containsKey("BGSONG_RAW"));
        // The first home start counts 1 from an unset counter.
        assertEquals(1, PrefsUtil.getInt(app(), "OPEN_COUNT"));
        RecyclerView cards = main.findViewById(R.id.recyclerView);
        assertEquals(6, cards.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ib_gscsx_gx).getVisibility());

        // Card 0 opens the function picker; Back on the dialog closes it before the next card is
        // tapped.
        tap(card(main, 0));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof FunctionSelectDialog && picker.isShowing());
        picker.onBackPressed();
        // Runs 300 ms of pending looper work left by the closed picker before the next tap.
        idle(300);
        tap(card(main, 4));
        Intent shapes = AppTestSupport.nextIntent(main);
        assertEquals(ChineseWordActivity.class.getName(), shapes.getComponent().getClassName());
        // Card position 4 passes GRADE_INDEX 5, one more than its position.
        assertEquals(5, shapes.getIntExtra("GRADE_INDEX", -1));
        assertOpens(main, R.id.ib_gscsx_gx, EekdgGxDirectoryActivity.class);
        assertOpens(main, R.id.ll_mine, SetActivity.class);
        assertOpens(main, R.id.ll_customer, CustomerActivity.class);
        assertOpens(main, R.id.ll_more, MoreActivity.class);
    }

    @Test
    public void opensAreCountedUpToFourAndOnlyUntilFeedbackIsGiven() {
        // At 4 the counter is capped, so starting home leaves it at 4.
        PrefsUtil.putInt(app(), "OPEN_COUNT", 4);
        AppTestSupport.startHome();
        assertEquals(4, PrefsUtil.getInt(app(), "OPEN_COUNT"));

        // Once FEEDBACK is true the counter stops too: 2 stays 2.
        PrefsUtil.putInt(app(), "OPEN_COUNT", 2);
        PrefsUtil.putBoolean(app(), "FEEDBACK", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, PrefsUtil.getInt(app(), "OPEN_COUNT"));
    }

    @Test
    public void theBackgroundSongLoopsOnceLoadedOnlyWhenMusicIsOn() {
        AppTestSupport.startHome();
        // With music off, a finished song load plays nothing and the stored stream id stays 0.
        loaded();
        assertEquals(0, songPlays().size());
        assertEquals(0, app().getBgStreamId());

        PrefsUtil.putBoolean(app(), "MUSIC_ON", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A click sound finishing its load must not start the song; only the bgsong load does.
        shadowOf(app().getSoundPool()).notifyResourceLoaded(R.raw.click, true);
        assertEquals(0, songPlays().size());
        // Two load reports still give one playback, and loop -1 is SoundPool's value for looping
        // without end.
        loaded();
        loaded();
        assertEquals(1, songPlays().size());
        assertEquals(-1, songPlays().get(0).loop);
        assertTrue(app().getBgStreamId() != 0);
    }

    // ---- exit, feedback, rotation tip ----

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = AppTestSupport.startHome();

        // No looper time passes between the two presses, so the second falls inside the two-second
        // window.
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        back(main);

        assertTrue(main.isFinishing());
    }

    @Test
    public void afterFourOpensExitAsksForFeedbackAndItsExitRemembersIt() {
        // 3 becomes 4 on this start, the count at which the double Back shows the feedback dialog
        // instead of exiting.
        PrefsUtil.putInt(app(), "OPEN_COUNT", 3);
        MainActivity main = AppTestSupport.startHome();

        Dialog feedback = doubleBack(main);
        assertFalse(main.isFinishing());
        // The dialog's exit closes it, stores FEEDBACK and then finishes home.
        tap(feedback.findViewById(R.id.btn_exit));

        assertFalse(feedback.isShowing());
        assertTrue(PrefsUtil.getBoolean(app(), "FEEDBACK"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateOpensTheMarketPage() {
        PrefsUtil.putInt(app(), "OPEN_COUNT", 3);
        MainActivity main = AppTestSupport.startHome();

        // Rating also stores FEEDBACK but leaves home open, sending a view intent for this
        // package's market page.
        tap(doubleBack(main).findViewById(R.id.btn_rate));

        Intent market = AppTestSupport.nextIntent(main);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), market.getData());
        assertTrue(PrefsUtil.getBoolean(app(), "FEEDBACK"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void rateWithoutAMarketAppSaysSo() {
        PrefsUtil.putInt(app(), "OPEN_COUNT", 3);
        MainActivity main = AppTestSupport.startHome();
        // checkActivities(true) makes startActivity throw for an intent no installed activity
        // handles, which stands for a device with no app market.
        shadowOf(app()).checkActivities(true);

        tap(doubleBack(main).findViewById(R.id.btn_rate));

        // The failed start is caught and reported in a toast, and FEEDBACK is still stored.
        assertEquals("尚未安装应用市场，无法评分", ShadowToast.getTextOfLatestToast());
        assertTrue(PrefsUtil.getBoolean(app(), "FEEDBACK"));
    }

    @Test
    public void landscapeShowsTheRotationTipWithItsThreeButtons() {
        // A display rotated 90 degrees makes the home screen show its rotation tip on start.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        MainActivity main = AppTestSupport.startHome();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(((TextView) tip.findViewById(R.id.tv_rotation_tip2)).getText().toString().contains("自动旋转屏幕"));
        // Settings dismisses the tip and opens the system settings screen.
        tap(tip.findViewById(R.id.btn_settings));
        assertFalse(tip.isShowing());
        assertEquals(Settings.ACTION_SETTINGS, AppTestSupport.nextIntent(main).getAction());

        // Each new MainActivity shows the tip again while SCREEN_DIRECTION is false; OK dismisses
        // it without storing anything.
        Robolectric.buildActivity(MainActivity.class).setup();
        tip = ShadowDialog.getLatestDialog();
        tap(tip.findViewById(R.id.btn_ok));
        assertFalse(tip.isShowing());
        assertFalse(PrefsUtil.getBoolean(app(), "SCREEN_DIRECTION"));

        Robolectric.buildActivity(MainActivity.class).setup();
        tip = ShadowDialog.getLatestDialog();
        // Don't-show-again stores SCREEN_DIRECTION, and the next build shows no new dialog, so the
        // latest dialog is still this one.
        tap(tip.findViewById(R.id.btn_no_more));
        assertTrue(PrefsUtil.getBoolean(app(), "SCREEN_DIRECTION"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    // ---- helpers ----

    /** Starts the splash with consent given and config.json set to json (null: the server's default). */
    static void start(String json) {
        // Null keeps whatever config the server already holds.
        if (json != null) {
            AppTestSupport.server().setConfigJson(json);
        }
        // Consent is pre-set so the splash skips its consent request and goes straight to home.
        PrefsUtil.putBoolean(app(), "FIRST_INSTALL", true);
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class).setup().get();
        // Fails the calling test if the splash starts anything but MainActivity or stays open.
        assertEquals(MainActivity.class.getName(), AppTestSupport.nextIntent(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Checks four ids at once, an empty string meaning that ad is off; ttOther is compared with
     * ttAppKey.
     */
    static void assertAllAdIds(String gdt, String ttBanner, String splash, String ttOther) {
        assertEquals(gdt, AdConfig.gdtBannerPosId);
        assertEquals(ttBanner, AdConfig.ttBannerCodeId);
        assertEquals(splash, AdConfig.splashCodeId);
        assertEquals(ttOther, AdConfig.ttAppKey);
    }

    /**
     * Counts only config.json GETs that carry the t= query, so other requests in the server log
     * are not counted.
     */
    static int configRequests() {
        int n = 0;
        for (String r : AppTestSupport.server().requests()) {
            if (r.startsWith("GET cdn.appconfig.example/config.json?t=")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Builds PrivacyActivity directly with the given PRIVACY_TYPE, without going through the
     * consent screen.
     */
    static Activity legalPage(int type) {
        return Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(app(), PrivacyActivity.class).putExtra("PRIVACY_TYPE", type)).setup().get();
    }

    /**
     * The page's title view must match, and its WebView's last loaded URL must be the expected
     * one.
     */
    static void assertLegalPage(Activity page, String title, String url) {
        assertTrue(page instanceof PrivacyActivity);
        assertEquals(title, text(page, R.id.tv));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /**
     * Taps the view and checks that the next started intent names the target class.
     */
    static void assertOpens(Activity from, int viewId, Class<? extends Activity> target) {
        tap(from.findViewById(viewId));
        assertEquals(target.getName(), AppTestSupport.nextIntent(from).getComponent().getClassName());
    }

    /**
     * The previous latest dialog is recorded so the dialog after two Back presses is proven to be
     * a new one showing the rate button.
     */
    static Dialog doubleBack(MainActivity main) {
        Dialog before = ShadowDialog.getLatestDialog();
        back(main);
        back(main);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertNotSame(before, feedback);
        assertTrue(feedback.isShowing());
        assertNotNull(feedback.findViewById(R.id.btn_rate));
        return feedback;
    }

    /** MainActivity's SoundPool reports a finished load, as the platform does. */
    static void loaded() {
        // Reports a successful load of the bgsong resource to the shared SoundPool.
        shadowOf(app().getSoundPool()).notifyResourceLoaded(R.raw.bgsong, true);
    }

    static List<ShadowSoundPool.Playback> songPlays() {
        // Every playback of the bgsong resource so far.
        return shadowOf(app().getSoundPool()).getResourcePlaybacks(R.raw.bgsong);
    }

    /** A Back press as the screens see it (their onKeyDown). */
    static void back(Activity activity) {
        // Only ACTION_DOWN is sent; dispatchKeyEvent routes it to the activity's onKeyDown.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The consent dialog the splash asks for with request 16. */
    static Intent consentAskedBy(SplashActivity1 splash) {
        // Robolectric keeps the request in both its for-result queue and its plain queue; reading
        // both takes it out of each, so a later next call does not see it again.
        ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(16, ask.requestCode);
        assertEquals(PrivacyAndUserAgreementDialogActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(ask.intent, shadowOf(splash).getNextStartedActivity());
        return ask.intent;
    }
}
