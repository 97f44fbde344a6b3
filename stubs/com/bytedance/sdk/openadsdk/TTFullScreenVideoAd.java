// Stand-in for the CSJ ad SDK's com.bytedance.sdk.openadsdk.TTFullScreenVideoAd (the app only
// declares a field of this type and never loads one).
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd {
}
