package prilatia.net.optixapp.feed

import android.graphics.Bitmap

import io.reactivex.Flowable

import java.io.IOException

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.model.WelcomeFeedItem
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.setWidthToImageUrl

/**
 * Helper class for loading images for a list of [FeedItem]s.
 */
class FeedImageDownloader(private val app: PrilatiaApplication,
                          private val imageWidth: Int) {

    /**
     * Loads images for every [FeedItem] in the given list in parallel threads and returns a list
     * of [FeedItem]s with the [Bitmap]s set.
     */
    fun loadImages(feeds: List<FeedItem>, numberOfDownloadedItems: Int): Flowable<List<FeedItem>> {
        // An empty list is filtered out here and then restored by defaultIfEmpty, so the caller
        // always gets the original list back. Only the first numberOfDownloadedItems items are
        // downloaded; with 0 nothing is fetched.
        return Flowable.just(feeds)
                .filter { it.isNotEmpty() }
                .flatMapIterable { it }
                .take(numberOfDownloadedItems.toLong())
                .flatMap { downloadFeedImage(it) }
                .toList()
                .toFlowable()
                .map { loadedFeedItems: List<FeedItem> ->
                    loadedFeedItems.forEachIndexed { index: Int, loadedFeedItem: FeedItem ->
                        val updatedFeeds = ArrayList(feeds)
                        updatedFeeds[index] = loadedFeedItem
                    }
                    // download sets the bitmaps on the same item objects that feeds holds, so
                    // returning feeds carries the loaded images.
                    feeds
                }
                .onErrorReturn { return@onErrorReturn feeds }
                .defaultIfEmpty(feeds)
    }

    /**
     * Downloads the [Bitmap]s needed for the given [FeedItem] on a new thread and sets
     * them in the appropriate places on the item before returning it.
     */
    private fun downloadFeedImage(item: FeedItem): Flowable<FeedItem> {
        // Errors are swallowed per item so one failed image leaves only that item without a
        // bitmap. Each item runs on its own thread, so flatMap downloads them in parallel.
        return Flowable.just(item)
                .map { download(it) }
                .onErrorReturn { item }
                .onNewThread()
    }

    /**
     * Downloads the [Bitmap]s for the given [FeedItem] and sets them on the item.
     */
    @Throws(IOException::class)
    private fun download(item: FeedItem): FeedItem {
        when (item) {
            is MessageFeedItem -> {
                downloadFromUrl(item.getImageUrl(), imageWidth) {
                    item.setImageBitmap(it)
                }
                // A width of -1 makes downloadFromUrl return at once, so the avatar is never
                // fetched here.
                downloadFromUrl(item.getAvatarUrl(), -1) {
                    item.setAvatarBitmap(it)
                }
            }
            is ExploreFeedItem -> {
                downloadFromUrl(item.image, imageWidth) {
                    item.imageBitmap = it
                }
            }
            is ProfileFeedItem -> {
                downloadFromUrl(item.image, imageWidth) {
                    item.imageBitmap = it
                }
            }
            is WelcomeFeedItem -> {
                downloadFromUrl(item.image, imageWidth) {
                    item.imageBitmap = it
                }
            }
            is BookingFeedItem -> {
                // Only the first booking's image is loaded; with no bookings the URL is null and
                // nothing happens.
                val booking: BookingInfo? = item.bookingInfos.firstOrNull()
                downloadFromUrl(booking?.wsImageUrl, imageWidth) {
                    booking?.wsImageCache = it
                }
            }
            else -> {
                // Do nothing
            }
        }
        return item
    }

    /**
     * Downloads the image from the given URL with the given width and passes the
     * [Bitmap] object to [func]. Nothing is downloaded when the width is -1.
     */
    @Throws(IOException::class)
    private fun downloadFromUrl(url: String?, imageWidth: Int, func: (Bitmap) -> Unit) {
        // -1 also comes from getFeedItemWidth when the screen width is unknown, which skips every
        // download.
        if (imageWidth == -1) return
        val imageUrl = url?.setWidthToImageUrl(imageWidth)
        // Rejects the literal text "null" and any URL without an http or https scheme.
        if (imageUrl == null || imageUrl.isEmpty()
                || imageUrl == "null"
                || (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://"))) {
            return
        }
        // This is a blocking call on the worker thread. An IOException propagates up to
        // onErrorReturn in downloadFeedImage.
        func(app.imageLoader.getImage(imageUrl))
    }

}
