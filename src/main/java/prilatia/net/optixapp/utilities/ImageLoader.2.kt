package prilatia.net.optixapp.utilities

import android.app.Activity
import android.support.annotation.DrawableRes
import android.widget.ImageView
import prilatia.net.optixapp.PrilatiaApplication

/**
 * Does nothing when imageView is null.
 */
fun Activity.loadVenueLogoImage(imageView: ImageView?) {
    imageView?.let {
        PrilatiaApplication.instance(this).imageLoader.loadVenueLogo(it)
    }
}

fun ImageView.loadCenterCrop(url: String, width: Int = -1, height: Int = -1,
                             @DrawableRes placeholderResId: Int = -1,
                             @DrawableRes errorResId: Int = -1) {
    // Both dimensions must be given to use the sized load. The default -1 for either one falls
    // back to the unsized overload.
    if (width > -1 && height > -1) {
        PrilatiaApplication.instance(this.context).imageLoader.loadCenterCrop(
            url, this, width, height, placeholderResId, errorResId)
    } else {
        PrilatiaApplication.instance(this.context).imageLoader.loadCenterCrop(
            url, this, placeholderResId, errorResId)
    }
}

fun ImageView.loadUserAvatar(url: String?, sizeInPx: Int) {
    PrilatiaApplication.instance(this.context).imageLoader.loadUserAvatar(url, this, sizeInPx)
}

fun ImageView.loadAvatar(url: String?, sizeInPx: Int,
                         firstName: String?, lastName: String?, fallback: String = "") {
    PrilatiaApplication.instance(this.context).imageLoader.loadAvatar(
        url, this, sizeInPx, firstName, lastName, fallback)
}

fun ImageView.loadSquareAvatar(url: String?, sizeInPx: Int, firstName: String?, lastName: String?,
                               fallback: String = "", centerCrop: Boolean = false) {
    PrilatiaApplication.instance(this.context).imageLoader.loadSquareAvatar(
        url, this, sizeInPx, firstName, lastName, fallback, centerCrop)
}

fun ImageView.loadImage(url: String,
                        @DrawableRes placeholderResId: Int = -1,
                        @DrawableRes errorResId: Int = -1) {
    PrilatiaApplication.instance(this.context).imageLoader.load(
        url, this, placeholderResId, errorResId)
}

/**
 * Appends with "&", so the URL is expected to already carry a query part. For example "x?id=1"
 * with 200 gives "x?id=1&w=200". A width of -1 returns the URL unchanged.
 */
fun String.setWidthToImageUrl(imageWidth: Int): String {
    return if (imageWidth != -1) "$this&w=$imageWidth" else this
}

/**
 * Only imageWidth decides whether both parameters are appended. For example width 200 and height
 * 100 append "&w=200&h=100".
 */
fun String.setWidthAndHeightToImageUrl(imageWidth: Int, imageHeight: Int): String {
    return if (imageWidth != -1) "$this&w=$imageWidth&h=$imageHeight" else this
}
