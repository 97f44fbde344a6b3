/*
 * Adds note ImageViews to itself and moves each one with its own ValueAnimator along a cubic
 * Bezier. Each note goes from the bottom centre to a random point on the top edge while fading
 * out, and is removed when its animation ends. The curve points come from the layout's size at
 * call time, so addFloatingItem needs a laid-out view. OnStartListener fires from
 * onAttachedToWindow.
 */
package com.torririx.earlyeducationkindergarden.besier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torririx.earlyeducationkindergarden.R;

import java.util.Random;

/**
 * Music notes that float up from the bottom along a random Bezier curve, fade and are removed.
 * The listener hears onStart once, when the layout is first shown.
 */
public class MusicPeriscopeLayout extends RelativeLayout {

    public interface OnStartListener {
        void onStart();
    }

    private final Random random = new Random();
    private OnStartListener listener;
    /**
     * This flag is set on the first attach that has a listener, and later attaches do not call the
     * listener again. If no listener is set at attach time, the flag stays false and a later
     * attach can still fire it.
     */
    private boolean started;

    public MusicPeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnStartListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!started && listener != null) {
            started = true;
            listener.onStart();
        }
    }

    /** Adds one note at the bottom centre; it floats to the top in 3 s and is then removed. */
    public void addFloatingItem() {
        final ImageView item = new ImageView(getContext());
        item.setImageResource(R.drawable.music_note);
        // 24 dp in pixels, so at density 3 a note is 72 px square.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(item, new LayoutParams(size, size));

        float w = getWidth(), h = getHeight();
        PointF start = new PointF((w - size) / 2, h - size);
        PointF end = new PointF(random.nextFloat() * (w - size), 0);
        // The control points sit at two thirds and one third of the height, with random x, which
        // bends the path sideways.
        final PointF p1 = new PointF(random.nextFloat() * w, h * 0.66f);
        final PointF p2 = new PointF(random.nextFloat() * w, h * 0.33f);
        ValueAnimator animator = ValueAnimator.ofObject(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float t, PointF s, PointF e) {
                // Cubic Bezier weights: t=0 gives start and t=1 gives end. At t=0.5 each end
                // weighs 0.125 and each control point 0.375.
                float u = 1 - t;
                return new PointF(u * u * u * s.x + 3 * u * u * t * p1.x + 3 * u * t * t * p2.x + t * t * t * e.x,
                        u * u * u * s.y + 3 * u * u * t * p1.y + 3 * u * t * t * p2.y + t * t * t * e.y);
            }
        }, start, end);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                item.setX(p.x);
                item.setY(p.y);
                // The note fades linearly with time, so it is fully transparent when it reaches
                // the top.
                item.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(item);
            }
        });
        animator.start();
    }
}
