package com.torririx.earlyeducationkindergarden.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import util.HttpUtil;

/**
 * GETs a WeChat API URL off the main thread and sends the body to the handler, in the
 * message's data under "result", with the given what.
 */
public class WechatRequests {

    public static void request(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain(handler, what);
                Bundle data = new Bundle();
                try {
                    data.putString("result", HttpUtil.get(url));
                } catch (Exception e) {
                    data.putString("result", null);
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
