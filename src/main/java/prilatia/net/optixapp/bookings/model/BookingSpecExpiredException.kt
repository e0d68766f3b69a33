/*
 * Exception whose message embeds the spec id it was given.
 */
package prilatia.net.optixapp.bookings.model

class BookingSpecExpiredException(id: Int) : Exception("Booking spec with $id not found.")
