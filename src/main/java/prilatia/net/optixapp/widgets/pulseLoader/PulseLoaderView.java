/*
 * Draws the moving highlight of the pulse loader: a rounded bar half the view's width, shaded by a
 * mirrored gradient from the background color to the pulse color and back, and slid sideways by
 * pulsePosition. onSizeChanged builds the offscreen bitmap, the bar rectangle and the gradient.
 * onDraw repaints the bar into the bitmap and copies it to the view, shifted by a translation
 * matrix. The PULSE_ROTATION property lets an ObjectAnimator write pulsePosition, and each write
 * schedules a redraw.
 */
package prilatia.net.optixapp.widgets.pulseLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;

public class PulseLoaderView extends View {

    private static final int MASK_SIZE = 20;

    private Matrix matrix;
    private Bitmap tempBitmap;
    private Canvas tempCanvas;

    private Paint maskPaint;

    private float strokeWidth;
    RectF barRect;

    private float pulsePosition;

    public PulseLoaderView(Context context) {
        super(context);
        init(context);
    }

    public PulseLoaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseLoaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setDither(true);

        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        tempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
        // The bar covers the left half of the view and never changes here. The matrix in onDraw
        // moves it.
        barRect = new RectF(0,0,getWidth()/2, getHeight());
        // The gradient is horizontal, from x 0 to the bar's center, and mirrors past that point.
        // For width 200 it gives the background color at 0, the pulse color at 50 and the
        // background color again at 100, so the bar is brightest in its middle.
        maskPaint.setShader(new LinearGradient(0,getHeight(),barRect.centerX(),getHeight(), ContextCompat.getColor(getContext(),R.color.TextLoaderBackground), ContextCompat.getColor(getContext(),R.color.TextLoaderPulse), Shader.TileMode.MIRROR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int radiusAngle = 50;

        tempCanvas.drawColor(0x00ffffff, PorterDuff.Mode.CLEAR);

        tempCanvas.drawRoundRect(barRect, radiusAngle, radiusAngle,maskPaint);
        // Reset first because postTranslate adds to the current matrix, so without it the offsets
        // would pile up across frames.
        matrix.reset();
        // The offset is 1.5 widths times pulsePosition minus half a width, using integer halves.
        // For width 200, position 0 gives -100 and the bar sits fully off the left edge. 0.5 gives
        // 50 and the bar is centered. 1 gives 200 and the bar sits just past the right edge.
        matrix.postTranslate((getWidth()+getWidth()/2)*pulsePosition-getWidth()/2,0);
        canvas.drawBitmap(tempBitmap, matrix, null);
    }

    /**
     * Exposes pulsePosition as a Float property named ringRotation, so an ObjectAnimator can drive
     * it directly.
     */
    public static final Property<PulseLoaderView, Float> PULSE_ROTATION = new Property<PulseLoaderView, Float>(Float.class, "ringRotation") {
        @Override
        public Float get(PulseLoaderView object) {
            return object.getRingRotation();
        }

        @Override
        public void set(PulseLoaderView object, Float value) {
            object.setRingRotation(value);
        }
    };

    public float getRingRotation() {
        return pulsePosition;
    }

    public void setRingRotation(float pulsePosition) {
        this.pulsePosition = pulsePosition;
        // postInvalidate schedules a redraw and can be called off the UI thread.
        postInvalidate();
    }

}
