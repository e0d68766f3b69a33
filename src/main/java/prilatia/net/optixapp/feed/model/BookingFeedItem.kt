/*
 * Holds a list of bookings and is stamped with the current time in seconds when it is created.
 */
package prilatia.net.optixapp.feed.model

import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.TimeSource

class BookingFeedItem(val bookingInfos: List<BookingInfo>) : FeedItem(TimeSource().currentTimeMillis() / 1000)
