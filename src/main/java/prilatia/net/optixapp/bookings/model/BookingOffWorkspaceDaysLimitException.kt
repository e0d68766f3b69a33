/*
 * Exception with a default message; @JvmOverloads also gives Java a no-argument constructor.
 */
package prilatia.net.optixapp.bookings.model

class BookingOffWorkspaceDaysLimitException @JvmOverloads constructor(message: String = "Booking is off workspace day limits. Try another time.") : Exception(message)
