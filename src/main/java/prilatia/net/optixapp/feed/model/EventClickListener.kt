/*
 * Callback for taps on event items in the feed.
 */
package prilatia.net.optixapp.feed.model

interface EventClickListener : FeedActionListener {
    fun onEventClicked(eventItem: EventFeedItem)
}
