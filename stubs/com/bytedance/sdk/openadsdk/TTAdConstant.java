// Stand-in for the CSJ ad SDK's com.bytedance.sdk.openadsdk.TTAdConstant (only the constant the app reads).
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
