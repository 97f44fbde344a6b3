/*
 * Covers the VIP side of the app with the same Robolectric setup and helpers as AccountJobsTest.
 * That means the user refresh at startup, ordering and paying by QR code, the introduction and
 * order detail screens, and the lucky-draw wheel. Server traffic is checked through the recorded
 * request list and the order states. Time is pushed forward with AppTestSupport.idle to reach the
 * polling, the five-second reorder wait and the payment timeout. The wheel helpers at the end draw
 * frames by hand and send taps at the wheel's centre.
 */
package com.torririx.earlyeducationkindergarden;

import static com.torririx.earlyeducationkindergarden.AccountJobsTest.mine;
import static com.torririx.earlyeducationkindergarden.AccountJobsTest.tap;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.idle;
import static com.torririx.earlyeducationkindergarden.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.torririx.earlyeducationkindergarden.activity.COrderDetailActivity;
import com.torririx.earlyeducationkindergarden.activity.CVIPIntroductionActivity;
import com.torririx.earlyeducationkindergarden.activity.CVIPPayResultActivity;
import com.torririx.earlyeducationkindergarden.activity.LuckyDrawDialogActivity;
import com.torririx.earlyeducationkindergarden.activity.MainActivity;
import com.torririx.earlyeducationkindergarden.activity.SetActivity;
import com.torririx.earlyeducationkindergarden.activity.VIPPurchaseActivity;
import com.torririx.earlyeducationkindergarden.activity.WechatQRPayActivity;
import com.torririx.earlyeducationkindergarden.customerview.LotteryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import config.AdConfig;
import server.StandInServer;
import util.PrefsUtil;

