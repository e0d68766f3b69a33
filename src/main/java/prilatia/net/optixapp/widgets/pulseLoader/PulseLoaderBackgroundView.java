/*
 * Paints the static track behind the pulse loader: a rounded rectangle filled with the loader
 * background color and covering the whole view. Each size change rebuilds an offscreen bitmap and
 * the rectangle to fit the new bounds. Each draw clears that bitmap, paints the rectangle into it
 * and copies it onto the view canvas. onDraw uses tempCanvas and backgroundRect, so it depends on
 * onSizeChanged having run first.
 */
package prilatia.net.optixapp.widgets.pulseLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;

public class PulseLoaderBackgroundView extends View {

    private static final int MASK_SIZE = 20;

    private Matrix matrix;
    private Bitmap tempBitmap;
    private Canvas tempCanvas;

    private Paint maskPaint;
    private Paint strokePaint;

    /**
     * One density-independent pixel converted to pixels, e.g. 2.0 on a screen with density 2.
     */
    private float strokeWidth;
    RectF backgroundRect;

    private float pulsePosition;

    public PulseLoaderBackgroundView(Context context) {
        super(context);
        init(context);
    }

    public PulseLoaderBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLoaderBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(ContextCompat.getColor(context,R.color.TextLoaderBackground));
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(strokeWidth);

        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is square, sized width by width, and is rebuilt on every size change so it
        // follows the view.
        tempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
        backgroundRect = new RectF(0,0,getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int radiusAngle = 50;

        // CLEAR mode ignores the color and makes every pixel transparent, so nothing from the
        // previous frame stays under the rectangle.
        tempCanvas.drawColor(0x00ffffff, PorterDuff.Mode.CLEAR);

        // Corner radii are 50 raw pixels and are not scaled for density.
        tempCanvas.drawRoundRect(backgroundRect, radiusAngle, radiusAngle, strokePaint);
        // With the identity matrix the bitmap lands at the view's top-left, unmoved.
        canvas.drawBitmap(tempBitmap, matrix, null);
    }
}
