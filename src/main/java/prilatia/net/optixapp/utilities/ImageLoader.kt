/*
 * Loads venue logos, remote images and user avatars into ImageViews through one Picasso instance,
 * which is registered as Picasso's global singleton when the loader is built. The avatar methods
 * first ask User.isUsingDefaultPhoto and, if it is true, draw an initials bitmap through
 * InitialAvatarImage. Otherwise they pass http(s) URLs on to the plain or center-crop loaders. The
 * ImageView and Activity extensions at the end fetch the shared loader from
 * PrilatiaApplication.instance and forward their arguments. The two String extensions append width
 * and height parameters to image URLs.
 */
package prilatia.net.optixapp.utilities

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.support.annotation.DrawableRes
import android.widget.ImageView

import com.squareup.picasso.Picasso

import java.io.File
import java.io.IOException

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.venue.VenueManager

/**
 * The venue manager supplies the stored logo location and the auth manager supplies the signed-in
 * user for avatars.
 */
class ImageLoader(
        private val picasso: Picasso,
        private val app: PrilatiaApplication,
        private val venueManager: VenueManager,
        private val authManager: AuthManager
) {
    /**
     * Picasso accepts one singleton per process and throws IllegalStateException if one already
     * exists, so building a second ImageLoader fails here.
     */
    init {
        Picasso.setSingletonInstance(picasso)
    }

    // Returns true when the fallback logo was shown instead of the stored venue logo.
    fun loadVenueLogo(imageView: ImageView): Boolean {
        var errorTriggered = false
        // Uri.EMPTY stands for no stored logo and leads straight to the fallback drawable.
        val fileUri = venueManager.getVenueLogoImageDirectoryUri()
        val fallback = R.drawable.logo_dark
        if (fileUri == Uri.EMPTY) {
            imageView.setImageResource(fallback)
            errorTriggered = true
        } else {
            try {
                val file = File(fileUri.path)
                // An existing file loads without fade. If decoding fails later, Picasso shows the
                // fallback asynchronously, but this method has already returned false, since only
                // the synchronous branches set errorTriggered.
                if (file.exists()) {
                    picasso.load(file)
                        .noFade()
                        .error(fallback)
                        .into(imageView)
                } else {
                    imageView.setImageResource(fallback)
                    errorTriggered = true
                }
            } catch (e: IOException) {
                imageView.setImageResource(fallback)
                errorTriggered = true
            }
        }
        return errorTriggered
    }

    /**
     * -1 leaves Picasso's placeholder or error unset, while any other id is applied to the same
     * RequestCreator, whose methods return the builder itself.
     */
    fun load(url: String, target: ImageView,
             @DrawableRes placeholderResId: Int = -1,
             @DrawableRes errorResId: Int = -1) {
        val requestCreator = picasso.load(url)
        if (placeholderResId != -1) requestCreator.placeholder(placeholderResId)
        if (errorResId != -1) requestCreator.error(errorResId)
        requestCreator.into(target)
    }

    /**
     * fit() defers the request until the target has been laid out and scales the image to its
     * bounds, and centerCrop() then fills those bounds.
     */
    fun loadCenterCrop(url: String, target: ImageView,
                       @DrawableRes placeholderResId: Int = -1,
                       @DrawableRes errorResId: Int = -1) {
        picasso.load(url).apply {
            if (placeholderResId != -1) placeholder(placeholderResId)
            if (errorResId != -1) error(errorResId)
            fit()
            centerCrop()
        }.into(target)
    }

    /**
     * Resizes to the given pixel size instead of waiting for layout, then crops to fill.
     */
    fun loadCenterCrop(url: String, target: ImageView, width: Int, height: Int,
                       @DrawableRes placeholderResId: Int = -1,
                       @DrawableRes errorResId: Int = -1) {
        picasso.load(url).apply {
            if (placeholderResId != -1) placeholder(placeholderResId)
            if (errorResId != -1) error(errorResId)
            resize(width, height)
            centerCrop()
        }.into(target)
    }

    /**
     * get() blocks until the bitmap is decoded, and Picasso rejects calls made on the main thread.
     */
    @Throws(IOException::class)
    fun getImage(url: String): Bitmap {
        return picasso.load(url).get()
    }

    /**
     * With no signed-in user, only an http(s) URL is loaded and there is no initials fallback.
     * Otherwise the user's names and email feed the initials.
     */
    fun loadUserAvatar(url: String?, target: ImageView, sizeInPx: Int) {
        val authUser = authManager.authUser()
        if (authUser == null) {
            url.ifHttpUrl { loadCenterCrop(it, target) }
        } else {
            val firstName = authUser.firstname
            val lastName = authUser.lastname
            val fallback = authUser.email
            loadAvatar(url, target, sizeInPx, firstName, lastName, fallback)
        }
    }

    fun loadAvatar(url: String?, target: ImageView, sizeInPx: Int, firstName: String?, lastName: String?,
                   fallback: String = "") {
        // The initials bitmap is drawn synchronously at sizeInPx. For a real photo,
        // avatar_placeholder serves as both the loading and the error image.
        if (User.isUsingDefaultPhoto(url)) {
            val initial = User.getInitial(firstName, lastName, fallback)
            val bitmap = InitialAvatarImage.getBitmapFromInitial(app, initial,
                    sizeInPx, 14, R.color.white, R.color.black_secondary_solid)
            target.setImageBitmap(bitmap)
        } else {
            url.ifHttpUrl { loadCenterCrop(it, target, R.drawable.avatar_placeholder, R.drawable.avatar_placeholder) }
        }
    }

    /**
     * Works like loadAvatar, except the photo loads without placeholders, either center-cropped or
     * as is, depending on centerCrop.
     */
    fun loadSquareAvatar(url: String?, target: ImageView, sizeInPx: Int, firstName: String?, lastName: String?,
                         fallback: String = "", centerCrop: Boolean = false) {
        if (User.isUsingDefaultPhoto(url)) {
            val initial = User.getInitial(firstName, lastName, fallback)
            val bitmap = InitialAvatarImage.getBitmapFromInitial(app, initial,
                    sizeInPx, 14, R.color.white, R.color.black_secondary_solid)
            target.setImageBitmap(bitmap)
        } else {
            url.ifHttpUrl {
                if (centerCrop) loadCenterCrop(it, target) else load(it, target)
            }
        }
    }
}

/**
 * A null imageView does nothing.
 */
fun Activity.loadVenueLogoImage(imageView: ImageView?) {
    imageView?.let {
        PrilatiaApplication.instance(this).imageLoader.loadVenueLogo(it)
    }
}

fun ImageView.loadCenterCrop(url: String, width: Int = -1, height: Int = -1,
                             @DrawableRes placeholderResId: Int = -1,
                             @DrawableRes errorResId: Int = -1) {
    // A fixed resize is used only when both sizes are positive; for example, width 200 and height
    // -1 fall back to fit-to-view.
    if (width > 0 && height > 0) {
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
 * Appends "&w=" to the string as it stands, e.g. "u?x=1" with 300 gives "u?x=1&w=300", while -1
 * returns it unchanged.
 */
fun String.setWidthToImageUrl(imageWidth: Int): String {
    return if (imageWidth != -1) "$this&w=$imageWidth" else this
}

fun String.setWidthAndHeightToImageUrl(imageWidth: Int, imageHeight: Int): String {
    // Only imageWidth decides; when it is not -1, both values are appended, e.g. 300 and 200 give
    // "...&w=300&h=200".
    return if (imageWidth != -1) "$this&w=$imageWidth&h=$imageHeight" else this
}
