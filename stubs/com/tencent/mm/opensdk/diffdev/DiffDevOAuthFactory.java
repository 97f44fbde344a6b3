// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory. The
// real SDK fetches a login QR code from WeChat's servers and waits for a phone to scan it; here
// auth() draws a QR code itself (a PNG made with Bitmap.compress), hands it over, and then
// finishes as if the code had been scanned and confirmed, with a fresh auth code "code-<uuid>"
// (the WeChat API stand-in server turns such codes into openids). All callbacks come on the
// main looper: the QR code at once (posted), "scanned" after SCANNED_DELAY_MS and the result
// after FINISH_DELAY_MS. Nothing is checked (app id, signature and ticket are taken as given).
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public final class DiffDevOAuthFactory {
    public static final long SCANNED_DELAY_MS = 1000L;
    public static final long FINISH_DELAY_MS = 2000L;
    private static final int MODULE_PX = 4;

    private DiffDevOAuthFactory() {
    }

    public static IDiffDevOAuth getDiffDevOAuth() {
        return new ScannedAtOnceOAuth();
    }

    private static final class ScannedAtOnceOAuth implements IDiffDevOAuth {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timeStamp,
                            String signature, OAuthListener listener) {
            String uuid = UUID.randomUUID().toString().replace("-", "");
            byte[] png = qrPng("https://open.weixin.qq.com/connect/confirm?uuid=" + uuid);
            String authCode = "code-" + uuid;
            main.post(() -> listener.onAuthGotQrcode(null, png));
            main.postDelayed(listener::onQrcodeScanned, SCANNED_DELAY_MS);
            main.postDelayed(() -> listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, authCode),
                    FINISH_DELAY_MS);
            return true;
        }

        private static byte[] qrPng(String content) {
            BitMatrix matrix;
            try {
                // size 0: one pixel per module (quiet zone included); scaled up below
                matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0);
            } catch (WriterException e) {
                throw new IllegalStateException(e);
            }
            int w = matrix.getWidth() * MODULE_PX;
            int h = matrix.getHeight() * MODULE_PX;
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x / MODULE_PX, y / MODULE_PX) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            return out.toByteArray();
        }
    }
}
