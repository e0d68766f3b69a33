/*
 * Empty class; only its type carries meaning, naming an extended booking.
 */
package prilatia.net.optixapp.bookings.model

class BookingExtendedEvent
