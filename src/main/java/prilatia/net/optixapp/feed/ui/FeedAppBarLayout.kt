/*
 * An AppBarLayout that fades and slides in a label and raises its own elevation once an attached
 * RecyclerView has scrolled past the toolbar height, and reverses both when it scrolls back.
 * onFinishInflate must run before any scrolling, because it finds the label and toolbar and puts
 * the label in its hidden start state; onLayout keeps the height threshold matched to the toolbar.
 * The scroll listener adds each dy into a running offset and picks a direction on every event.
 * animationFinished lets each direction start its animations only when the state actually changes.
 */
package prilatia.net.optixapp.feed.ui

import android.animation.ValueAnimator
import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.AttributeSet
import android.view.ViewPropertyAnimator
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.getActionBarHeight

class FeedAppBarLayout : AppBarLayout {

    companion object {
        private val TOOLBAR_MAX_ELEVATION = 8f
        private val ANIM_DURATION = 150L
        private val LABEL_MAX_Y_OFFSET = 20f
    }

    private lateinit var labelTextView: TextView

    /**
     * Sum of every dy the listener has received. It is the only scroll offset the threshold check
     * uses.
     */
    private var recyclerPositionY: Int = 0

    /**
     * Set to true when animateToVisible starts and false when animateToHidden starts, so repeated
     * scroll events in one direction do not restart the animations.
     */
    private var animationFinished: Boolean = false
    private lateinit var labelAnimator: ViewPropertyAnimator
    /**
     * The range here is a placeholder; each animate method sets the real from and to values before
     * starting.
     */
    private val toolbarAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 0f)

    private var toolbarHeight: Int = 0

    lateinit private var toolbar: Toolbar

    private val interpolator: FastOutSlowInInterpolator = FastOutSlowInInterpolator()

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private fun init(context: Context) {
        // This is the threshold until the first layout replaces it with the toolbar's measured
        // height.
        toolbarHeight = context.getActionBarHeight()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Both lookups throw if the inflated layout lacks these ids, so the lateinit fields are
        // set after this returns.
        labelTextView = findViewById(R.id.venueNameToolbarTextView) ?: throw IllegalStateException("No textview inside AppbarLayout")
        toolbar = findViewById(R.id.toolbar)
                ?: throw IllegalArgumentException("No toolbar inside AppBarLayout")

        // The label starts fully transparent and shifted down 20 px, and animateToVisible brings
        // it to alpha 1 at offset 0.
        labelTextView.alpha = 0f
        labelTextView.translationY = LABEL_MAX_Y_OFFSET
        labelAnimator = labelTextView.animate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        toolbarHeight = toolbar.height
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Example: with toolbarHeight 168, scrolls of dy 100 then 80 give 180, which is
                // above the threshold, so the label shows. A later dy of -20 gives 160, so it
                // hides.
                recyclerPositionY += dy

                if (recyclerPositionY > toolbarHeight) {
                    animateToVisible()
                } else {
                    animateToHidden()
                }
            }
        })
    }

    fun animateToVisible() {
        if (!animationFinished) {

            // Cancel both animators first so the new direction takes over from a half-finished
            // opposite animation.
            labelAnimator.cancel()
            toolbarAnimator.cancel()

            labelAnimator
                    .alpha(1f)
                    .translationY(0f)
                    .setDuration(ANIM_DURATION)
                    .setInterpolator(interpolator)
                    .start()

            // Elevation runs from 0 to 8 dp, converted to pixels.
            toolbarAnimator.setFloatValues(0f, dpToPx(TOOLBAR_MAX_ELEVATION))
            // Drop the previous direction's listener so only one listener writes elevation.
            toolbarAnimator.removeAllUpdateListeners()
            toolbarAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(anim: ValueAnimator) {
                    ViewCompat.setElevation(this@FeedAppBarLayout, anim.animatedValue as Float)
                }
            })
            toolbarAnimator.duration = ANIM_DURATION
            toolbarAnimator.start()

            // The flag is set when the animation starts, not when it ends.
            animationFinished = true
        }
    }

    fun animateToHidden() {
        if (animationFinished) {
            labelAnimator.cancel()
            toolbarAnimator.cancel()


            labelAnimator
                    .alpha(0f)
                    .translationY(LABEL_MAX_Y_OFFSET)
                    .setDuration(ANIM_DURATION)
                    .setInterpolator(interpolator)
                    .start()

            // The mirror of animateToVisible: elevation runs from 8 dp back down to 0.
            toolbarAnimator.setFloatValues(dpToPx(TOOLBAR_MAX_ELEVATION), 0f)
            toolbarAnimator.removeAllUpdateListeners()
            toolbarAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(anim: ValueAnimator) {
                    ViewCompat.setElevation(this@FeedAppBarLayout, anim.animatedValue as Float)
                }
            })
            toolbarAnimator.duration = ANIM_DURATION
            toolbarAnimator.start()


            animationFinished = false
        }
    }

    /**
     * True while the label has any opacity, including partway through a fade-out.
     */
    fun isVisible() = labelTextView.alpha > 0
}
