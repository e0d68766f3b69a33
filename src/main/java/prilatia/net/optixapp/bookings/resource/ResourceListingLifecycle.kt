/*
 * Declares the contract between a resource-listing screen and its view model, layered on the
 * shared Lifecycle view and view-model interfaces. The view side only renders: the workspace list,
 * availability errors, the refresh indicator, scheduler warnings, an expired booking session, and
 * navigation to booking confirmation. The view-model side exposes the booking spec, location and
 * filter type, and takes requests to load availability, to confirm a selected resource, and to set
 * or clear a favourite.
 */
package prilatia.net.optixapp.bookings.resource

import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.widgets.WarningMessageLayout

interface ResourceListingLifecycle {

    interface View : Lifecycle.View {

        fun openBookingConfirmation(bookingSpecId: Int, bookingType: String)
        fun showAvailableWorkspaces(listingItems: List<AvailableResourceListItem>)
        fun showAvailabilityError(error: Throwable)
        fun setRefreshing(refreshing: Boolean)
        fun restartSession(e: BookingSpecExpiredException)
        fun showSchedulerWarning(messageType: WarningMessageLayout.MessageType)
        fun hideSchedulerWarning()
    }

    interface ViewModel : Lifecycle.ViewModel {

        val fragmentType: ResourceListingFragment.FilterType
        fun getBookingSpec(): BookingPlanner.BookingSpec
        fun getNewBookingSpecId(): Int
        val locationId: Int

        /**
         * The filter parameters from amenities through onlyFavorite default to null so callers can
         * leave them out. forceRefresh has no default and comes after them, so any call that omits
         * those filters must pass forceRefresh by name.
         */
        fun loadWorkspacesAvailability(
                startTimestamp: Int,
                capacity: Int,
                endTimeInSeconds: Int,
                duration: Int,
                defaultStartTime: Boolean,
                defaultEndTime: Boolean,
                amenities: ArrayList<Int>? = null,
                lowHourlyPrice: Int? = null,
                highHourlyPrice: Int? = null,
                searchTitle: String? = null,
                onlyFavorite: Boolean? = null,
                forceRefresh: Boolean)

        /**
         * Both methods take the list item itself rather than a position, so the implementation
         * does not depend on the adapter's indices.
         */
        fun confirmResourceSelection(resource: AvailableResourceListItem)
        fun favoriteResource(listItem: AvailableResourceListItem, favorite: Boolean)
    }
}
