/*
 * Builds the venue location list for the selection screen and marks which locations are chosen.
 * Attaching a view starts one subscription that combines the chosen ids with the repository's
 * locations. The result or the error is delivered on the main thread. Detaching cancels that
 * subscription and drops the view.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Intent
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.getOrSwitchTo
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Delegates the lifecycle for the location selection presentation layer.
 */
class LocationSelectionPresenter(data: Intent?,
                                 private val venueRepo: VenueRepository) : LocationSelectionLifecycle.Presenter {

    private var view: LocationSelectionLifecycle.View? = null
    /**
     * Null when there is no intent or it has no selected_location_ids extra; read once, at
     * construction.
     */
    private val ids = data?.getIntegerArrayListExtra("selected_location_ids")?.toIntArray()
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {

        // Throws ClassCastException if the attached view does not implement this screen's View
        // contract.
        view = callback as LocationSelectionLifecycle.View

        disposable.add(getLocationItems()
                .observeOnMain()
                .subscribe({
                    view?.showLocationItems(it)

                }, {
                    view?.showError(it)
                }))
    }

    override fun onViewDetached() {
        // clear() cancels the running subscription but, unlike dispose(), still accepts additions,
        // so a later attach can subscribe again.
        disposable.clear()
        view = null
    }

    private fun getLocationItems(): Flowable<List<LocationSelectionLifecycle.VenueLocationItem>> {

        val idsFromIntent = Flowable.just(Optional.of(ids))
        val idsFromProfile = venueRepo.getSelectedLocationId()
                .map { intArrayOf(it) }

        // Fall back to the profile's selected location when no ids were passed in
        val ids = idsFromIntent.getOrSwitchTo(idsFromProfile)

        val locations = venueRepo.getLocations(false)

        // zipWith pairs emissions by position, so a list is produced only after both sources emit.
        // Example: ids [3, 7] and locations 3 and 5 give item 3 selected and item 5 not selected.
        return ids.zipWith(locations,

                BiFunction { id_found: IntArray,
                             locations: List<VenueLocation> ->
                    locations.map {
                        LocationSelectionLifecycle.VenueLocationItem(
                                it.locationId,
                                it.name,
                                id_found.contains(it.locationId))
                    }
                })
    }
}
