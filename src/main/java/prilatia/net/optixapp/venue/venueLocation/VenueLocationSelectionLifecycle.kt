package prilatia.net.optixapp.venue.venueLocation

import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Contract between the venue location selection views (list and map) and their view model.
 */
interface VenueLocationSelectionLifecycle {
    interface View : Lifecycle.View {
        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        /** One item per venue, with the locations that can be picked in it. */
        fun showVenueLocations(items: List<VenueLocationSelectionViewModel.NetworkItem>)

        fun locationSelected(venueId: Int, locationId: Int)

        fun showError(code: Int, message: String, detail: String?)
    }

    interface ViewModel : Lifecycle.ViewModel {
        /** Switches the venue first when the location belongs to another venue of the network. */
        fun selectedVenueLocation(venueId: Int, locationId: Int)
    }
}
