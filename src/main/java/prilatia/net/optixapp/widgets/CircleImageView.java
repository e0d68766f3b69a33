/*
 * Draws the image through a circular clip centred in the view, with a radius of half the view's
 * smaller side. In crescent shape a second circle, centred 1.5 radii to the right and widened by
 * the border width, is cut out of the clip. For example, a 100 px view with a 4 px border keeps
 * only x from 0 to 71. Any border is stroked inside the same clip.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its image cut to a circle, with an optional border. In crescent shape
 * a bite is taken out of its right side, where the next avatar of an overlapping row sits.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path bitePath = new Path();
    private int borderWidth;
    private boolean crescentShape;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the image fill the whole view, so the circle has no empty edges whatever the
        // image's aspect.
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderWidth(int borderWidthPx) {
        this.borderWidth = borderWidthPx;
        invalidate();
    }

    public void setBorderColor(@ColorInt int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /**
     * Turns the crescent on; the class has no call that turns it off.
     */
    public void setCrescentShape() {
        this.crescentShape = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);

        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        if (crescentShape) {
            bitePath.reset();
            bitePath.addCircle(cx + radius * 1.5f, cy, radius + borderWidth, Path.Direction.CW);
            clipPath.op(bitePath, Path.Op.DIFFERENCE);
        }

        int saved = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // Drawn at the radius minus half the stroke so the whole stroke lies inside the clip:
            // a 4 px border on radius 50 spans 46 to 50.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
        canvas.restoreToCount(saved);
    }
}
