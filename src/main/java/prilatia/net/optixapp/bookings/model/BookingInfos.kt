/*
 * Wraps a list of booking infos; first returns null when the list is empty.
 */
package prilatia.net.optixapp.bookings.model

import prilatia.net.optixapp.dataModels.BookingInfo

data class BookingInfos(val data: List<BookingInfo>){
   fun first() = data.firstOrNull()
}
