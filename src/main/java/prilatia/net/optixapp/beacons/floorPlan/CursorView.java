/*
 * Floor-plan cursor widget that inflates R.layout.include_cursor into itself, pairing a RangeView
 * with a blue CircleView. All three constructors run the same init, so the child views exist
 * whichever one is used. Callers scale the range ring and fade or hide the two parts, and
 * stopRefreshing cancels a pulse animator if one is set.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.presence.CircleView;

public class CursorView extends FrameLayout {

    public static final int FULL_ROTATION_DURATION_IN_MILLIS = 1700;
    private RangeView rangeView;
    private CircleView circleView;
    private ObjectAnimator pulseRingAnim;

    public CursorView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public CursorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CursorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * inflate attaches the layout to this FrameLayout, so both views must exist in that layout
     * under these ids or the casts and setCircleColor fail.
     */
    private void init(Context context) {
        inflate(context, R.layout.include_cursor, this);

        rangeView = (RangeView)findViewById(R.id.rangeView);
        circleView = (CircleView)findViewById(R.id.circleView);
        circleView.setCircleColor(ContextCompat.getColor(context, R.color.blue_color));
    }

    /**
     * The frame passed on is the product of the two values; for example, a scale of 0.5 and a size
     * of 200 give 100.
     */
    public void scaleRangeView(float scale, float size){
        rangeView.setCurrentFrame(scale*size);
    }

    /**
     * Takes effect instantly with no animation. The circle is removed from layout and the range is
     * dimmed to 0.2. showRangeCircle only animates alpha and does not reset visibility, so the
     * circle stays gone.
     */
    public void hideCircle() {
        circleView.setVisibility(View.GONE);
        rangeView.setAlpha(0.2F);
    }

    /**
     * Fades both views to half opacity over 300 ms; showRangeCircle below reverses this to full
     * opacity.
     */
    public void hideRangeCircle() {
        rangeView.animate().alpha(0.5f).setDuration(300).start();
        circleView.animate().alpha(0.5f).setDuration(300).start();
    }

    public void showRangeCircle(){
        rangeView.animate().alpha(1).setDuration(300).start();
        circleView.animate().alpha(1f).setDuration(300).start();
    }

    /**
     * Nulls the field after cancelling, so repeated calls do nothing.
     */
    public void stopRefreshing() {
        if (pulseRingAnim != null) {
            pulseRingAnim.cancel();
            pulseRingAnim = null;
        }
    }
}
