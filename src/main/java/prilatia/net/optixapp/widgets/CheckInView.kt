/*
 * Shows a check-in toggle: a circular progress ring around an icon. checkIn fills the ring to 100
 * and turns it green, and checkOut empties it to 0 and turns it white, each swapping the icon
 * drawable. Every call cancels the running progress and color animators kept in fields, so a new
 * call continues from the ring's current value instead of racing the old animation. Rotate mode
 * sweeps the ring while the icon shrinks after a delay, swaps drawable in its end action, then
 * grows back. Fade mode sets the ring at once and fades the icon, and no-animate sets everything
 * directly.
 */
package prilatia.net.optixapp.widgets

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.annotation.FloatRange
import android.support.annotation.LongDef
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import prilatia.net.optixapp.R

class CheckInView : FrameLayout {
    companion object {
        /**
         * The when blocks match exact values, so NO_ANIMATE picks its own branch although its bits
         * equal the other two flags combined; any other value does nothing.
         */
        const val ANIMATE_ROTATE: Long = 0b00000001
        const val ANIMATE_FADE: Long = 0b00000010
        const val NO_ANIMATE: Long = 0b00000011

        @LongDef(ANIMATE_ROTATE, ANIMATE_FADE, NO_ANIMATE)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class AnimationType
        
        /**
         * One full ring sweep, and the base for the icon delays: 240 ms on check-in and 120 ms on
         * check-out.
         */
        const val CIRCLE_LOOP_DURATION_MS = 600L
    }

