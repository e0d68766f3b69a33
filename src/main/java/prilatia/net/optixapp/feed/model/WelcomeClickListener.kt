/*
 * A callback for when the user taps the welcome entry in the feed.
 */
package prilatia.net.optixapp.feed.model

interface WelcomeClickListener : FeedActionListener {
    fun onWelcomeClicked(welcomeFeedItem: WelcomeFeedItem)
}
