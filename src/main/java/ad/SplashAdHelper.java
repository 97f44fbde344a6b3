package ad;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.CSJSplashAd;

/**
 * The splash card that may follow a shown splash ad. The ad SDK here is a stand-in that never
 * reports a card, so none is shown: isActive() stays false and the splash screen goes on to the
 * home screen itself.
 */
public class SplashAdHelper {

    private static final SplashAdHelper INSTANCE = new SplashAdHelper();

    public static SplashAdHelper getInstance() {
        return INSTANCE;
    }

    public void setSplashInfo(Activity activity, CSJSplashAd splashAd, View splashView, SplashAdCloseListener listener) {
    }

    /** True while a splash card is shown; its close then leads on instead of the splash screen. */
    public boolean isActive() {
        return false;
    }

    public interface SplashAdCloseListener {
        void onClose();

        void onStart();
    }
}
