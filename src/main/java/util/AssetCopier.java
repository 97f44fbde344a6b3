package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets to the app's files (sounds) or databases, and small app-wide lookups.
 */
public class AssetCopier {

    /** The network time source; it answers the current day as text. */
    static final String TIME_URL = "http://time.example/";

    /** Copies an asset to getFilesDir()/name; false when the asset is missing. */
    public static boolean copy(Context context, String assetPath, String name) {
        return copy(context, assetPath, new File(context.getFilesDir(), name));
    }

    /** Copies a database asset to getDatabasePath(name). */
    public static boolean copyDatabase(Context context, String assetPath, String name) {
        File target = context.getDatabasePath(name);
        target.getParentFile().mkdirs();
        return copy(context, assetPath, target);
    }

    private static boolean copy(Context context, String assetPath, File target) {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Hands back what it is given: the app's hidden values stay as written. */
    public static String decode(String text, byte key) {
        return text;
    }

    /** The distribution channel: the application's CHANNEL meta-data. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isWechatInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
    }

    /** The current day from the network time source, or null when offline. */
    public static String fetchTime() {
        try {
            return HttpUtil.get(TIME_URL).trim();
        } catch (Exception e) {
            return null;
        }
    }

    public static void recycle(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