/**
 * The VIP jobs: the startup refresh, buying by QR code, the introduction and order screens, and
 * the score and lucky draw.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsVipTest {

    /**
     * Obtained from AppTestSupport for each test. It holds the users, the orders, the request log
     * and switches such as offline mode and a fixed date.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        AppTestSupport.setUpHost();
        server = AppTestSupport.server();
        // Uses AccountJobsTest's activity tracking, and tearDown destroys whatever is left, so
        // both classes share one cleanup.
        AccountJobsTest.trackActivities();
    }

    @After
    public void tearDown() {
        AccountJobsTest.closeActivities();
    }

    // ---- startup VIP refresh ----

    @Test
    public void startupGivesAVipFullScoreAndNoAdsWithoutTheConfig() {
        String user = "8openid-startvipx";
        server.setVipDays(user, 30);
        // OPEN_ID is stored on the application before any screen exists, so the startup refresh
        // finds a logged-in user.
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "OPEN_ID", user);
        // Counting first lets the sub-list hold only the requests made while the home screen
        // started.
        int before = server.requests().size();
        MainActivity home = AppTestSupport.startHome();
        List<String> requests = server.requests().subList(before, server.requests().size());
        // A VIP triggers the user query but not the config download; the request list serves as
        // the assertion message.
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.contains("accounts.example/web22/query_user_info")));
        assertFalse(requests.toString(), requests.stream().anyMatch(r -> r.contains("config.json")));
        // A VIP gets the 999 score, and all three ad ids are blank.
        assertEquals(999, PrefsUtil.getInt(home, "SCORE"));
        assertEquals(30, PrefsUtil.getInt(home, "VIP_LEFT_DAYS"));
        assertEquals("", AdConfig.ttBannerCodeId);
        assertEquals("", AdConfig.gdtBannerPosId);
        assertEquals("", AdConfig.splashCodeId);
    }

    @Test
    public void startupSendsANormalUserOnToTheConfig() {
        String user = "8openid-startnormalx";
        server.setVipDays(user, 0);
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "OPEN_ID", user);
        int before = server.requests().size();
        MainActivity home = AppTestSupport.startHome();
        List<String> requests = server.requests().subList(before, server.requests().size());
        // indexOf gives -1 when a request is absent. So query >= 0, together with a larger config
        // index, proves that both requests happened and in that order.
        int query = indexOf(requests, "accounts.example/web22/query_user_info");
        assertTrue(requests.toString(), query >= 0 && indexOf(requests, "config.json") > query);
        // A normal user ends with both score and days at 0.
        assertEquals(0, PrefsUtil.getInt(home, "SCORE"));
        assertEquals(0, PrefsUtil.getInt(home, "VIP_LEFT_DAYS"));
    }

    // ---- buy VIP by QR code ----

    @Test
    public void qrPayNeedsOneLevelShowsTheQrPollsAndTimesOutUnpaid() {
        VIPPurchaseActivity buy = openPurchase("8openid-buyerx");
        // With no level chosen, the buy button only shows a toast; QR pay is the preselected
        // method.
        tap(buy.findViewById(R.id.btn_vip));
        assertEquals("请选择一个会员级别", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) buy.findViewById(R.id.cb_qr_pay)).isChecked());
        // The three-month level sends AMOUNT 990, which the QR screen prints as 9.90, so the
        // amount is counted in hundredths.
        tap(buy.findViewById(R.id.ll_vip_3));
        tap(buy.findViewById(R.id.btn_vip));
        Intent pay = AppTestSupport.nextIntent(buy);
        assertEquals(990, pay.getIntExtra("AMOUNT", 0));

        WechatQRPayActivity qr = (WechatQRPayActivity) build(pay).get();
        AppTestSupport.idleUntil(() -> ((ImageView) qr.findViewById(R.id.iv_pay_qr)).getDrawable() != null);
        assertEquals("VIP会员（3个月）", text(qr, R.id.tv_order_detail));
        assertEquals("9.90元", text(qr, R.id.tv_order_price));
        assertTrue(text(qr, R.id.tv_pay_qr_tip).matches("请在\\d+秒内用另一个手机的微信扫码支付"));
        // The order the server created last must also be the one stored under vip_order.
        String order = server.lastOrder();
        assertEquals(order, PrefsUtil.getString(qr, "vip_order"));

        // After 16 seconds, at least two order queries must have gone out, while the order stays
        // open and the screen keeps waiting.
        int before = server.requests().size();
        idle(16000);
        AppTestSupport.idleUntil(() -> server.requests().subList(before, server.requests().size()).stream()
                .filter(r -> r.contains("server.example/web22/query_order")).count() >= 2);
        assertEquals("open", server.orderState(order));
        assertFalse(qr.isFinishing());

        // Ten more minutes push past the payment limit. The screen finishes and starts the result
        // screen with PAY_RESULT 11, which reads as failed.
        idle(600000);
        Intent result = AppTestSupport.nextIntent(qr);
        assertTrue(qr.isFinishing());
        assertEquals(11, result.getIntExtra("PAY_RESULT", 0));
        Activity payResult = Robolectric.buildActivity(CVIPPayResultActivity.class, result).setup().get();
        assertEquals("支付失败", text(payResult, R.id.tv_pay_result));
        // The unpaid order is closed on the server, and the close is shown in a toast.
        AppTestSupport.idleUntil(() -> "closed".equals(server.orderState(order)));
        AppTestSupport.idleUntil(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void qrPayOfAPaidOrderEndsInPaySuccess() {
        VIPPurchaseActivity buy = openPurchase("8openid-payerx");
        tap(buy.findViewById(R.id.ll_vip_6));
        tap(buy.findViewById(R.id.btn_vip));
        Intent pay = AppTestSupport.nextIntent(buy);
        // The six-month level sends AMOUNT 1590.
        assertEquals(1590, pay.getIntExtra("AMOUNT", 0));
        WechatQRPayActivity qr = (WechatQRPayActivity) build(pay).get();
        AppTestSupport.idleUntil(() -> ((ImageView) qr.findViewById(R.id.iv_pay_qr)).getDrawable() != null);
        // Marking the order paid on the server is enough: the screen notices, finishes with
        // PAY_RESULT 10, and the result screen shows success.
        server.markOrderPaid(server.lastOrder());
        AppTestSupport.idleUntil(qr::isFinishing);
        Intent result = AppTestSupport.nextIntent(qr);
        assertEquals(10, result.getIntExtra("PAY_RESULT", 0));
        Activity payResult = Robolectric.buildActivity(CVIPPayResultActivity.class, result).setup().get();
        AppTestSupport.idleUntil(() -> "支付成功".equals(text(payResult, R.id.tv_pay_result)));
        assertEquals("订单已支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOpenOrderIsClosedWhenTheQrScreenOpensAgain() {
        VIPPurchaseActivity buy = openPurchase("8openid-twicex");
        tap(buy.findViewById(R.id.ll_vip_3));
        tap(buy.findViewById(R.id.btn_vip));
        Intent pay = AppTestSupport.nextIntent(buy);
        ActivityController<? extends Activity> first = build(pay);
        AppTestSupport.idleUntil(() -> ((ImageView) first.get().findViewById(R.id.iv_pay_qr)).getDrawable() != null);
        String order = server.lastOrder();
        // The first QR screen is destroyed while its order is still open.
        first.pause().stop().destroy();

        // A second screen built from the same intent closes the earlier open order and shows a
        // toast for the close.
        build(pay);
        AppTestSupport.idleUntil(() -> "closed".equals(server.orderState(order)));
        AppTestSupport.idleUntil(() -> "关单成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reorderWaitsFiveSecondsAndLeavesBackWorking() {
        VIPPurchaseActivity buy = openPurchase("8openid-hastyx");
        tap(buy.findViewById(R.id.ll_vip_3));
        tap(buy.findViewById(R.id.btn_vip));
        WechatQRPayActivity qr = (WechatQRPayActivity) build(AppTestSupport.nextIntent(buy)).get();
        AppTestSupport.idleUntil(() -> ((ImageView) qr.findViewById(R.id.iv_pay_qr)).getDrawable() != null);
        // performClick is used without idling, followed by 300 ms. A second order inside the wait
        // is refused with the do-not-repeat toast.
        qr.findViewById(R.id.btn_vip).performClick();
        idle(300);
        assertEquals("请勿重复下单，麻烦稍后再试", ShadowToast.getTextOfLatestToast());
        // Back asks whether to leave. The negative button keeps the screen, which must still
        // accept a new order afterwards.
        tap(qr.findViewById(R.id.iv_back));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals("是否退出当前界面", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        String order = server.lastOrder();
        // After 5000 ms the wait is over, and the new order closes the one left open.
        idle(5000);
        tap(qr.findViewById(R.id.btn_vip));
        AppTestSupport.idleUntil(() -> "closed".equals(server.orderState(order)));
    }

    @Test
    public void appPayWithoutWechatFallsBackToQrPay() {
        VIPPurchaseActivity buy = openPurchase("8openid-apppayx");
        CheckBox appPay = buy.findViewById(R.id.cb_app_pay);
        // The two pay boxes exclude each other: checking app pay clears QR pay.
        appPay.setChecked(true);
        assertFalse(((CheckBox) buy.findViewById(R.id.cb_qr_pay)).isChecked());
        tap(buy.findViewById(R.id.ll_vip_6));
        tap(buy.findViewById(R.id.btn_vip));
        // With no app able to pay, the app shows a toast, switches back to QR pay and starts
        // nothing.
        assertEquals("未安装微信或者当前版本不支持，请选择微信扫码支付", ShadowToast.getTextOfLatestToast());
        assertTrue(((CheckBox) buy.findViewById(R.id.cb_qr_pay)).isChecked());
        assertFalse(appPay.isChecked());
        assertEquals(null, shadowOf(buy).getNextStartedActivity());
    }

    // ---- VIP introduction and order detail ----

    @Test
    public void introductionNeedsThePolicyAndOneLevelThenTheOrderIsPlaced() {
        String user = "8openid-introx";
        server.setVipDays(user, 0);
        MainActivity home = AppTestSupport.startHome();
        PrefsUtil.putString(home, "OPEN_ID", user);
        // The introduction screen is built directly, after OPEN_ID is stored.
        Activity intro = Robolectric.buildActivity(CVIPIntroductionActivity.class).setup().get();
        // Waits for the answer text that loads after the screen opens.
        AppTestSupport.idleUntil(() -> text(intro, R.id.tv_answer).contains("全部功能"));

        // The checks run in order, agreement first and then a level. Each missing step shows a
        // toast and places no order.
        tap(intro.findViewById(R.id.btn_vip));
        assertEquals("请先阅读并同意支付协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) intro.findViewById(R.id.cb_aggre)).setChecked(true);
        tap(intro.findViewById(R.id.btn_vip));
        assertEquals("请选择一个会员级别", ShadowToast.getTextOfLatestToast());
        ((RadioButton) intro.findViewById(R.id.rb_vip6)).setChecked(true);
        tap(intro.findViewById(R.id.btn_vip));
        Intent order = AppTestSupport.nextIntent(intro);
        assertEquals(COrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // rb_vip6 sends AMOUNT 1590, which the order detail screen shows as 15.90.
        assertEquals(1590, order.getIntExtra("AMOUNT", 0));

        Activity detail = Robolectric.buildActivity(COrderDetailActivity.class, order).setup().get();
        assertEquals("VIP会员（6个月）", text(detail, R.id.tv_order_detail));
        assertEquals("15.90元", text(detail, R.id.tv_order_price));
        tap(detail.findViewById(R.id.btn_vip));
        // Waits until the server's last order matches the id the detail screen stored, then checks
        // that this order is open.
        AppTestSupport.idleUntil(() -> server.lastOrder() != null && server.lastOrder().equals(PrefsUtil.getString(detail, "vip_order")));
        assertEquals("open", server.orderState(server.lastOrder()));
    }

    @Test
    public void orderDetailRepeatWaitsThenClosesTheOpenOrderAndBackStillWorks() {
        String user = "8openid-detailx";
        server.setVipDays(user, 0);
        MainActivity home = AppTestSupport.startHome();
        PrefsUtil.putString(home, "OPEN_ID", user);
        // Built straight from an intent with AMOUNT 990, without going through the introduction
        // screen.
        Activity detail = Robolectric.buildActivity(COrderDetailActivity.class,
                new Intent(home, COrderDetailActivity.class).putExtra("AMOUNT", 990)).setup().get();
        tap(detail.findViewById(R.id.btn_vip));
        AppTestSupport.idleUntil(() -> PrefsUtil.getString(detail, "vip_order") != null);
        String order = server.lastOrder();

        // A tap right after the first order only shows a toast. After five seconds, the next tap
        // closes the earlier order.
        tap(detail.findViewById(R.id.btn_vip));
        assertEquals("请勿重复下单，麻烦稍后再试", ShadowToast.getTextOfLatestToast());
        idle(5000);
        tap(detail.findViewById(R.id.btn_vip));
        AppTestSupport.idleUntil(() -> "closed".equals(server.orderState(order)));
        AppTestSupport.idleUntil(() -> "关单成功".equals(ShadowToast.getTextOfLatestToast()));
        // One more tap is made, and back must still finish the screen afterwards.
        tap(detail.findViewById(R.id.btn_vip));
        tap(detail.findViewById(R.id.iv_back));
        assertTrue(detail.isFinishing());
    }

    // ---- score and lucky draw ----

    @Test
    public void coinTipAndNoCoinDialogsLeadToTheLuckyDrawWhoseWinReloadsTheScore() {
        SetActivity set = mine();
        // The score row shows a tip dialog, which its confirm button dismisses.
        tap(set.findViewById(R.id.ll_score));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.findViewById(R.id.btn_coin_confirm).performClick();
        assertFalse(tip.isShowing());

        // Baseline for the rounds below; only a win changes what the settings screen must show.
        int score = PrefsUtil.getInt(set, "SCORE");
        // A spin can lose, so up to 20 rounds are tried, and the test fails only if none of them
        // wins.
        for (int round = 0; round < 20; round++) {
            tap(set.findViewById(R.id.ll_get_scores));
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_no_coin_lottery).performClick();
            Intent intent = AppTestSupport.nextIntent(set);
            assertEquals(LuckyDrawDialogActivity.class.getName(), intent.getComponent().getClassName());
            Activity draw = Robolectric.buildActivity(LuckyDrawDialogActivity.class, intent).setup().get();
            int dailyBefore = PrefsUtil.getInt(draw, "MAX_SCORE");
            AlertDialog result = spin(wheel(draw));
            // The win is the rise in SCORE, and the daily total MAX_SCORE must rise by the same
            // amount.
            int won = PrefsUtil.getInt(draw, "SCORE") - score;
            assertEquals(won, PrefsUtil.getInt(draw, "MAX_SCORE") - dailyBefore);
            assertEquals(won > 0 ? "恭喜中奖" : "很遗憾", shadowOf(result).getTitle().toString());
            tap(result.getButton(AlertDialog.BUTTON_POSITIVE));
            assertTrue(draw.isFinishing());
            if (won > 0) {
                // A win finishes with 33. Passing that result to the settings screen makes it read
                // the score again, so it shows the baseline plus the win.
                assertEquals(33, shadowOf(draw).getResultCode());
                shadowOf(set).receiveResult(intent, 33, null);
                assertEquals(String.valueOf(score + won), text(set, R.id.tv_score));
                return;
            }
            // A loss finishes cancelled, and the next round starts again from the settings screen.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(draw).getResultCode());
        }
        throw new AssertionError("no win in 20 spins");
    }

    @Test
    public void wheelAddsWinsToTheDailyTotalAndResetsItOnANewDay() {
        // The server's date differs from the stored TIME, so the stored daily total of 100 is
        // reset by the spin.
        server.setDate("2024-05-02");
        LotteryView wheel = openWheel();
        PrefsUtil.putString(wheel.getContext(), "TIME", "2024-05-01");
        PrefsUtil.putInt(wheel.getContext(), "MAX_SCORE", 100);
        PrefsUtil.putInt(wheel.getContext(), "SCORE", 7);
        spin(wheel);
        int won = PrefsUtil.getInt(wheel.getContext(), "SCORE") - 7;
        // After the reset, the daily total holds only this spin's win, and TIME takes the server's
        // date.
        assertEquals(won, PrefsUtil.getInt(wheel.getContext(), "MAX_SCORE"));
        assertEquals("2024-05-02", PrefsUtil.getString(wheel.getContext(), "TIME"));
        // Clears the fixed date again.
        server.setDate(null);
    }

    @Test
    public void wheelRefusesOfflineAndAtTheDailyCap() {
        LotteryView wheel = openWheel();
        // When offline, a tap at the centre only shows a toast saying a connection is needed.
        server.setOffline(true);
        tapCentre(wheel);
        AppTestSupport.idleUntil(() -> "请连接网络后再抽奖".equals(ShadowToast.getTextOfLatestToast()));
        server.setOffline(false);

        // With the same date as TIME and a daily total of 100, the draw is refused and the total
        // stays 100.
        server.setDate("2024-05-02");
        PrefsUtil.putString(wheel.getContext(), "TIME", "2024-05-02");
        PrefsUtil.putInt(wheel.getContext(), "MAX_SCORE", 100);
        tapCentre(wheel);
        AppTestSupport.idleUntil(() -> "今天的抽奖积分已达上限，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, PrefsUtil.getInt(wheel.getContext(), "MAX_SCORE"));
        server.setDate(null);
    }

    @Test
    public void aSecondCentreTapWhileSpinningStartsNoNewDraw() {
        LotteryView wheel = openWheel();
        // Counts time requests. The first tap makes one, and a second tap while the wheel turns
        // must not add another.
        int before = timeRequests();
        tapCentre(wheel);
        // Waits for the time request, and for the progress dialog shown during it to close.
        AppTestSupport.idleUntil(() -> timeRequests() > before && ShadowAlertDialog.getLatestAlertDialog() != null
                && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Two frames move the spin forward before the second tap arrives.
        frame(wheel);
        frame(wheel);
        tapCentre(wheel);
        assertNotNull(waitForResult(wheel));
        AppTestSupport.idle();
        // Exactly one time request has been made in total since before the first tap.
        assertEquals(before + 1, timeRequests());
    }

    @Test
    public void vipNeedsNoLuckyDraw() {
        SetActivity set = mine();
        // Three days make the user a VIP, who is told that points come with membership and gets no
        // draw.
        PrefsUtil.putInt(set, "VIP_LEFT_DAYS", 3);
        tap(set.findViewById(R.id.ll_get_scores));
        assertEquals("VIP会员有积分赠送，无需手动获取！", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private VIPPurchaseActivity openPurchase(String user) {
        // Zero days leaves the user with no VIP, so btn_vip on the settings screen opens the
        // purchase screen.
        server.setVipDays(user, 0);
        MainActivity home = AppTestSupport.startHome();
        PrefsUtil.putString(home, "OPEN_ID", user);
        home.findViewById(R.id.ll_mine).performClick();
        SetActivity set = (SetActivity) AppTestSupport.next(home);
        tap(set.findViewById(R.id.btn_vip));
        return (VIPPurchaseActivity) AppTestSupport.next(set);
    }

    private static ActivityController<WechatQRPayActivity> build(Intent pay) {
        // Checks that the intent targets the QR pay screen before building the screen from it.
        assertEquals(WechatQRPayActivity.class.getName(), pay.getComponent().getClassName());
        return Robolectric.buildActivity(WechatQRPayActivity.class, pay).setup();
    }

    private static LotteryView openWheel() {
        // The home screen is started first; the draw screen is then built without an intent.
        AppTestSupport.startHome();
        return wheel(Robolectric.buildActivity(LuckyDrawDialogActivity.class).setup().get());
    }

    private static LotteryView wheel(Activity draw) {
        // The wheel is the first child of the activity's content frame.
        return (LotteryView) ((ViewGroup) draw.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the centre card and waits for the result dialog. */
    private static AlertDialog spin(LotteryView wheel) {
        tapCentre(wheel);
        return waitForResult(wheel);
    }

    /** Draws frames (Robolectric draws none on invalidate; the wheel steps once per frame) until the result dialog shows. */
    private static AlertDialog waitForResult(LotteryView wheel) {
        // Remembers the dialog shown before the spin, so an older result is not mistaken for this
        // one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppTestSupport.idleUntil(() -> {
            frame(wheel);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is also an AlertDialog, so the waiting dialog has to be skipped
            // explicitly.
            return latest != before && !(latest instanceof android.app.ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void frame(LotteryView wheel) {
        // The bitmap matches the measured size. Bitmap.createBitmap rejects a zero width or
        // height, so the wheel must already be measured.
        wheel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                wheel.getMeasuredWidth(), wheel.getMeasuredHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
    }

    private static void tapCentre(LotteryView wheel) {
        frame(wheel);
        // A down and an up at the centre, with the same timestamp, reads as a tap on the centre
        // card.
        float x = wheel.getMeasuredWidth() / 2f;
        float y = wheel.getMeasuredHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int timeRequests() {
        // Counts over the whole request log, not from a starting mark.
        return (int) server.requests().stream().filter(r -> r.contains("time.example")).count();
    }

    /**
     * Returns the position of the first request that contains part, or -1 if none does.
     */
    private static int indexOf(List<String> requests, String part) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }
}
