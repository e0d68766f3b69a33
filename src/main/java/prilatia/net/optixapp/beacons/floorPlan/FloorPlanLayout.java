/*
 * Pans and pinch-zooms its first child by setting that child's scale and translation, and forwards
 * press, move, zoom and release events to a FloorGestureListener. The touch listener keeps the
 * drag offset: a press anchors startX/startY against the previous translation, moves update dx/dy,
 * and release commits them to prevDx/prevDy. The ScaleGestureDetector feeds onScale, which changes
 * scale within 1 to 10 and shifts the translation about the pinch focus. applyScaleAndTranslation
 * nudges the translation back from the edges, as judged by getLocationX/Y, before applying it.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class FloorPlanLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener
{
    private static final String TAG = "ZoomLayout";

    // min and max zoom thresholds
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 10f;

    /**
     * DRAG on press, ZOOM when a second finger lands, NONE when any finger lifts.
     */
    private Mode mode = Mode.NONE;
    private float scale = 1f;
    /**
     * 0 means no previous factor, so the next onScale is applied unconditionally.
     */
    private float lastScaleFactor = 0f;

    // Where the finger first  touches the screen
    private float startX = 0f;
    private float startY = 0f;

    // How much to translate the canvas
    private float dx = 0f;
    /**
     * Current translation of the child in pixels; prevDx/prevDy hold the value committed at the
     * last release, so a new drag continues from there.
     */
    private float dy = 0f;
    private float prevDx = 0f;
    private float prevDy = 0f;

    private GestureDetector gestureDetector;

    private enum Mode
    {
        NONE,
        DRAG,
        ZOOM
    }

    FloorGestureListener floorGestureListener = null;

    public FloorPlanLayout(Context context)
    {
        super(context);
        init(context);
    }

    public FloorPlanLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public FloorPlanLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setFloorGestureListener(FloorGestureListener floorGestureListener) {
        this.floorGestureListener = floorGestureListener;
    }


    private void init(Context context)
    {
        gestureDetector = new GestureDetector(context, new GestureListener());

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, this);


        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Masking drops the pointer index so ACTION_POINTER_DOWN/UP match for any finger.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        // We assume the user wants to drag only
                        // when the zoom is at least 1
                        if (scale >= 1)
                        {
                            // scale never drops below MIN_ZOOM, so every press starts a drag.
                            mode = Mode.DRAG;
                            // Anchoring against prevDx makes dx equal prevDx plus finger travel:
                            // prevDx 200 and a press at 500 give startX 300, and a move to 550
                            // gives dx 250.
                            startX = motionEvent.getX() - prevDx;
                            startY = motionEvent.getY() - prevDy;
                        }
                        // startX was just set from this same event, so the reported values equal
                        // prevDx/prevDy, which FloorPlanFragment compares with the release values.
                        touchedCallback(motionEvent.getX() - startX, motionEvent.getY() - startY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // After a pinch the mode is NONE, so the remaining finger does not drag
                        // until it is pressed again; dx/dy keep the pinch-adjusted values.
                        if (mode == Mode.DRAG)
                        {
                            dx = motionEvent.getX() - startX;
                            dy = motionEvent.getY() - startY;
                        }
                        movingCallback(dx, dy);
                        break;

                    case MotionEvent.ACTION_UP:
                        Log.i(TAG, "UP");
                        mode = Mode.NONE;
                        // Committing here lets the next press resume from this offset.
                        prevDx = dx;
                        prevDy = dy;
                        stoppingCallback(dx, dy);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        mode = Mode.NONE;
                        break;
                }

                // perform scaling and movement
                scaleDetector.onTouchEvent(motionEvent);

                if ((mode == Mode.DRAG && scale >= 1) || mode == Mode.ZOOM)
                {
                    // Stops a parent from intercepting the gesture once a drag or pinch is under
                    // way.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    applyScaleAndTranslation();
                }
                // GestureListener.onDown returns true, so the press is consumed and the rest of
                // the gesture keeps arriving.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleDetector)
    {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector)
    {

        float scaleFactor = scaleDetector.getScaleFactor();


        // Don't let the object get too small or too large.
        if (lastScaleFactor == 0 || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor)))
        {
            float prevScale = scale;

            scale *= scaleFactor;
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;

            // Ratio actually applied after clamping: scale 9 times 1.5 clamps to 10, giving 10/9
            // rather than 1.5.
            float adjustedScaleFactor = scale / prevScale;

            // Adjust for the scaling
            float focusX = scaleDetector.getFocusX();
            float focusY = scaleDetector.getFocusY();

            // With the pivot at 0 a child point sits at dx + scale * x, so this keeps the point
            // under the focus fixed: dx 0, focus 100 and ratio 2 give dx -100, and child x 100
            // stays at -100 + 200 = 100.
            dx += (dx  - focusX) * (adjustedScaleFactor - 1);
            dy += (dy - focusY) * (adjustedScaleFactor - 1);

            zoomingCallback(scale);

        }
        else
        {
            lastScaleFactor = 0;
        }

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleDetector)
    {
    }

    /**
     * Returns |dx - width / 2| over the scaled width, with the half width in integer division:
     * width 1000, scale 1 and dx 200 give |200 - 500| / 1000 = 0.3, matching a beacon at 0.3
     * centred through setInitialLocation. Returns -1 once |dx + (scaled width - width) / 2|
     * reaches half the scaled width, e.g. |dx| of 500 at scale 1.
     */
    public float getLocationX()
    {
        float maxWidth = child().getWidth() * scale;
        float scaleDifferenceX = maxWidth - child().getWidth();
        float calculatedDx = Math.abs(dx - child().getWidth() / 2) / maxWidth;

        if (Math.abs(dx + (scaleDifferenceX / 2)) >= maxWidth / 2)// edge reached
        {
            calculatedDx = -1;
        }

        return calculatedDx;
    }

    /**
     * Same computation as getLocationX on the vertical axis.
     */
    public float getLocationY()
    {
        float maxHeight = child().getHeight() * scale;
        float scaleDifferenceY = maxHeight - child().getHeight();
        float calculatedDy = Math.abs(dy - child().getHeight() / 2) / maxHeight;

        if (Math.abs(dy + (scaleDifferenceY / 2)) >= maxHeight / 2)// edge reached
        {
            calculatedDy = -1;
        }

        return calculatedDy;
    }

    /**
     * Sets the translation so point (x, y) of the unscaled child lands at (centerX, centerY), and
     * commits it so the next drag starts there.
     */
    public void setInitialLocation(float x, float y, float centerX, float centerY)
    {
        dx = (centerX - x);
        dy = (centerY - y);
        prevDx = dx;
        prevDy = dy;
    }

    public void applyScaleAndTranslation()
    {
        child().setScaleX(scale);
        child().setScaleY(scale);

        // A top-left pivot matches the dx + scale * x model used in onScale and getLocationX.
        child().setPivotX(0);
        child().setPivotY(0);

        // Steps the translation one pixel toward zero until no edge is reported: scale 1, width
        // 1000 and dx 650 stop at 499. The width check skips this before layout.
        while (getLocationX() == -1 && child().getWidth() > 0)
        {
            if (dx < 0)
            {
                dx += 1;
            }
            else if (dx > 0)
            {
                dx -= 1;
            }
        }

        while (getLocationY() == -1 && child().getHeight() > 0)
        {
            if (dy < 0)
            {
                dy += 1;
            }
            else if (dy > 0)
            {
                dy -= 1;
            }
        }

        child().setTranslationX(dx);
        child().setTranslationY(dy);
    }

    /**
     * Scale and translation only ever target child index 0.
     */
    private View child()
    {
        return getChildAt(0);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {

        private static final int SWIPE_DISTANCE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();

            return true;
        }
    }

    /**
     * Each callback does nothing when no listener is set.
     */
    public void touchedCallback(float x, float y) {
        if (floorGestureListener != null) {
            floorGestureListener.touched(x, y);
        }
    }

    public void movingCallback(float x, float y) {
        if (floorGestureListener != null) {
            floorGestureListener.moving(x, y);
        }
    }

    public void zoomingCallback(float scale) {
        if (floorGestureListener != null) {
            floorGestureListener.zooming(scale);
        }
    }

    public void stoppingCallback(float x, float y) {
        if (floorGestureListener != null) {
            floorGestureListener.stopping(x, y);
        }
    }

}
