/*
 * Draws a translucent filled circle in the app's primary colour, centred in the view, with the
 * radius given to setCurrentFrame. Each frame clears an offscreen bitmap, draws the circle into it
 * and copies the bitmap onto the view canvas at the top-left.
 */
package prilatia.net.optixapp.beacons.floorPlan;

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
import android.util.TypedValue;
import android.view.View;

import prilatia.net.optixapp.R;

public class RangeView extends View {

    private float strokeWidth;
    private int color;
    private Paint strokePaint;
    private Bitmap tempBitmap;
    private Canvas tempCanvas;
    private Paint maskPaint;
    private float currentFrame;
    private Matrix matrix;

    public RangeView(Context context) {
        super(context);
        init(context);
    }

    public RangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        strokeWidth = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        color = ContextCompat.getColor(context, R.color.colorPrimary);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(strokeWidth);

        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        matrix = new Matrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A square bitmap sized by the larger side and recreated on every size change. onDraw relies on
        // it, so it can only draw after the first layout.
        int side = Math.max(getWidth(), getHeight());
        tempBitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        tempCanvas = new Canvas(tempBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int halfMinimumHeight = getMinimumHeight() / 2;

        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.FILL);

        // CLEAR mode erases every pixel to transparent whatever colour is passed, removing the
        // previous circle.
        tempCanvas.drawColor(0xFFFFFF, PorterDuff.Mode.CLEAR);

        // Set after setColor, which replaces the alpha with the colour's own; 70 of 255 gives a
        // faint fill.
        strokePaint.setAlpha(70);
        tempCanvas.drawCircle(getWidth() / 2, getHeight() / 2, getCurrentFrame(), strokePaint);

        matrix.reset();

        // The reset identity matrix draws the bitmap unshifted at the view origin.
        canvas.drawBitmap(tempBitmap, matrix, null);
    }

    public float getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(float currentFrame) {
        this.currentFrame = currentFrame;
        // postInvalidate works from any thread and schedules onDraw with the new radius.
        postInvalidate();
    }
}
