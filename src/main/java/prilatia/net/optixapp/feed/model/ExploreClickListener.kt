/*
 * Callback for taps on explore items in the feed.
 */
package prilatia.net.optixapp.feed.model

interface ExploreClickListener : FeedActionListener {
    fun onExploreClicked(exploreFeedItem: ExploreFeedItem)
}
