@file:JvmName("FeedItemKt")

package prilatia.net.optixapp.feed.model

/**
 * Compares two [List<FeedItem>] lists by their second item only.
 *
 * If both second items are [BookingFeedItem]s, their first booking infos are compared by
 * check-in time, check-out time and workspace id; otherwise their creation times are compared.
 * Lists of different sizes or with fewer than two items are never the same.
 */
fun List<FeedItem>.isSameList(otherList: List<FeedItem>) =

        when {
            // Sizes are checked first, so reading index 1 below cannot go out of bounds.
            size != otherList.size || size < 2 || otherList.size < 2 -> false
            (this[1] is BookingFeedItem) && (otherList[1] is BookingFeedItem)  ->
                with((this[1] as BookingFeedItem).bookingInfos.firstOrNull() to
                        (otherList[1] as BookingFeedItem).bookingInfos.firstOrNull()) {
                    // When both booking lists are empty, both sides are null and the items count
                    // as the same.
                    first?.checkinTime == second?.checkinTime &&
                            first?.checkoutTime == second?.checkoutTime &&
                            first?.wsId == second?.wsId
                }
            else -> this[1].created == otherList[1].created
        }
