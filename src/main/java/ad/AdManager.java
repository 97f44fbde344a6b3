package ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Holds the CSJ ad SDK: init once with the application, then get() its TTAdManager.
 */
public class AdManager {

    private static final String APP_ID = "YOUR_CSJ_APP_ID";

    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder().appId(APP_ID).build());
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
