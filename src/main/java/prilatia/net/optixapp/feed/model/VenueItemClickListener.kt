/*
 * A callback for when the user asks to switch venue from the venue info entry.
 */
package prilatia.net.optixapp.feed.model

interface VenueItemClickListener : FeedActionListener {
    fun onSwitchVenueClicked(venueSwitchFeedItem: VenueInfoFeedItem)
}
