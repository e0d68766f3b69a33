package prilatia.net.optixapp.utilities.rx

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class LocationMapDownloader constructor(
        app: PrilatiaApplication,
        private val locations: List<VenueLocation>) : ImageDownloader(app) {

    /**
     * Must match the names of bundled drawables so that a bundled map is not downloaded again.
     */
    private val fileNamePrefix = "asset_graphic_timeline_map_loc_"

    /** Downloads the map of each of [locations] that has a map url but is neither bundled
     * as a drawable nor already saved as a file. Both are named like:
     * "asset_graphic_timeline_map_loc_<locationId>".
     *
     * Emits [locations] on the main thread once all downloads have finished.
     */
     fun downloadMissingMaps(): Flowable<List<VenueLocation>> {
        // Always emits the full input list, whichever maps were downloaded, and also when the list
        // is empty.
        return Flowable.just(locations)
                .subscribeOn(Schedulers.newThread())
                .flatMapIterable { it }
                .filter { missingDrawable(fileNamePrefix + it.locationId) }
                .filter { missingFile(fileNamePrefix + it.locationId) }
                .filter { !it.locationMapUrl.isNullOrEmpty() }
                .flatMap { downloadFile(it.locationMapUrl, fileNamePrefix + it.locationId) }
                .toList()
                .toFlowable()
                .map { locations }
                .observeOn(AndroidSchedulers.mainThread())
    }
}
