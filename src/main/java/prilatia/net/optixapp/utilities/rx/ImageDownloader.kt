package prilatia.net.optixapp.utilities.rx

import android.graphics.Bitmap
import android.net.Uri
import com.squareup.picasso.Picasso
import io.reactivex.Flowable
import java.io.FileOutputStream
import java.io.IOException
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.utilities.PhotoUtil
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.venue.VenueManager

/** Utility class for downloading images and saving them as PNG files in external storage. */
open class ImageDownloader(private val app: PrilatiaApplication) {
    private val picasso = Picasso.with(app)

    // True if no drawable resource with this name is bundled with the app.
    fun missingDrawable(resIdentifier: String): Boolean {
        // Only finds drawables under this fixed package name. getIdentifier returns 0 when no
        // resource is found.
        return app.resources.getIdentifier(resIdentifier, "drawable",
                "prilatia.net.optixapp.inventcoworking") == 0
    }

    // True if the PNG file is not yet stored in the external directory.
    fun missingFile(fileName: String): Boolean {
        val file = PhotoUtil.getPNGFileFromExternalDirectory(app, fileName)
        return file == null || !file.exists()
    }

    // Errors while downloading or saving the image emit Uri.EMPTY instead of an error.
    fun downloadFile(url: String?, fileName: String, resizedWidthInPx: Int = -1): Flowable<Uri> =
            if (!url.isHttpUrl()) {
                // These two checks fail before onErrorReturn is attached, so the subscriber gets
                // the error instead of Uri.EMPTY.
                Flowable.error(IOException("Image url is not a valid HTTP link."))
            } else if (fileName.isEmpty()) {
                Flowable.error(IOException("Destination image fileName must not be empty."))
            } else Flowable.fromCallable<Uri> {
                // Picasso's get() blocks and may not run on the main thread, so subscribe to this
                // off the main thread.
                val request = picasso.load(url)
                // The default of -1 keeps the original size. centerInside fits the image inside a
                // square of this width.
                if (resizedWidthInPx > 0) {
                    request.resize(resizedWidthInPx, resizedWidthInPx).centerInside()
                }
                // A missing bitmap or destination file becomes an error, mapped to Uri.EMPTY below.
                val bitmap = request.get() ?: throw IOException()
                val file = PhotoUtil.getPNGFileFromExternalDirectory(app, fileName) ?: throw IOException()

                // use closes the stream even if compress throws. PNG is lossless, so the quality
                // value of 100 has no effect.
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                Uri.fromFile(file)
            }.onErrorReturn { Uri.EMPTY }
}

/**
 * Saves the logo of each emitted venue as a PNG file of the app (once per venue) and stores the
 * file's Uri in [venueManager], before passing the venue on. A failed
 * download leaves the stored logo as it was.
 */
fun Flowable<Venue>.downloadVenueLogoImage(app: PrilatiaApplication, venueManager: VenueManager): Flowable<Venue> =
        flatMap { venue ->
            val downloader = ImageDownloader(app)
            val fileName = "venue_logo_" + venueManager.getVenueId()
            if (!venue.logoImageUrl.isHttpUrl()) {
                Flowable.just(venue)
            } else if (!downloader.missingFile(fileName)) {
                PhotoUtil.getPNGFileFromExternalDirectory(app, fileName)?.let {
                    venueManager.setVenueLogoImageDirectoryUri(Uri.fromFile(it))
                }
                Flowable.just(venue)
            } else {
                downloader.downloadFile(venue.logoImageUrl, fileName)
                        .doOnNext { uri -> if (uri != Uri.EMPTY) venueManager.setVenueLogoImageDirectoryUri(uri) }
                        .map { venue }
            }
        }
