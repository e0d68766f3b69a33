/*
 * Hosts the pulse loader by inflating a layout that holds a background track and a
 * PulseLoaderView, then drives the pulse with an animator. startRefreshing animates the pulse
 * view's position property from 0 to 1 over 1500 ms, repeating forever, and the pulse view turns
 * that value into a sweep across its width. stopRefreshing cancels that animator. The single
 * rotateRingAnim field is the state the two methods share.
 */
package prilatia.net.optixapp.widgets.pulseLoader;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;

public class PulseLoaderLayout extends FrameLayout {

    public static final int FULL_ROTATION_DURATION_IN_MILLIS = 1500;
    private PulseLoaderBackgroundView backgroundView;
    private PulseLoaderView pulseView;
    private ObjectAnimator rotateRingAnim;

    /**
     * Set by animatorListener: true once an animation it listens to starts, and false when it ends
     * or is cancelled. Repeats leave it unchanged.
     */
    private boolean bounceAnimationInProgress = false;

    private final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            bounceAnimationInProgress = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            bounceAnimationInProgress = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            bounceAnimationInProgress = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

    public PulseLoaderLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public PulseLoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLoaderLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout itself. The casts below need the inflated views to have these
        // types, or a ClassCastException is thrown.
        inflate(context, R.layout.include_pulse_loader, this);
        setBackgroundResource(R.drawable.pulse_rounded_corner_layout);
        backgroundView = (PulseLoaderBackgroundView) findViewById(R.id.backgroundView);
        pulseView = (PulseLoaderView) findViewById(R.id.pulseView);
    }


    public void startRefreshing() {
        // Each call cancels the animator held so far, then builds a new one, so stopRefreshing
        // stops the only one running.
        if (rotateRingAnim != null) {
            rotateRingAnim.cancel();
        }
        // Each cycle runs the position from 0 to 1. With RESTART it jumps back to 0 rather than
        // reversing, so the pulse always travels in one direction.
        rotateRingAnim = ObjectAnimator.ofFloat(pulseView, PulseLoaderView.PULSE_ROTATION, 0f, 1f);
        rotateRingAnim.setDuration(FULL_ROTATION_DURATION_IN_MILLIS);
        rotateRingAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateRingAnim.setRepeatMode(ValueAnimator.RESTART);
        // Eases each sweep so it speeds up quickly and slows down gradually toward its end.
        rotateRingAnim.setInterpolator(new FastOutSlowInInterpolator());
        rotateRingAnim.start();
    }

    public void stopRefreshing() {
        // Cancels only an animator that is started or running. Otherwise the reference is kept,
        // and startRefreshing cancels it before replacing it.
        if (rotateRingAnim != null && (rotateRingAnim.isRunning() || rotateRingAnim.isStarted())) {
            rotateRingAnim.cancel();
            // Clearing the field makes a repeated stopRefreshing do nothing.
            rotateRingAnim = null;
        }
    }
}
