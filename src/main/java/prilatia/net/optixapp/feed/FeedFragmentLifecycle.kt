/*
 * Defines the contract between the feed screen and its view model as nested View and ViewModel
 * interfaces extending the shared Lifecycle ones. The view model drives refreshing, paging,
 * liking, deleting and caching; the view renders the lists and loading state and reports its
 * scroll position.
 */
package prilatia.net.optixapp.feed

import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.utilities.Lifecycle

interface FeedFragmentLifecycle {
    interface View : Lifecycle.View {
        /**
         * initialRefreshShown tells the view whether a first refresh indicator was already
         * displayed.
         */
        fun showFeedItems(data: List<FeedItem>, initialRefreshShown: Boolean)
        fun showLoadingFeedItems(data: List<FeedItem>)
        fun addFeedItems(data: List<FeedItem>)
        fun showError(e: Throwable)
        fun showRefreshingTimelineItems(refreshing: Boolean)
        fun checkIfPostFeedIsVisible(): Boolean
        fun onPostDeleted(position: Int)
        fun getCurrentFeedPosition(): Int
    }

    interface ViewModel : Lifecycle.ViewModel {
        /**
         * hideLoadingScreen defaults to false, so callers passing only the delay keep the loading
         * screen.
         */
        fun refreshFeed(delayTimeInSeconds: Long, hideLoadingScreen: Boolean = false)
        fun showLoadingFeeds()
        fun likeFeed(position: Int, postId: Int)
        fun unlikeFeed(position: Int, postId: Int)
        fun deletePost(position: Int, item: MessageFeedItem)
        fun cancelRoomBooking(bookingInfo: BookingInfo)
        /**
         * A null item marks that no item is shown yet.
         */
        fun loadMoreFeedItems(lastShownItem: FeedItem?)
        fun saveCachedFeed(feeds: List<FeedItem>)
    }
}
