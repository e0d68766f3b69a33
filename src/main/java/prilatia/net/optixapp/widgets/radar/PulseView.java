/*
 * Draws one expanding, fading ring for the radar effect. currentFrame, set through the RING_SCALE
 * property, moves the ring outward from a base radius of half the view's minimum height while its
 * opacity falls to zero. The ring is stroked onto an offscreen bitmap that is cleared each frame
 * and then copied unmoved onto the view canvas. setCircleColor and setCurrentFrame each store
 * their value and schedule a redraw, and onDraw reads both.
 */
package prilatia.net.optixapp.widgets.radar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Property;
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

public class PulseView extends View {

    private Matrix matrix;
    private Bitmap tempBitmap;
    private Canvas tempCanvas;

    private Paint maskPaint;
    private Paint strokePaint;

    private float strokeWidth;
    /**
     * The base ring color. onDraw reapplies it each frame before it overrides the alpha.
     */
    private int color;

    private float currentFrame;

    public PulseView(Context context) {
        super(context);
        init(context);
    }

    public PulseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PulseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        color = ContextCompat.getColor(context, R.color.timeline_gray);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recreated on each size change, square and sized width by width.
        tempBitmap = Bitmap.createBitmap(getWidth(), getWidth(), Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The base radius comes from the view's minimum height, not its measured height, so it is
        // 0 unless a minimum height is set.
        int circleRadius = getMinimumHeight()/2;
        // This must come before setAlpha because setColor replaces the alpha as well. It restores
        // the color's own alpha before the frame's fade is applied.
        strokePaint.setColor(color);
        tempCanvas.drawColor(0x00ffffff, PorterDuff.Mode.CLEAR);

        // Alpha falls linearly with the frame: 0 gives 255, 0.25 gives 191 and 1 gives 0, so the
        // ring vanishes as it reaches its widest.
        strokePaint.setAlpha((int) (255f * (1 - getCurrentFrame())));
        // The ring is centered in the view, and its radius grows by the frame times
        // AppUtil.dpToPixel(120) on top of the base.
        tempCanvas.drawCircle(getWidth()/2, getHeight()/2, circleRadius+getCurrentFrame()* AppUtil.dpToPixel(120), strokePaint);
        matrix.reset();
        canvas.drawBitmap(tempBitmap, matrix, null);
    }

    public static final Property<PulseView, Float> RING_SCALE = new Property<PulseView, Float>(Float.class, "ringScale") {
        @Override
        public Float get(PulseView object) {
            return object.getCurrentFrame();
        }

        @Override
        public void set(PulseView object, Float value) {
            object.setCurrentFrame(value);
        }
    };

    public float getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(float currentFrame) {
        this.currentFrame = currentFrame;
        postInvalidate();
    }

    public void setCircleColor(int color) {
        this.color = color;
        postInvalidate();
    }
}
