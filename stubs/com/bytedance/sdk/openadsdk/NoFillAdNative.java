// Stand-in for the CSJ ad SDK's ad loader: every load answers, posted on the main looper,
// through the caller's own error callback that no ad is available.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class NoFillAdNative implements TTAdNative {
    static final int NO_AD = 20001;

    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        main.post(() -> listener.onSplashLoadFail(new CSJAdError(NO_AD, noAd(adSlot))));
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        main.post(() -> listener.onError(NO_AD, noAd(adSlot)));
    }

    private static String noAd(AdSlot adSlot) {
        return "no ad for " + (adSlot == null ? null : adSlot.getCodeId());
    }
}
