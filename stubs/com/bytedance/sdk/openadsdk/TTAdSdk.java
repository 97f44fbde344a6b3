// Stand-in for the CSJ (Pangle) ad SDK entry point com.bytedance.sdk.openadsdk.TTAdSdk:
// init always succeeds; the ad manager hands out loaders that never have an ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = context -> new NoFillAdNative();

    private TTAdSdk() {
    }

    public static boolean init(Context context, TTAdConfig config) {
        return true;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
