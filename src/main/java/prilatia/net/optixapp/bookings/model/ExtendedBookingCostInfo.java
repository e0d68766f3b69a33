/*
 * Holds a booking cost together with a count of extended minutes and a loaded flag, which the
 * constructor always starts as false.
 */
package prilatia.net.optixapp.bookings.model;

import prilatia.net.optixapp.dataModels.BookingCost;

public class ExtendedBookingCostInfo {
    public BookingCost bookingCost = null;
    public int extendedMinutes = 0;
    public boolean loaded = false;

    public ExtendedBookingCostInfo(BookingCost bookingCost, int extendedMinutes) {
        this.bookingCost = bookingCost;
        this.extendedMinutes = extendedMinutes;
        this.loaded = false;
    }
}
