package util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.Toast;

import java.util.Locale;

/**
 * Compares the SHA-1 of the package's signing certificate (upper-case, colon-separated hex)
 * with the one the app holds.
 */
public class LicenseChecker {

    private final Activity activity;
    private final String expectedSha1;

    public LicenseChecker(Activity activity, String expectedSha1) {
        this.activity = activity;
        this.expectedSha1 = expectedSha1;
    }

    @SuppressWarnings("deprecation")
    public boolean checkSignature() {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                String sha1 = SignUtil.hex(SignUtil.sha1(signature.toByteArray()), ":").toUpperCase(Locale.ROOT);
                if (sha1.equals(expectedSha1)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Tells the user that this copy of the app is not genuine and closes the screen.
     */
    public void handleInvalidSignature() {
        Toast.makeText(activity, "应用签名校验失败，请从正规渠道下载安装", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
