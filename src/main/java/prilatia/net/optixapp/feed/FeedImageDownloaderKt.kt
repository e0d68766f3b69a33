@file:JvmName("FeedImageDownloaderKt")

package prilatia.net.optixapp.feed

import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import io.reactivex.Flowable

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.utilities.loadImage
import prilatia.net.optixapp.utilities.setWidthAndHeightToImageUrl
import prilatia.net.optixapp.utilities.setWidthToImageUrl

/**
 * Loads the images of the first feed items of every emitted list before passing the list on.
 */
fun Flowable<List<FeedItem>>.withPreCachedImages(
        app: PrilatiaApplication,
        numberOfDownloadedItems: Int,
        imageWidth: Int = getFeedItemWidth(app)): Flowable<List<FeedItem>> {
    // A new downloader is made for each emitted list. The list is passed on only after its
    // downloads finish, and unchanged if they fail.
    return flatMap { FeedImageDownloader(app, imageWidth).loadImages(it, numberOfDownloadedItems) }
}



/**
 * Loads the image from the URL with the given width, or clears the image and shows the empty
 * feed colour if the URL isn't an HTTP URL.
 */
fun ImageView.setFeedBackground(context: Context, url: String?, imageWidth: Int = getFeedItemWidth(context)) {
    // The null check lets the compiler treat url as a non-null String below.
    if (url.isHttpUrl() && url != null) {
        loadCenterCrop(url.setWidthToImageUrl(imageWidth), imageWidth, getFeedItemHeight(imageWidth))
    } else {
        // Clears any earlier image so only the empty feed colour shows.
        setImageResource(0)
        setBackgroundColor(ContextCompat.getColor(context, R.color.empty_feed))
    }
}

fun getFeedItemWidth(context: Context): Int {
    val screenWidth = AppUtil.getScreenWidth(context)
    // Leaves a 32dp margin. For example, a 1080 px screen at density 3 gives 1080 - 96 = 984.
    // Returns -1 when the width is unknown.
    return if (screenWidth > -1) screenWidth - AppUtil.dpToPixel(32f) else -1
}

fun getFeedItemHeight(imageWidth: Int): Int {
    // Gives a 4:3 ratio using integer division first: 984 gives 738, and 1001 gives 250 * 3 = 750.
    return imageWidth / 4 * 3
}

/**
 * Loads the image from the URL with the given width and height, or clears the image and shows
 * the empty feed colour if the URL isn't an HTTP URL.
 */
fun ImageView.setFeedPhotoImage(context: Context, url: String?, imageWidth: Int, imageHeight: Int) {
    if (url.isHttpUrl() && url != null) {
        loadImage(url.setWidthAndHeightToImageUrl(imageWidth, imageHeight),
                R.drawable.feed_top_gradient)
    } else {
        setImageResource(0)
        setBackgroundColor(ContextCompat.getColor(context, R.color.empty_feed))
    }
}
