/*
 * BookingTypeJavaSupport exposes the booking-type codes and the 0.25-hour minimum room booking as
 * constants that Java can reach.
 */
package prilatia.net.optixapp.dataModels

class BookingTypeJavaSupport
{
    companion object
    {
        const val BOOKING_TYPE_DESK = 1

        const val BOOKING_TYPE_ROOM = 2

        const val MINIMUM_ROOM_BOOKING_DURATION_HOUR: Float = 0.25f
    }
}
