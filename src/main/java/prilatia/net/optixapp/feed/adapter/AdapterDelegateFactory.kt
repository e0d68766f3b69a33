package prilatia.net.optixapp.feed.adapter

import android.content.Context

import prilatia.net.optixapp.feed.model.FeedAdapterModel

class AdapterDelegateFactory(private val context: Context,
                             private val userId: Int,
                             private val feed: FeedAdapterModel) {
    /**
     * The returned key always equals viewType, so it can serve as the manager's key. Any other
     * value throws UnsupportedOperationException, and because the manager rejects duplicate keys,
     * each type can be registered once per manager.
     */
    fun create(viewType: Int): Pair<Int, FeedAdapterDelegate> = when (viewType) {
        1 -> Pair(1, VenueInfoDelegate(feed, context))
        2 -> Pair(2, EventFeedItemDelegate(feed, context, userId))
        3 -> Pair(3, ArticleFeedItemDelegate(feed, context, userId))
        4 -> Pair(4, WebsiteFeedItemDelegate(feed, context, userId))
        5 -> Pair(5, MessageFeedItemDelegate(feed, context, userId))
        6 -> Pair(6, WelcomeFeedItemDelegate(feed, context))
        7 -> Pair(7, ProfileFeedItemDelegate(feed, context))
        8 -> Pair(8, ExploreFeedItemDelegate(feed, context))
        9 -> Pair(9, BookingFeedItemDelegate(feed, context))
        10 -> Pair(10, ImageFeedItemDelegate(feed, context, userId))
        999 -> Pair(999, LoadingFeedItemDelegate(feed, context))
        1000 -> Pair(1000, CreatePostFeedItemDelegate(feed, context))
        996 -> Pair(996, DateFeedItemDelegate(feed, context))
        997 -> Pair(997, FooterFeedItemDelegate(feed, context))
        else -> throw UnsupportedOperationException("Unsupported delegate.")
    }
}
