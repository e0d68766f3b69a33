/*
 * Draws a track ring and a progress arc in the largest square centred in the view, with optional
 * centred text. The paints are set up once in the constructor, with a 4 dp stroke and 14 sp text.
 * Setters change state and invalidate, and onDraw works out the geometry from the current size on
 * every pass. The arc starts at 12 o'clock (-90 degrees) and sweeps 360 * progress / 100 degrees
 * clockwise, so a progress of 25 ends at 3 o'clock.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top with a round-capped arc, showing progress from 0 to
 * 100, with an optional text in its centre.
 */
public class CircularRoundedProgressBar extends View {

    /**
     * progress is kept within 0..MAX, so the sweep never goes past a full turn.
     */
    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int progress;
    private String text;

    public CircularRoundedProgressBar(Context context) {
        this(context, null);
    }

    public CircularRoundedProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularRoundedProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.argb(40, 0, 0, 0));

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Clamped to 0..100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @ColorInt
    public int getPrimaryProgressColor() {
        return progressPaint.getColor();
    }

    public void setPrimaryProgressColor(@ColorInt int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setText(@Nullable String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds move in by half its width to keep the
        // stroke inside the view. In a 100 x 60 view with an 8 px stroke, size is 60 and the
        // bounds are 24, 4, 76, 56.
        float inset = progressPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        arcBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);

        canvas.drawOval(arcBounds, trackPaint);
        // At 0 only the track is drawn.
        if (progress > 0) {
            canvas.drawArc(arcBounds, -90f, 360f * progress / MAX, false, progressPaint);
        }
        if (text != null) {
            // ascent is negative, so this moves the baseline down by half the text's height to
            // centre the text: ascent -13 and descent 3 put the baseline 5 px below the centre.
            float baseline = arcBounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, arcBounds.centerX(), baseline, textPaint);
        }
    }
}
