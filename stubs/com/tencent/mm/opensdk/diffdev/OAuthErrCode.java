// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.diffdev.OAuthErrCode (QR-login result).
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK(0);

    private final int code;

    OAuthErrCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
