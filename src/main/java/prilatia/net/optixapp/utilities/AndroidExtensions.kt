/*
 * Gathers small Kotlin extensions used across screens: unit conversion, view lookup, fade
 * animations, reading bundle and intent extras, and showing error dialogs. The bundle readers
 * stack on one another: getIntOr and getParcelableOr supply fallbacks, the OrThrow versions build
 * on them and route a missing value to invalidArg, and the Intent version goes through the Bundle
 * one. The error helpers hand a code, title and message to ApiErrorDialogUtil on a
 * GenericActivity.
 */
package prilatia.net.optixapp.utilities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.DimenRes
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import timber.log.Timber

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException

fun Activity.dpToPx(dp: Float) = AppUtil.dpToPixel(dp)
fun Fragment.dpToPx(dp: Float) = AppUtil.dpToPixel(dp)
/**
 * The Context and View versions convert AppUtil's result to Float; the Activity and Fragment
 * versions return it unchanged.
 */
fun Context.dpToPx(dp: Float) = AppUtil.dpToPixel(dp).toFloat()
fun View.dpToPx(dp: Float) = AppUtil.dpToPixel(dp).toFloat()

/**
 * Scales by the user's font-size setting through the display metrics, so results vary with system
 * text size.
 */
fun Context.spToPx(sp: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)

fun Fragment.dimen(@DimenRes dimenResID: Int): Int = resources.getDimensionPixelSize(dimenResID)
fun View.dimen(@DimenRes dimenResID: Int): Int = resources.getDimensionPixelSize(dimenResID)

fun View.findTextView(@IdRes resId: Int): TextView = findViewById<TextView>(resId)

fun View.findImageView(@IdRes resId: Int): ImageView = findViewById<ImageView>(resId)

fun elevateViews(elevation: Float, vararg views: View) { views.forEach { ViewCompat.setElevation(it, elevation) } }

/**
 * Unlike the Fragment and View versions, this returns the unrounded Float dimension rather than a
 * whole pixel size.
 */
fun Context.dimen(@DimenRes dimenResID:Int): Float =
        resources.getDimension(dimenResID)

fun Context.getActionBarHeight() :Int {
    val attrs = intArrayOf(R.attr.actionBarSize)
    val ta = this@getActionBarHeight.obtainStyledAttributes(attrs)
    // Returns -1 when the theme does not resolve actionBarSize.
    val toolBarHeight = ta.getDimensionPixelSize(0, -1)
    // The TypedArray must be recycled after reading, so the value is held first.
    ta.recycle()
    return toolBarHeight
}

fun Context.getStatusBarHeight(): Int = AppUtil.dpToPixel(25f) // Fixed approximation of the status bar height

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

/**
 * Each call adds a new listener, so repeated calls stack actions rather than replace them.
 */
inline fun Animator.withStartAction(crossinline func: () -> Unit) {
    this.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {
            func()
        }
    })
}

inline fun Animator.withEndAction(crossinline func: () -> Unit) {
    this.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            func()
        }
    })
}

fun View.fadeInAnim(duration: Long = 100L): ViewPropertyAnimator {
    visibility = View.VISIBLE
    // Alpha is reset to 0 first, so the fade always starts from fully transparent even if the view
    // was partly visible.
    alpha = 0f
    val animator = this.animate()
            .alpha(1f)
            .setDuration(duration)
            .setInterpolator(FastOutSlowInInterpolator())
    return animator
}

fun View.fadeOutAnim(duration: Long = 100L): ViewPropertyAnimator {
    alpha = 1f
    val anim = this.animate()
    anim.alpha(0f)
    // This is the animator's own Runnable end action, not the Animator extension above; INVISIBLE
    // keeps the view's layout space.
    anim.withEndAction {
        visibility = View.INVISIBLE
    }
    anim.duration = duration
    anim.interpolator = FastOutSlowInInterpolator()
    return anim
}


fun <T : View> View.bind(@IdRes id: Int): Lazy<T> {
    // The lookup runs on first access and is then cached; NONE means no locking, so access it from
    // one thread and after the layout exists.
    return lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }
}

fun <T: View> Activity.bind(@IdRes id: Int): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }
}

fun Bundle?.getIntOr(key: String, fallback: Int): Int = this?.run {
    // A null bundle or a missing key both yield the fallback.
    if (containsKey(key)) getInt(key) else fallback
} ?: fallback

fun Bundle?.getIntOrThrow(key: String, error: String = "You must pass $key as a integer argument."): Int
        = getIntOr(key, -1).takeIf { it != -1 } ?: invalidArg(error)

fun <T : Parcelable> Bundle?.getParcelableOr(key: String, fallback: T? = null): T? = this?.run {
    if (containsKey(key)) getParcelable<T>(key) else fallback
} ?: fallback

fun <T : Parcelable> Bundle?.getParcelableOrThrow(key: String, error: String = "You must pass $key as a argument."): T {
    // A null bundle, a missing key and a stored null all reach invalidArg alike.
    val output = this.getParcelableOr<T>(key)
    return output ?: invalidArg(error)
}

fun <T : Parcelable> Intent?.getParcelableOrThrow(key: String, error: String = "You must pass $key as a argument."): T {
    return this?.run{ extras }?.getParcelableOrThrow<T>(key, error) ?: invalidArg(error)
}

fun GenericActivity.handleErrors(t: Throwable, btn: ApiErrorDialogButton?, fallbackMsg: String = "Oops! The app ran into an unexpected error.") {
    // Network errors show their own code, message and detail; any other throwable shows code 999
    // with fallbackMsg.
    if (t is VolleyNetworkException ) {
        ApiErrorDialogUtil(this, t.code, t.errorMessage, t.detail, null, btn)
    } else {
        ApiErrorDialogUtil(this, 999, "Unknown error", fallbackMsg, null, btn)
    }
}

fun GenericActivity.handleBookingSpecError(t: Throwable) {
    Timber.e(t, "Booking session expired")
    forceActivityResume()
    val okButton = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable
    {
        // Navigate back to the home screen
        OptixNavUtils.navigateBackToHomeAndClearTop(this)
    })
    ApiErrorDialogUtil(
            this,
            999,
            getString(R.string.bookincPlanner_spec_expired_title),
            getString(R.string.bookincPlanner_spec_expired_description),
            "",
            okButton
    )

}

fun CheckBox.checkSilent(listener: CompoundButton.OnCheckedChangeListener, checked: Boolean) {
    // Clearing the listener first keeps the programmatic change from firing it; the passed
    // listener then replaces any earlier one.
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(listener)
}
