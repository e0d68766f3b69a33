/*
 * Fills a circle of half the view's smaller side with paint. Given a border paint and a positive
 * size, it first draws the full circle with borderPaint and then draws the fill over it,
 * borderSize pixels smaller, which leaves an outer ring. In a 40 px view with borderSize 3, the
 * ring runs from radius 17 to 20.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A filled circle drawn with the given paint, optionally inside a ring of borderPaint that is
 * borderSize pixels wide.
 */
public class CircleView extends View {

    private final Paint paint;
    private final Paint borderPaint;
    private final int borderSize;

    public CircleView(Context context, Paint paint) {
        this(context, paint, null, 0);
    }

    public CircleView(Context context, Paint paint, Paint borderPaint, int borderSize) {
        super(context);
        this.paint = paint;
        this.borderPaint = borderPaint;
        this.borderSize = borderSize;
        // Only the fill paint is switched to anti-aliasing, and the caller's own Paint object is
        // the one changed.
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        if (borderPaint != null && borderSize > 0) {
            canvas.drawCircle(cx, cy, radius, borderPaint);
            radius -= borderSize;
        }
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
