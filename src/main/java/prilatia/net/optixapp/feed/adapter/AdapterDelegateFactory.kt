/*
 * Maps a feed view type constant to a pair holding that same constant and a newly built delegate,
 * which is the shape AdapterDelegatesManager.addDelegate takes. Every delegate gets the shared
 * feed model and context. Only the event, article, website, message and image delegates also get
 * the user id. An unrecognised view type throws UnsupportedOperationException instead of falling
 * back to a default delegate.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context

import prilatia.net.optixapp.feed.model.FeedAdapterModel

class AdapterDelegateFactory(private val context: Context,
                             private val userId: Int,
                             private val feed: FeedAdapterModel) {
    /**
     * Each call builds a new delegate instance. Because the manager rejects a key it already
     * holds, calling this twice for one type and registering both results throws.
     */
    fun create(viewType: Int): Pair<Int, FeedAdapterDelegate> = when (viewType) {
        FeedAdapterModel.ITEM_TYPE_VENUE_INFO -> Pair(FeedAdapterModel.ITEM_TYPE_VENUE_INFO, VenueInfoDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_EVENT -> Pair(FeedAdapterModel.ITEM_TYPE_EVENT, EventFeedItemDelegate(feed, context, userId))
        FeedAdapterModel.ITEM_TYPE_ARTICLE -> Pair(FeedAdapterModel.ITEM_TYPE_ARTICLE, ArticleFeedItemDelegate(feed, context, userId))
        FeedAdapterModel.ITEM_TYPE_WEBSITE -> Pair(FeedAdapterModel.ITEM_TYPE_WEBSITE, WebsiteFeedItemDelegate(feed, context, userId))
        FeedAdapterModel.ITEM_TYPE_MESSAGE -> Pair(FeedAdapterModel.ITEM_TYPE_MESSAGE, MessageFeedItemDelegate(feed, context, userId))
        FeedAdapterModel.ITEM_TYPE_WELCOME -> Pair(FeedAdapterModel.ITEM_TYPE_WELCOME, WelcomeFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_PROFILE -> Pair(FeedAdapterModel.ITEM_TYPE_PROFILE, ProfileFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_EXPLORE -> Pair(FeedAdapterModel.ITEM_TYPE_EXPLORE, ExploreFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_BOOKINGS -> Pair(FeedAdapterModel.ITEM_TYPE_BOOKINGS, BookingFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_IMAGE -> Pair(FeedAdapterModel.ITEM_TYPE_IMAGE, ImageFeedItemDelegate(feed, context, userId))
        FeedAdapterModel.ITEM_TYPE_LOADING -> Pair(FeedAdapterModel.ITEM_TYPE_LOADING, LoadingFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_POST_TO_FEED -> Pair(FeedAdapterModel.ITEM_TYPE_POST_TO_FEED, CreatePostFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_DATE -> Pair(FeedAdapterModel.ITEM_TYPE_DATE, DateFeedItemDelegate(feed, context))
        FeedAdapterModel.ITEM_TYPE_FOOTER -> Pair(FeedAdapterModel.ITEM_TYPE_FOOTER, FooterFeedItemDelegate(feed, context))
        else -> throw UnsupportedOperationException("Unsupported delegate.")
    }
}
