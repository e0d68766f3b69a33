@file:JvmName("LocationMapDownloaderKt")

package prilatia.net.optixapp.utilities.rx

import io.reactivex.Flowable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Downloads the missing maps of each emitted list of venue locations before passing it on.
 */
fun Flowable<List<VenueLocation>>.withMissingVenueMaps(app: PrilatiaApplication): Flowable<List<VenueLocation>> {
    // Each emitted list gets its own downloader. With flatMap, lists whose downloads overlap may
    // come out in a different order.
    return flatMap { locations -> LocationMapDownloader(app, locations).downloadMissingMaps() }
}
