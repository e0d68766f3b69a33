/*
 * Contract between a venue location profile screen and its view model. getVenueLocation returns
 * nothing, so its results reach the view only through the build, refreshing and error callbacks.
 */
package prilatia.net.optixapp.venue.venueLocation

import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.utilities.Lifecycle

interface VenueLocationProfileLifecycle {
    interface View : Lifecycle.View {
        fun buildHostDetailLayout(venueLocation: VenueLocation, hostDetail: UserDetail?)

        fun buildInitialLayout(venueLocation: VenueLocation)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        fun showError(code: Int, message: String, detail: String)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun getVenueLocation()
    }
}
