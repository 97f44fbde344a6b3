/*
 * Keeps at most one ProgressDialog in a static field. show closes any earlier dialog first, and
 * because the dialog is not cancelable it stays until dismiss is called.
 */
package u2;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog at a time.
 */
public class LoadingDialogHelper {

    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
