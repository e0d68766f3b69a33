/*
 * Shows a like toggle made of two stacked icons from an inflated layout, with one shown and one
 * hidden by alpha. like and unlike either set the alphas at once or animate them: the icon being
 * shown grows to 1.2 scale and then settles at 1, while the other shrinks to 0.7 and fades out.
 * Every helper works through the view's own ViewPropertyAnimator, so a new call takes over
 * properties still animating from an earlier one.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import prilatia.net.optixapp.R

class LikeView : FrameLayout {

    private lateinit var likedIcon: ImageView
    private lateinit var unlikedIcon: ImageView

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Every constructor calls this. Both lateinit icons must be found here before like or unlike
     * runs.
     */
    private fun init(context: Context) {
        inflate(context, R.layout.include_like_view, this)
        isClickable = true
        isFocusable = true

        likedIcon = findViewById(R.id.likedIcon)
        unlikedIcon = findViewById(R.id.unlikedIcon)
    }

    fun like(animate: Boolean = false) {
        if (!animate) {
            likedIcon.alpha = 1f
            unlikedIcon.alpha = 0f
        } else {
            // The calm-down step runs as the end action. The icon reaches 1.2 after the 50 ms
            // delay plus 200 ms, then returns to 1 in 100 ms, about 350 ms in all.
            pulseOverScale({ pulseCalmDown({}, likedIcon) }, likedIcon)
            pulseDissapear(unlikedIcon)
        }
    }

    fun unlike(animate: Boolean = false) {
        if (!animate) {
            likedIcon.alpha = 0f
            unlikedIcon.alpha = 1f
        } else {
            pulseOverScale({ pulseCalmDown({}, unlikedIcon)}, unlikedIcon)
            pulseDissapear(likedIcon)
        }
    }

    /**
     * func runs only when the animation ends, not when it is canceled.
     */
    private fun pulseOverScale(func: () -> Unit = {}, view: View) {
        val animator = view.animate()
        animator.alpha(1f)
        animator.scaleX(1.2f)
        animator.scaleY(1.2f)
        animator.duration = 200

        animator.startDelay = 50
        animator.interpolator = LinearInterpolator()

        animator.withEndAction { func() }

        animator.start()
    }

    private fun pulseCalmDown(func: () -> Unit = {}, view: View) {
        val animator = view.animate()
        animator.alpha(1f)
        animator.scaleX(1f)
        animator.scaleY(1f)
        animator.duration = 100

        animator.startDelay = 0
        animator.interpolator = LinearInterpolator()

        animator.withEndAction { func() }

        animator.start()
    }

    private fun pulseDissapear(view: View) {
        val animator = view.animate()
        animator.alpha(0f)
        animator.scaleX(0.7f)
        animator.scaleY(0.7f)
        animator.duration = 100

        animator.startDelay = 0
        animator.interpolator = LinearInterpolator()

        // Sets the scale back to 1 after the fade, so the hidden icon starts at normal size the
        // next time it is shown. Alpha stays 0.
        animator.withEndAction {
            animator.scaleX(1f)
            animator.scaleY(1f)
        }
        animator.start()
    }
}
