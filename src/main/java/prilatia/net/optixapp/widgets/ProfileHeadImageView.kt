/*
 * Draws the assigned image clipped to a circle, with an optional presence dot cut into its
 * upper-right edge. For a bitmap drawable, onDraw builds a circular copy once through
 * roundedBitmap and caches it in resultDrawable, and the setImage overrides clear that cache.
 * setUnknownPresenceState, setInVenue and setInLocation each cancel any running animation before
 * changing currentColor. The change happens either at once or through a 250 ms colour fade paired
 * with a size pulse that redraws the view on every frame.
 */
package prilatia.net.optixapp.widgets

import android.animation.ArgbEvaluator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

class ProfileHeadImageView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var IN_VENUE_COLOR: Int = 0
    private var OUT_OF_VENUE_COLOR: Int = 0
    private var IN_LOCATION_COLOR: Int = 0
    private var UNKNOWN_STATE_COLOR: Int = 0
    lateinit var paint: Paint

    /**
     * Circular bitmap built from the current drawable; null means onDraw must rebuild it.
     */
    private var resultDrawable: Drawable? = null
    private var currentColor = UNKNOWN_STATE_COLOR
    /**
     * Scale on the dot radius, 1 except during the size pulse.
     */
    private var dotSizeMultiplier = 1f
    private val DOT_ANGLE = 315 //angle to draw the dot in degrees

    /**
     * Radius of the transparent ring cleared around the dot; it is larger than the dot radius, so
     * a gap separates the dot from the image.
     */
    private val chopSize = AppUtil.dpToPixel(6f)
    private val dotSize = AppUtil.dpToPixel(4.5f)
    private val clearDuffMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val srcDuffMode = PorterDuffXfermode(PorterDuff.Mode.SRC)

    private var isInVenue = false
    private var drawPresenceState = true
    private var presenceAnimator: AnimatorSet? = null

    fun getInVenue(): Boolean {
        return isInVenue
    }

    fun setDrawPresenceState(drawPresenceState: Boolean) {
        this.drawPresenceState = drawPresenceState
    }

    fun getDrawPresenceState(): Boolean {
        return drawPresenceState
    }

    init {
        setWillNotDraw(false)
        // An offscreen hardware layer makes the CLEAR and SRC transfer modes in onDraw act on this
        // view's own pixels.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        UNKNOWN_STATE_COLOR = ContextCompat.getColor(context, R.color.presence_unknown)
        OUT_OF_VENUE_COLOR = ContextCompat.getColor(context, R.color.timeline_gray)
        IN_VENUE_COLOR = ContextCompat.getColor(context, R.color.princeton_orange)
        IN_LOCATION_COLOR = ContextCompat.getColor(context, R.color.checkin_green)
        // The colors are only known here, so start in the unknown presence state
        currentColor = UNKNOWN_STATE_COLOR
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
    }

    override fun onDraw(canvas: Canvas) {
        drawable?.let {
            val midW = width / 2f
            val midH = height / 2f
            val smallest = Math.min(midW, midH)
            // For a 100 × 140 view with a 60 px minimum drawable width, smallest is 50 and xOffset
            // is 50 - 30 = 20.
            val xOffset = smallest - it.minimumWidth / 2
            val yOffset = smallest - it.minimumHeight / 2
            if (it is BitmapDrawable) {
                if (resultDrawable == null) {
                    // Rounding works on a mutable ARGB_8888 copy rather than the drawable's own
                    // bitmap.
                    val bmpCopy = (it as BitmapDrawable).bitmap.copy(Bitmap.Config.ARGB_8888, true)
                    val roundedBitmap = roundedBitmap(bmpCopy, bmpCopy.width)
                    bmpCopy.recycle()
                    canvas.drawBitmap(roundedBitmap, xOffset, yOffset, null)
                    resultDrawable = BitmapDrawable(resources, roundedBitmap)
                } else {
                    canvas.drawBitmap((resultDrawable!! as BitmapDrawable).bitmap, xOffset, yOffset, null)
                }
            } else {
                // Other drawable types are drawn as they are, without circular clipping or
                // caching.
                it.draw(canvas)
            }

            if (drawPresenceState) {
                val angle = Math.toRadians(DOT_ANGLE.toDouble())
                // At 315 degrees cos is about 0.707 and sin about -0.707, so with smallest 50 the
                // dot centre is (85, 15), on the upper-right edge because canvas y grows downward.
                val dx = (smallest * Math.cos(angle)).toInt()
                val dy = (smallest * Math.sin(angle)).toInt()

                // Draw a chop around the dot
                paint.color = Color.BLACK
                paint.xfermode = clearDuffMode
                // CLEAR erases the image under this circle, leaving a transparent ring once the
                // smaller dot is drawn on top.
                canvas.drawCircle((dx + smallest), (dy + smallest), chopSize.toFloat(), paint)

                // Draw the dot itself
                paint.color = currentColor
                paint.xfermode = srcDuffMode
                canvas.drawCircle((dx + smallest), (dy + smallest), (dotSize * dotSizeMultiplier), paint)

                // For the unknown state a transparent disc 1.5 dp smaller is written over the dot
                // with SRC, so only an outline ring remains.
                if (currentColor == ContextCompat.getColor(context, R.color.presence_unknown)) {
                    // Draw a hole over the circle for unknown location
                    paint.color = Color.TRANSPARENT
                    paint.xfermode = srcDuffMode
                    val radius = dotSize * dotSizeMultiplier - AppUtil.dpToPixel(1.5f)
                    canvas.drawCircle((dx + smallest), (dy + smallest), radius, paint)
                }
            }
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        // Each image setter drops the cached circle so the next onDraw builds it from the new
        // image.
        resultDrawable = null
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        resultDrawable = null
        super.setImageDrawable(drawable)
    }

    override fun setImageResource(resId: Int) {
        resultDrawable = null
        super.setImageResource(resId)
    }

    /**
     * Returns a radius × radius bitmap holding the scaled bitmap's top-left region masked to an
     * inscribed circle; onDraw passes the bitmap's width as radius.
     */
    private fun roundedBitmap(bmp: Bitmap, radius: Int): Bitmap {
        val sbmp: Bitmap
        if (bmp.width != radius || bmp.height != radius) {
            val smallest = Math.min(bmp.width, bmp.height).toFloat()
            val factor = smallest / radius
            // The shorter side is scaled to radius: a 300 × 200 input with radius 300 gives factor
            // 0.667 and a 450 × 300 bitmap.
            sbmp = Bitmap.createScaledBitmap(bmp, (bmp.width / factor).toInt(), (bmp.height / factor).toInt(), false)
        } else {
            sbmp = bmp
        }

        val output = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, radius, radius)
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        paint.isDither = true
        canvas.drawARGB(0, 0, 0, 0)
        paint.color = Color.parseColor("#BAB399")

        // Fixing the result bitmap to be a little bit bigger than the sbmp, in order to remove the transparent white line
        canvas.drawCircle(radius / 2 + 0.7f, radius / 2 + 0.7f, radius / 2 + 0.1f, paint)
        // SRC_IN keeps bitmap pixels only where the circle was painted, so the corners stay
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(sbmp, rect, rect, paint)
        sbmp.recycle()
        return output
    }

    fun setUnknownPresenceState() {
        cancelPresenceAnimation()
        currentColor = UNKNOWN_STATE_COLOR
        postInvalidate()
    }

    fun setInVenue(inVenue: Boolean, animate: Boolean = true) {
        isInVenue = inVenue
        cancelPresenceAnimation()
        val endColor = if (isInVenue) IN_VENUE_COLOR else OUT_OF_VENUE_COLOR
        if (animate) animatePresenceColor(endColor)
        else {
            currentColor = endColor
            postInvalidate()
        }
    }

    fun setInLocation(inLocation: Boolean, animate: Boolean = true) {
        // isInVenue is set to true whatever inLocation is.
        isInVenue = true
        cancelPresenceAnimation()
        val endColor = if (inLocation) IN_LOCATION_COLOR else IN_VENUE_COLOR
        if (animate) animatePresenceColor(endColor)
        else {
            currentColor = endColor
            postInvalidate()
        }
    }

    private fun cancelPresenceAnimation() {
        presenceAnimator?.cancel()
        presenceAnimator = null
        // Resetting the multiplier keeps a cancelled pulse from leaving the dot enlarged.
        dotSizeMultiplier = 1f
    }

    private fun animatePresenceColor(endColor: Int) {
        // The fade starts from currentColor, so a transition cut short by cancelPresenceAnimation
        // continues from the colour on screen.
        val colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), currentColor, endColor)
        colorAnimator.duration = 250
        colorAnimator.interpolator = FastOutSlowInInterpolator()
        // This listener only stores the colour; the size listener's postInvalidate redraws both,
        // since the two animators start together and share one duration.
        colorAnimator.addUpdateListener { colorAnimator -> currentColor = colorAnimator.animatedValue as Int }

        val sizeAnimator = ValueAnimator.ofFloat(1f, 1.4f, 1f)
        sizeAnimator.duration = 250
        sizeAnimator.interpolator = FastOutSlowInInterpolator()
        sizeAnimator.addUpdateListener { sizeAnimator ->
            dotSizeMultiplier = sizeAnimator.animatedValue as Float
            postInvalidate()
        }

        val animatorSet = AnimatorSet()
        animatorSet.play(colorAnimator).with(sizeAnimator)
        presenceAnimator = animatorSet
        animatorSet.start()
    }
}
