// Stand-in for the GDT (Tencent Youlianghui) ad SDK's com.qq.e.ads.banner2.UnifiedBannerView:
// a plain empty FrameLayout whose loadAD() reports, posted on the main looper, that no ad is available.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    public static final int NO_AD = 5004;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String posId;
    private UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            UnifiedBannerADListener l = listener;
            if (l != null) {
                l.onNoAD(new AdError(NO_AD, "no ad for " + posId));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
