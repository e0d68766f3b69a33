/*
 * Defines the contract between the homepage screen and its view model. The view model loads
 * homepage data and handles user actions, then drives the screen only through the View callbacks:
 * showing groups, check-in status, errors and a full-screen refresh indicator, or opening the
 * booking and venue screens.
 */
package prilatia.net.optixapp.homepage.ui

import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

interface HomepageLifecycle {
    interface View : Lifecycle.View {
        fun showError(e: Throwable)
        /**
         * When animate is true the status change comes from a user toggle; bus-driven refreshes
         * pass false.
         */
        fun showCheckInStatus(status: CheckIn, animate: Boolean)
        fun showCheckInError(e: Throwable)
        fun showFullScreenRefresh(refreshing: Boolean)
        fun showHomepageGroups(groups: List<Group>)
        fun openSpacesListing(bookingSpecId: Int, bookingType: String)
        fun openScheduleRoomBooking(bookingSpecId: Int)
        fun openVenueProfile(venueLocation: VenueLocation)
        fun openBookingScheduler(bookingSpecId: Int)
    }

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * forceLoading true shows placeholder groups again, even after the first load.
         */
        fun getHomepageGroups(forceLoading: Boolean)
        fun prepareBookingScheduler(workspaceItem: WorkspaceItem)

        fun toggleCheckIn()
        fun bookDesk()
        fun bookRoom()
        fun scheduleRoom()
        fun showSelectedVenueLocation()

    }
}
