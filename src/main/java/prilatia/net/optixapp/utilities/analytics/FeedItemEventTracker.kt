/*
 * Turns feed interactions into analytics events: each public method picks a name from Events and
 * calls trackEvent on the injected Analytics. Clicks and likes also send a Params.FEED_ITEM_TYPE
 * entry, which feedItemTypeAnalyticsTitle derives from the item's runtime class. Opening a detail
 * sends that same key holding a boolean as text, and the other methods send the event name alone.
 */
package prilatia.net.optixapp.utilities.analytics

import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.model.WelcomeFeedItem

/** Tracks analytics events for user interactions with feed items. */
class FeedItemEventTracker(private val analytics: Analytics) {
    /**
     * Maps the item's runtime class to a fixed label by comparing simple class names, so a
     * MessageFeedItem gives "message". Any class without a case here, including a subclass of a
     * listed type, is reported under its own simple name.
     */
    private fun feedItemTypeAnalyticsTitle(item: FeedItem): String {
        var name = item.javaClass.simpleName
        when (name) {
            MessageFeedItem::class.java.simpleName -> name = "message"
            WebsiteFeedItem::class.java.simpleName -> name = "website_link"
            ArticleFeedItem::class.java.simpleName -> name = "article"
            EventFeedItem::class.java.simpleName -> name = "event"
            WelcomeFeedItem::class.java.simpleName -> name = "welcome_message"
            ProfileFeedItem::class.java.simpleName -> name = "complete_profile"
            ExploreFeedItem::class.java.simpleName -> name = "explore_space"
            BookingFeedItem::class.java.simpleName -> name = "upcoming_booking"
        }

        return name;
    }

    fun onFeedItemClicked(item: FeedItem) {
        // A single-entry mutable map; for an ArticleFeedItem it is feed_item_type -> "article".
        val params = hashMapOf(Params.FEED_ITEM_TYPE to feedItemTypeAnalyticsTitle(item))
        analytics.trackEvent(Events.FEED_ITEM_CLICKED, params)
    }

    fun onFeedItemLiked(item: FeedItem) {
        val params = hashMapOf(Params.FEED_ITEM_TYPE to feedItemTypeAnalyticsTitle(item))
        analytics.trackEvent(Events.FEED_ITEM_LIKED, params)
    }

    fun onFeedDetailOpened(simpleAnimation: Boolean) {
        // Under the feed_item_type key this sends "true" or "false" rather than an item label.
        val params = hashMapOf(Params.FEED_ITEM_TYPE to simpleAnimation.toString())
        analytics.trackEvent(Events.FEED_DETAIL_OPENED, params)
    }

    fun onFeedItemPostCreated() {
        // Uses the single-argument trackEvent, so no params map is sent.
        analytics.trackEvent(Events.FEED_ITEM_POST_CREATED)
    }

    fun onFeedItemCommentCreated() {
        analytics.trackEvent(Events.FEED_ITEM_COMMENT_CREATED)
    }

    fun onFeedItemCommentDeleted() {
        analytics.trackEvent(Events.FEED_ITEM_COMMENT_DELETED)
    }

    fun onFeedItemDeleted() {
        analytics.trackEvent(Events.FEED_ITEM_DELETED)
    }

    fun onFeedItemUserClicked() {
        analytics.trackEvent(Events.FEED_ITEM_USER_CLICKED)
    }

}
