/*
 * Wraps one ObjectAnimator that scales both axes of the target together from 1 down to minScale
 * and then, in REVERSE mode, back up. It repeats without end, and each half takes durationMs.
 */
package util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * An endless "breathing" scale of a view between 1 and minScale.
 */
public class ScaleAnimator {

    private final ObjectAnimator animator;

    public ScaleAnimator(View target, float minScale, long durationMs) {
        animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, minScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, minScale));
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public void start() {
        // The isStarted check stops a second start from restarting the cycle partway through.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    public void stop() {
        // cancel leaves the view at whatever scale it had reached, instead of returning it to 1.
        animator.cancel();
    }
}
