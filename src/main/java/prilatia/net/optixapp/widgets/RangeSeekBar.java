/*
 * Keeps each thumb as a fraction from 0 to 1. toNormalized and toValue convert between T values
 * and these fractions, and toScreen and toNormalizedFromScreen map fractions to x pixels, inset by
 * the thumb radius so that both thumbs stay fully inside the view. A touch picks one thumb on
 * down, moves it on every event and tells the listener on up or cancel, and also on each move if
 * notifyWhileDragging is set. Every setter and moveThumb keep normalizedMin at or below
 * normalizedMax. The public setters redraw but do not notify the listener.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import prilatia.net.optixapp.R;

/**
 * A seek bar with two thumbs that select a range between an absolute minimum and maximum. T is the
 * number type of the values (Long, Integer, Double, Float...).
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * Double copies of the bounds, taken once, do all the arithmetic whatever T is.
     */
    private final double absoluteMin;
    private final double absoluteMax;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    // Positions of the thumbs, normalized to 0..1.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private boolean draggingMin;
    private boolean draggingMax;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();

        // Sizes are given in dp and scaled by density, so on a density-2 screen the thumb radius
        // is 24 px and the lines are 4 px wide.
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.black_quaternary));
        rangePaint.setStrokeWidth(2 * density);
        rangePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        thumbPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The bar fills its parent's width and sets its own height of 40 dp.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        getResources().getDisplayMetrics()))));
    }

    /**
     * When false, the listener hears only once per gesture, on up or cancel.
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Values are rebuilt from the fraction, so they are rounded for integral types. For example,
     * an Integer range of 0 to 10 at fraction 0.46 gives 4.6, returned as 5.
     */
    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped into 0 to normalizedMax, so a value beyond the max thumb stops at it instead of
        // crossing it.
        normalizedMin = Math.max(0d, Math.min(normalizedMax, toNormalized(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped into normalizedMin to 1, the mirror of the rule for the min thumb.
        normalizedMax = Math.min(1d, Math.max(normalizedMin, toNormalized(value)));
        invalidate();
    }

    private double toNormalized(T value) {
        // Equal bounds would divide by zero, so every value maps to 0 and both thumbs sit at the
        // start.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        // There is no clamping here, and the callers clamp. For example, bounds 0 to 200 and value
        // 50 give 0.25.
        return (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // For example, bounds 10 to 30 at fraction 0.5 give 20.0.
        double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number result;
        // The result type follows the runtime class of absoluteMinValue. Integral types are
        // rounded, and anything else comes back as a double.
        if (absoluteMinValue instanceof Long) {
            result = Math.round(v);
        } else if (absoluteMinValue instanceof Integer) {
            result = (int) Math.round(v);
        } else if (absoluteMinValue instanceof Float) {
            result = (float) v;
        } else if (absoluteMinValue instanceof Short) {
            result = (short) Math.round(v);
        } else if (absoluteMinValue instanceof Byte) {
            result = (byte) Math.round(v);
        } else {
            result = v;
        }
        return (T) result;
    }

    private float toScreen(double normalized) {
        // For example, width 400 and radius 30 put fraction 0 at x 30, 1 at x 370 and 0.5 at x
        // 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedFromScreen(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // Before layout, or when the view is narrower than two radii, the track has no length, so
        // every touch reads as 0.
        if (width <= 0) {
            return 0d;
        }
        // Touches past either end pin to 0 or 1. With the numbers above, x 10 gives a negative
        // result, which becomes 0.
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        // The grey full-length track is drawn first, then the coloured selected part over it, then
        // the thumbs on top.
        canvas.drawLine(thumbRadius, cy, getWidth() - thumbRadius, cy, linePaint);
        float minX = toScreen(normalizedMin);
        float maxX = toScreen(normalizedMax);
        canvas.drawLine(minX, cy, maxX, cy, rangePaint);
        canvas.drawCircle(minX, cy, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, cy, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false lets a disabled bar's touches go to other views.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is picked up; on a tie the one that can still move that way.
                float toMin = Math.abs(x - toScreen(normalizedMin));
                float toMax = Math.abs(x - toScreen(normalizedMax));
                // For example, with both thumbs at x 200, a touch at 190 takes the min thumb and a
                // touch at 210 takes the max thumb.
                draggingMin = toMin < toMax || (toMin == toMax && x < toScreen(normalizedMin));
                draggingMax = !draggingMin;
                if (getParent() != null) {
                    // Without this, a scrolling parent could take over the gesture in the middle
                    // of a drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the finger at once.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before the flags are cleared, because moveThumb
                // moves nothing once neither flag is set.
                moveThumb(x);
                draggingMin = false;
                draggingMax = false;
                notifyListener();
                return true;
            default:
                // Other actions, such as extra pointers, get the default View handling.
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        double value = toNormalizedFromScreen(x);
        if (draggingMin) {
            // The thumbs may meet but never cross, because each one stops at the other's fraction.
            normalizedMin = Math.min(value, normalizedMax);
        } else if (draggingMax) {
            normalizedMax = Math.max(value, normalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
