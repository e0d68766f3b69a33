/*
 * Declares the contract between a booking filter screen and its view model. The view asks the view
 * model for filter settings, the current booking spec, filter info and availability loads. It
 * receives settings through showFilterSettings and matching resources through filterResult. Both
 * interfaces extend the shared Lifecycle interfaces.
 */
package prilatia.net.optixapp.bookings.filter

import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

interface BookingFilterLifecycle {

    interface View : Lifecycle.View {
        fun showFilterSettings(filters: FilterSettings)
        /**
         * The default of false means the capacity fragment shows its loading state until results
         * arrive.
         */
        fun reloadPage(showResultImmediately: Boolean = false)
        /**
         * The default of false makes the capacity fragment refuse the press while its button text
         * is blank.
         */
        fun doneButtonPressed(ignoreLoading: Boolean = false)
        fun filterResult(result: List<ResourceAvailability>)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun getFilterSettings()
        fun getBookingSpec(): BookingPlanner.BookingSpec
        fun getNewBookingSpecId(): Int
        fun getLocation(): VenueLocation
        fun getLocationId(): Int
        /**
         * Nullable; when it returns null, the capacity fragment's done action does nothing.
         */
        fun getFilterInfo(): BookingFilterViewModel.BusFilterInfo?
        fun loadWorkspacesAvailability(
            startTimestamp: Int,
            capacity: Int,
            durationMinutes: Int,
            defaultStartTime: Boolean,
            defaultEndTime: Boolean,
            showResultImmediately: Boolean
        )
        /**
         * The second overload filters by amenities, hourly price range, search title and
         * favourites instead of by time and capacity.
         */
        fun loadWorkspacesAvailability(
            amenities: ArrayList<Int>,
            lowHourlyPrice: Int,
            highHourlyPrice: Int,
            searchTitle: String,
            onlyFavorite: Boolean,
            showResultImmediately: Boolean
        )
    }
}
