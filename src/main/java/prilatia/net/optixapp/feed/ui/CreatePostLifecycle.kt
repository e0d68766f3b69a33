/*
 * Defines the contract between the create-post screen and its presenter. The presenter holds the
 * draft message, location ids and photo and exposes submit, while the view receives callbacks for
 * empty content, success, errors, loading, the profile picture and the location choice.
 */
package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

interface CreatePostLifecycle {

    interface Presenter : Lifecycle.ViewModel {
        var message: String?
        var selectedLocationIds: IntArray?
        var photo: String?
        fun submit()
    }

    interface View : Lifecycle.View {
        fun postContentEmpty()
        fun onPostCreated()
        fun showToast(message: String)
        fun showError(t: Throwable)
        fun showLoading(refreshing: Boolean, animateToEnd: Boolean)
        fun showProfilePicture(url: String)
        fun showVenueLocations(selection: LocationSelection)
    }

    /**
     * With its defaults, the list is null and allLocationSelected is false, which the presenter
     * sends when there is nothing to choose.
     */
    data class LocationSelection(
        val list: List<VenueLocation>? = null,
        val allLocationSelected: Boolean = false
    )
}
