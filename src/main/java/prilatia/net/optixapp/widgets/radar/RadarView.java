/*
 * Combines two PulseView rings and a CircleView from an inflated layout into a radar animation.
 * startRefreshing starts the first ring's 1700 ms loop at once and posts a runnable that starts
 * the second ring's identical loop 500 ms later. stopRefreshing removes that runnable if it is
 * still pending and cancels whichever animators exist. The two animator fields and the runnable
 * are the state these methods share.
 */
package prilatia.net.optixapp.widgets.radar;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.presence.CircleView;

public class RadarView extends FrameLayout {

    /**
     * The length of one ring cycle, from frame 0 to frame 1.
     */
    public static final int FULL_ROTATION_DURATION_IN_MILLIS = 1700;
    private PulseView pulseView;
    private PulseView pulseView2;
    private CircleView circleView;
    private ObjectAnimator pulseRingAnim;
    private ObjectAnimator pulseRingAnim2;
    private Runnable startSecondRing;

    public RadarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RadarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RadarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.include_radar, this);
        pulseView = (PulseView) findViewById(R.id.ringView);
        pulseView2 = (PulseView) findViewById(R.id.ringView2);
        circleView = (CircleView) findViewById(R.id.circleView);

        // All three children get the same color, so the rings and the center circle match.
        pulseView.setCircleColor(ContextCompat.getColor(context, R.color.robin_egg_blue));
        pulseView2.setCircleColor(ContextCompat.getColor(context, R.color.robin_egg_blue));
        circleView.setCircleColor(ContextCompat.getColor(context, R.color.robin_egg_blue));
    }

    public void startRefreshing() {
        // Each cycle takes the ring's frame from 0 to 1, and RESTART snaps it back to 0, so a new
        // ring grows from the base radius each time.
        pulseRingAnim = ObjectAnimator.ofFloat(pulseView, PulseView.RING_SCALE, 0, 1f);
        pulseRingAnim.setDuration(FULL_ROTATION_DURATION_IN_MILLIS);
        pulseRingAnim.setRepeatCount(ValueAnimator.INFINITE);
        pulseRingAnim.setRepeatMode(ValueAnimator.RESTART);
        pulseRingAnim.start();
        // The second ring starts later so both rings pulse out of phase
        startSecondRing = new Runnable() {
            @Override
            public void run() {
                // This animator exists only after the 500 ms delay. Before then, stopRefreshing
                // removes this runnable instead.
                pulseRingAnim2 = ObjectAnimator.ofFloat(pulseView2, PulseView.RING_SCALE, 0, 1f);
                pulseRingAnim2.setDuration(FULL_ROTATION_DURATION_IN_MILLIS);
                pulseRingAnim2.setRepeatCount(ValueAnimator.INFINITE);
                pulseRingAnim2.setRepeatMode(ValueAnimator.RESTART);
                pulseRingAnim2.start();
            }
        };
        // With a 1700 ms cycle, a 500 ms delay puts the second ring about 29 percent of a cycle
        // behind the first.
        postDelayed(startSecondRing, 500L);
    }

    public void stopRefreshing() {
        // Removing the runnable first keeps a pending start from creating pulseRingAnim2 after the
        // stop.
        removeCallbacks(startSecondRing);
        if (pulseRingAnim != null) {
            pulseRingAnim.cancel();
            // Nulling the fields means a second stopRefreshing cancels nothing further.
            pulseRingAnim = null;
        }
        if (pulseRingAnim2 != null) {
            pulseRingAnim2.cancel();
            pulseRingAnim2 = null;
        }
    }
}
