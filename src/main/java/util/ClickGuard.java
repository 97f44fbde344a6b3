package util;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import listener.ClickCallback;

/**
 * Plays a short press animation on the tapped view (0.95x, back to 1x), then runs the callback
 * once. A repeat tap on the same view while its animation runs is dropped.
 */
public class ClickGuard {

    private static final long STEP_MS = 100;
    private static final Set<View> PRESSED = Collections.newSetFromMap(new WeakHashMap<>());

    public static void guard(final View view, final ClickCallback callback) {
        if (!PRESSED.add(view)) {
            return;
        }
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(STEP_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(STEP_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        PRESSED.remove(view);
                        if (callback != null) {
                            callback.onClick();
                        }
                    }
                }).start();
            }
        }).start();
    }
}
