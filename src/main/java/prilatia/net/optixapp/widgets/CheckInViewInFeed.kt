/*
 * A clickable feed button with three faces inflated from one layout: a label on a card (checked
 * out), a circular check-in view (checked in) and a progress spinner (loading). No field stores
 * the state. getState reads it back from which child reports visible, so every transition must
 * leave the intended child visible. Callers call showLoading while work runs, which disables
 * clicks, then changeCheckInStatus with the result, which enables them again.
 */
package prilatia.net.optixapp.widgets

import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.dimen
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.elevateViews
import prilatia.net.optixapp.utilities.fadeInAnim
import prilatia.net.optixapp.utilities.fadeOutAnim
import prilatia.net.optixapp.utilities.isVisible
import prilatia.net.optixapp.utilities.withStartAction

class CheckInViewInFeed : FrameLayout {
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private lateinit var checkInView: FrameLayout
    private lateinit var labelTxtView: TextView
    private lateinit var backgroundView: CardView
    private lateinit var progressBar: ProgressBar
    private val animInterpolator = FastOutSlowInInterpolator()

    /**
     * Ends in the checked-out face with the card at its full width, so getState has a known
     * starting point for the first animated transition.
     */
    private fun init(context: Context) {
        View.inflate(context, R.layout.include_checkin, this)
        labelTxtView = findViewById(R.id.labelTextView)
        backgroundView = findViewById(R.id.backgroundView)
        progressBar = findViewById(R.id.progressBar)
        checkInView = findViewById(R.id.CircularCheckInView)
        isClickable = true
        isFocusable = true

        // Tints the spinner's indeterminate drawable light gray.
        OptixViewUtils.tintDrawable(progressBar.indeterminateDrawable, ContextCompat.getColor(context, R.color.light_gray))
        changeCheckInStatus(false)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun setElevationOnChildren() {
        // Can't set elevation on pre-Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backgroundView.cardElevation = dpToPx(2f)
            val elevation = dpToPx(2f)
            val views = arrayOf(labelTxtView, progressBar, checkInView)
            elevateViews(elevation, *views)
        }
    }

    /**
     * Whatever the face before, the view stays disabled until changeCheckInStatus is called.
     */
    fun showLoading(animate: Boolean = true) {
        if (animate) {
            showLoadingAnimate()
        } else {
            invisible(checkInView, backgroundView, labelTxtView)
            visible(progressBar)
        }

        isEnabled = false
    }

    /**
     * Animation is off by default. isEnabled turns true as soon as animations start, not when they
     * finish.
     */
    fun changeCheckInStatus(checkedIn: Boolean, animate: Boolean = false) {
        if (animate) {
            changeStatusAnimate(checkedIn)
        } else {
            changeStatusImmediate(checkedIn)
        }

        isEnabled = true
    }

    private fun changeStatusImmediate(checkedIn: Boolean) {
        if (checkedIn) {
            invisible(backgroundView, progressBar, labelTxtView)
            visible(checkInView)
        } else {
            visible(backgroundView, labelTxtView)
            invisible(checkInView, progressBar)
            changeBackgroundWidth(dimen(R.dimen.check_in_btn_max_width))
        }
    }

    private fun changeStatusAnimate(checkedIn: Boolean) {
        // Animated changes happen only when the current state is LOADING. From any other state the
        // faces stay as they are and only isEnabled changes.
        if (getState() == CheckInState.LOADING) { // Src = loading
            if (checkedIn) { // Dest = checkedIn
                invisible(backgroundView, labelTxtView)
                progressBar.fadeOutAnim(100L).start()
                checkInView.fadeInAnim(250L).start()
            } else { // Dest = checkedOut
                invisible(checkInView)

                // The card grows from a width equal to the button's max height back to its max
                // width, reversing the shrink done in showLoadingAnimate.
                val from = dimen(R.dimen.check_in_btn_max_height)
                val to = dimen(R.dimen.check_in_btn_max_width)
                val anim = backgroundWidthAnimator(from, to)
                // Fades start together with the width animation, so the spinner fades out while
                // the card and label fade in as the card widens.
                anim.withStartAction {
                    progressBar.fadeOutAnim().start()
                    backgroundView.fadeInAnim().start()
                    labelTxtView.fadeInAnim().start()
                }
                anim.start()
            }
        }
    }

    private fun showLoadingAnimate() {
        if (getState() == CheckInState.CHECKED_OUT) { // Src = checkedOut
            // Shrinks the card from its current measured width to the max height. For example, 200
            // px shrinks to 48 px over 250 ms while the spinner fades in.
            val (w, h) = backgroundView.measuredWidth to dimen(R.dimen.check_in_btn_max_height)
            val anim = backgroundWidthAnimator(w, h)
            anim.withStartAction {
                backgroundView.fadeOutAnim().start()
                labelTxtView.fadeOutAnim().start()
                progressBar.fadeInAnim().start()
            }
            anim.start()
        } else if (getState() == CheckInState.CHECKED_IN) { // Src = checkedIn
            checkInView.fadeOutAnim().start()
            progressBar.fadeInAnim().start()
        }
    }

    /**
     * ofInt emits whole-pixel widths between the two values, and each frame resizes the card
     * through changeBackgroundWidth.
     */
    private fun backgroundWidthAnimator(fromValue: Int, toValue: Int): ValueAnimator {
        val anim = ValueAnimator.ofInt(fromValue, toValue)
        anim.addUpdateListener { animator ->
            val v = animator.animatedValue as Int
            changeBackgroundWidth(v)
        }
        anim.duration = 250L
        anim.interpolator = animInterpolator
        return anim
    }

    private fun changeBackgroundWidth(width: Int) {
        val params = backgroundView.layoutParams
        params.width = width
        backgroundView.layoutParams = params
        // The layout-params width change takes effect once layout runs, and requestLayout
        // schedules that pass.
        backgroundView.requestLayout()
    }

    /**
     * Alpha is set together with visibility, so a view hidden without animation doesn't keep a
     * partial alpha from an interrupted fade.
     */
    private fun invisible(vararg views: View) {
        views.forEach {
            it.alpha = 0f
            it.visibility = View.INVISIBLE
        }
    }

    private fun visible(vararg views: View) {
        views.forEach {
            it.alpha = 1f
            it.visibility = View.VISIBLE
        }
    }

    private enum class CheckInState {
        CHECKED_IN, CHECKED_OUT, LOADING, UNKNOWN
    }

    /**
     * Order decides ties while several children are visible mid-fade: checkInView wins, then
     * backgroundView, then progressBar. UNKNOWN, when none is visible, makes both animated
     * transitions do nothing.
     */
    private fun getState(): CheckInState {
        return when {
            checkInView.isVisible() -> CheckInState.CHECKED_IN
            backgroundView.isVisible() -> CheckInState.CHECKED_OUT
            progressBar.isVisible() -> CheckInState.LOADING
            else -> CheckInState.UNKNOWN
        }
    }
}
