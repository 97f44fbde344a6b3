package ad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

/**
 * Keeps the shown splash ad so that a splash card can follow it. No card is shown here (the ad
 * SDK is a stand-in that never reports one), so isActive() stays false and the splash screen
 * goes on to the home screen itself.
 */
public class SplashAdHelper {

    private static final SplashAdHelper INSTANCE = new SplashAdHelper();

    private CSJSplashAd splashAd;
    private View splashView;
    private SplashAdCloseListener closeListener;
    private boolean cardShowing;

    public static SplashAdHelper getInstance() {
        return INSTANCE;
    }

    public void setSplashInfo(Activity activity, CSJSplashAd splashAd, View splashView, SplashAdCloseListener listener) {
        this.splashAd = splashAd;
        this.splashView = splashView;
        this.closeListener = listener;
    }

    /** True while a splash card is shown; its close then leads on instead of the splash screen. */
    public boolean isActive() {
        return cardShowing && closeListener != null;
    }

    public interface SplashAdCloseListener {
        void onClose();

        void onStart();
    }
}
