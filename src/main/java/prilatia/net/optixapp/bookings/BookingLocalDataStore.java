package prilatia.net.optixapp.bookings;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.api.APIBookingService;
import prilatia.net.optixapp.bookings.model.ResourceAvailability;
import prilatia.net.optixapp.dataModels.BookingInfo;

/**
 * Local data source for Bookings. Encapsulates all data store operations for bookings.
 */
public interface BookingLocalDataStore {

    /**
     * Get the complete list of a bookings of a given category from cache.
     *
     * @param category Type of the booking
     * @return {@link Flowable} containing list of bookings of the given category
     */
    Flowable<List<BookingInfo>> getBookings(APIBookingService.MyBookingsCategory category);

    /**
     * Save the complete list of a bookings of a given category to cache.
     *
     * @param bookings Bookings list
     * @param category Type of the booking
     */
    void saveBookings(List<BookingInfo> bookings, APIBookingService.MyBookingsCategory category);

    /**
     * Get the active booking from the cache
     *
     * @return {@link List} of bookings
     */
    Flowable<List<BookingInfo>> getActiveBookings(APIBookingService.MyBookingsCategory category);

    /**
     * Save the active booking to the cache
     * @param list Booking list
     */
    void saveActiveBookings(List<BookingInfo> list,APIBookingService.MyBookingsCategory category);

    /**
     * Covers only the active bookings saved by saveActiveBookings. invalidateMemory is the wider
     * clear.
     */
    void invalidateActiveBooking();

    /**
     * Get the list of necessary resource availability information for the given booking plan.
     *
     * @param bookingSpec the booking plan that defines the time and required resources
     * @return {@link Flowable} containing the user specific resource availability list
     */
    Flowable<List<ResourceAvailability>> getResourceAvailability(BookingPlanner.BookingSpec bookingSpec);

    /**
     * Save the user specific resource availability list for the given booking plan.
     *
     * @param bookingSpec         the booking plan that defines the time and required resources
     * @param resourceAvailability the user specific resource availability list that specifies the number of available resources
     */
    void saveAvailableResources(BookingPlanner.BookingSpec bookingSpec, List<ResourceAvailability> resourceAvailability);

    /**
     * Clear cached bookings from memory
     */
    void invalidateMemory();
}
