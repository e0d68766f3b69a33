/*
 * Exception with a default message; @JvmOverloads also gives Java a no-argument constructor.
 */
package prilatia.net.optixapp.bookings.model

class BookingOffVenueHoursException @JvmOverloads constructor(message: String = "Booking is off venue hours. Try another time.") : Exception(message)
