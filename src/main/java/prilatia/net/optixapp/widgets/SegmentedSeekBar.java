/*
 * Draws a row of small light-gray dots behind a standard seek bar, one for each whole value from 0
 * to getMax(), spaced evenly across the width inside the start and end padding. Each onDraw paints
 * the dots first and then lets the base class draw the track and thumb over them.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import prilatia.net.optixapp.utilities.AppUtil;

/**
 * Custom Seekbar with segments indicated by small dots. Each dot represents a position on the seekbar. To use, call
	setMax(numPositions), where numPositions is the number of positions/increments you want for the seekbar.
 */
public class SegmentedSeekBar extends AppCompatSeekBar {

    private Paint progressPaint;

    public SegmentedSeekBar(Context context) {
        super(context);
        init();
    }


    public SegmentedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public SegmentedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        progressPaint.setColor(Color.LTGRAY);
        progressPaint.setStrokeWidth(2f);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        int h = getHeight() / 2;
        // Content width split into getMax() equal steps; for example width 220, padding 10 each
        // side and max 4 give 50, so dots 1 to 4 sit at 60, 110, 160 and 210 before the offset
        // below.
        float perIncrement = (float) (getWidth() - getPaddingEnd() - getPaddingStart()) / getMax();

        int pos;

        // Runs getMax()+1 times; with max 0 only i == 0 runs, so the step, then a division by
        // zero, is never used.
        for (int i = 0; i <= getMax(); i++) {
            if (i == 0) {
                pos = getPaddingStart() + AppUtil.dpToPixel(1);
            } else {
                pos = ((int) (i * perIncrement)) + getPaddingStart();
            }

            // Radius is dpToPixel(1) and the centre is shifted right by that radius plus one
            // pixel, so each dot's left edge sits one pixel past pos.
            canvas.drawCircle(pos + AppUtil.dpToPixel(1) + 1, h, AppUtil.dpToPixel(1), progressPaint);
        }

        super.onDraw(canvas);
    }

}
