/*
 * A callback for when the user taps a website post in the feed.
 */
package prilatia.net.optixapp.feed.model

interface WebsiteClickListener : FeedActionListener {
    fun onWebsiteClicked(websiteItem: WebsiteFeedItem)
}
