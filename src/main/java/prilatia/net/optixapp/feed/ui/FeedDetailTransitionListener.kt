/*
 * Runs the detail activity's view fades alongside a window transition and uses activity.started to
 * pick the direction. When started is true, it fades out the app bar, custom toolbar and pinned
 * image and fades in the close button and form. Otherwise it does the reverse, scrolls the nested
 * scroll view back to the top and animates the card radius to 12 dp. onTransitionEnd clears
 * started, so later transitions take the second branch.
 */
package prilatia.net.optixapp.feed.ui

import android.animation.ObjectAnimator
import android.transition.Transition
import android.view.View
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

class FeedDetailTransitionListener(private val activity: FeedDetailActivity) : Transition.TransitionListener {
    override fun onTransitionEnd(transition: Transition) {
        activity.started = false
    }

    override fun onTransitionResume(transition: Transition) {}

    override fun onTransitionPause(transition: Transition) {}

    override fun onTransitionCancel(transition: Transition) {
        // After a cancel, this listener is detached and no longer receives callbacks from this
        // transition.
        transition.removeListener(this)
    }

    override fun onTransitionStart(transition: Transition) {
        if (activity.started) {
            activity.animateView(activity.appBar, "alpha", 0f, 150)
            // The trailing action passed to animateView sets the toolbar to GONE.
            activity.animateView(activity.customToolBar, "alpha", 0f, 150) {
                activity.customToolBar.visibility = View.GONE
            }
            activity.animateView(activity.closeButton, "alpha", 1f, 150)
            activity.animateView(activity.formLayout, "alpha", 1f, 150)
            activity.animateView(activity.pinnedImageView, "alpha", 0f, 150)
        } else {

            // The other branch may have left the toolbar GONE, so it is made visible again before
            // it fades back in.
            activity.customToolBar.visibility = View.VISIBLE

            // Animates scrollY from its current value to 0.
            val scrollAnimation = ObjectAnimator.ofInt(activity.findViewById<View>(R.id.nestedScrollView), "scrollY", 0)
            scrollAnimation.duration = 150
            scrollAnimation.start()



            activity.animateView(activity.cardView, "radius", AppUtil.dpToPixelFloat(12f), 150)

            activity.animateView(activity.appBar, "alpha", 1f, 150)
            activity.animateView(activity.customToolBar, "alpha", 1f, 150)
            activity.animateView(activity.closeButton, "alpha", 0f, 150)
            activity.animateView(activity.formLayout, "alpha", 0f, 150)
            activity.animateView(activity.pinnedImageView, "alpha", 1f, 150)
        }
    }
}
