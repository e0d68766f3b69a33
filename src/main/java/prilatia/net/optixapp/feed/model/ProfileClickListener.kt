/*
 * A callback for when the user taps a profile entry in the feed.
 */
package prilatia.net.optixapp.feed.model

interface ProfileClickListener : FeedActionListener {
    fun onProfileClicked(profileFeedItem: ProfileFeedItem)
}