    private lateinit var progressBar: CircularRoundedProgressBar
    private lateinit var innerIcon: ImageView
    private var clickListener: View.OnClickListener? = null
    /**
     * Only the latest animator of each kind is held, which is what checkIn and checkOut cancel.
     */
    private var progressAnimator: ValueAnimator? = null
    private var colorAnimator: ValueAnimator? = null

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }

    private fun init(ctx: Context) {
        FrameLayout.inflate(ctx, R.layout.include_checkin_view, this)
        isClickable = true
        isFocusable = true

        progressBar = findViewById(R.id.checkInProgressBar) as CircularRoundedProgressBar
        innerIcon = findViewById(R.id.innerIcon) as ImageView
    }

    /**
     * Stored so onInterceptTouchEvent can tell whether a listener is set; passing null lets
     * children receive touches again.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener(l)
        clickListener = l
    }

    // With a click listener set, children never get touches and the whole view acts as one button
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = clickListener != null

    /**
     * The color tween runs alongside the sweep with no delay, going from the current color to
     * green for a target of 100 and to white for any other target.
     */
    private fun setProgress(from: Int, to: Int) {
        animateProgress(from, to)

        val colorFrom = progressBar.primaryProgressColor
        val colorTo = if (to == 100) ContextCompat.getColor(context, R.color.ufo_green) else Color.WHITE
        animateProgressColor(colorFrom, colorTo, 0)
    }

    fun checkIn(@CheckInView.Companion.AnimationType type: Long = ANIMATE_ROTATE) {
        // Reads the live value before cancelling, so a check-in whose sweep has already reached
        // 100 is ignored and its animators are left alone.
        if(progressBar.progress == 100) return
        progressAnimator?.cancel()
        colorAnimator?.cancel()

        when(type) {
            ANIMATE_ROTATE -> {
                setProgress(progressBar.progress, 100)
                // 600 * 4 / 10 = 240 ms: the icon starts shrinking at 240 ms, swaps at 340 ms and
                // is fully grown again at 440 ms, within the 600 ms sweep.
                val delay: Long = (CIRCLE_LOOP_DURATION_MS * 4 / 10)
                scaleOut(func = { innerIcon.setImageResource(R.drawable.ic_checked_in_mark); scaleIn() }, delay = delay)
            }
            ANIMATE_FADE -> {
                progressBar.progress = 100
                progressBar.primaryProgressColor = ContextCompat.getColor(context, R.color.ufo_green)
                alpha(0f, { innerIcon.setImageResource(R.drawable.ic_checked_in_mark); alpha(1f) })
            }
            NO_ANIMATE -> {
                progressBar.progress = 100
                progressBar.primaryProgressColor = ContextCompat.getColor(context, R.color.ufo_green)
                innerIcon.setImageResource(R.drawable.ic_checked_in_mark)
            }
        }
    }

    fun checkOut(@CheckInView.Companion.AnimationType type: Long = ANIMATE_ROTATE) {
        progressAnimator?.cancel()
        colorAnimator?.cancel()
        // Unlike checkIn, this cancels first, so a check-out animation that already reached 0 is
        // stopped and nothing new starts.
        if(progressBar.progress == 0) return

        when(type) {
            ANIMATE_ROTATE -> {
                setProgress(progressBar.progress, 0)
                // 600 * 2 / 10 = 120 ms, so the icon swaps at 220 ms.
                val delay: Long = (CIRCLE_LOOP_DURATION_MS * 2 / 10)
                scaleOut(func = { innerIcon.setImageResource(R.drawable.ic_check_in_mark); scaleIn() }, delay = delay)
            }
            ANIMATE_FADE -> {
                progressBar.progress = 0
                progressBar.primaryProgressColor = Color.WHITE
                alpha(0f, { innerIcon.setImageResource(R.drawable.ic_check_in_mark); alpha(1f) })
            }
            NO_ANIMATE -> {
                progressBar.progress = 0
                progressBar.primaryProgressColor = Color.WHITE
                innerIcon.setImageResource(R.drawable.ic_check_in_mark)
            }
        }
    }

    /**
     * Starting from the current progress lets a reversed call resume mid-sweep, for example going
     * 60 → 0 instead of jumping back to 100.
     */
    private fun animateProgress(from: Int, to: Int) = ValueAnimator.ofInt(from, to).apply {
        duration = CIRCLE_LOOP_DURATION_MS
        interpolator = FastOutSlowInInterpolator()
        addUpdateListener { animation ->
            progressBar.progress = animation.animatedValue as Int
        }
    }.also { progressAnimator = it }.start()

    private fun animateProgressColor(from: Int, to: Int, delay: Long) {
        // Applied up front so the ring shows the start color even while a start delay runs.
        progressBar.primaryProgressColor = from
        ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
            duration = 200
            startDelay = delay
            interpolator = FastOutSlowInInterpolator()
            addUpdateListener { animation ->
                progressBar.primaryProgressColor = animation.animatedValue as Int
            }
        }.also { colorAnimator = it }.start()
    }

    private fun scaleIn(func: () -> Unit = {}) { innerIcon.animate().apply {
        alpha(1.0f)
        scaleX(1.0f)
        scaleY(1.0f)
        setDuration(100)
        // View.animate() hands back the same animator each time, so without this reset the delay
        // set by scaleOut would carry over into the scale-in.
        startDelay = 0
        interpolator = DecelerateInterpolator()
        withEndAction { func() }
    }.start() }

    private fun scaleOut(func: () -> Unit = {}, delay: Long) { innerIcon.animate().apply {
        alpha(0.0f)
        scaleX(0.0f)
        scaleY(0.0f)
        setDuration(100)
        startDelay = delay
        interpolator = DecelerateInterpolator()
        withEndAction { func() }
    }.start() }

    /**
     * Changes only opacity and leaves scale untouched, which the fade modes rely on.
     */
    private fun alpha(@FloatRange(from=0.0, to=1.0) alpha: Float, func: () -> Unit = {}) { innerIcon.animate().apply {
        alpha(alpha)
        setDuration(100)
        interpolator = DecelerateInterpolator()
        withEndAction { func() }
    }.start() }

    class ReverseInterpolator(private val delegate: Interpolator) : Interpolator {
        /**
         * Mirrors the delegate's curve: with a linear delegate, an input of 0.25 gives 0.75, so
         * output runs from 1 down to 0.
         */
        override fun getInterpolation(input: Float): Float = 1 - delegate.getInterpolation(input)
    }
}
