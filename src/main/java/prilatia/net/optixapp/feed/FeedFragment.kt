/*
 * Shows the venue feed in a RecyclerView and forwards user actions to a FeedFragmentViewModel,
 * which calls back through the FeedFragmentLifecycle.View methods to fill or extend the list. The
 * view model is given this view in onStart and released in onStop. A scroll state passed to
 * instance() is restored after setup, and it also changes how the view model and adapter start.
 * Likes change on screen before the server call. Changes made on the detail screen are applied in
 * onActivityResult.
 */
package prilatia.net.optixapp.feed

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.adapter.FeedAdapter
import prilatia.net.optixapp.feed.adapter.MessageFeedItemDelegate
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.MessageClickListener
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.WebsiteClickListener
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.ui.FeedDetailActivity
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.analytics.FeedItemEventTracker
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.FeedItemDecoration

/**
 * The Feed tab: the venue's posts, newest first, with the post box on top. Older posts are loaded
 * when the list is scrolled to its end.
 */
class FeedFragment : MainNavigationFragment(), FeedFragmentLifecycle.View, MessageClickListener, WebsiteClickListener {

    override val pageTitleResId: Int get() = R.string.main_navigation_item_2_title
    override val navigationId: Int get() = R.id.navigation_icon_2

    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var feedRepo: FeedRepository
    @Inject lateinit var beaconsRepo: BeaconsRepository
    @Inject lateinit var userRepo: UserRepository
    @Inject lateinit var venueRepo: VenueRepository
    @Inject lateinit var bookingRepo: BookingsRepository
    @Inject lateinit var picasso: Picasso

    private lateinit var viewModel: FeedFragmentLifecycle.ViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var adapter: FeedAdapter

    /**
     * True from a request for older posts until its page arrives or an error is shown; a page that
     * comes back empty leaves it set.
     */
    private var loadingMore = false

    /**
     * Created on first use; context!! throws if that first use happens while the fragment has no
     * context.
     */
    private val feedTracker: FeedItemEventTracker by lazy {
        FeedItemEventTracker(Analytics.getInstance(context!!))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here, before onCreateView reads the injected repositories.
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_feed, container, false)

        // A tab that is shown again with its scroll state skips the loading placeholders.
        val scrollState = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY)
        // The last argument is true only when a saved scroll state was passed in.
        viewModel = FeedFragmentViewModel(beaconsRepo, venueRepo, bookingRepo, userRepo, feedRepo, app, scrollState != null)

        // When no user is authenticated, the adapter gets -1 as the user id.
        val userId = APIAuthService.getAuthenticatedUser(context)?.userId ?: -1
        adapter = FeedAdapter(context!!, userId)
        adapter.setMessageListener(this)
        adapter.setWebsiteListener(this)
        adapter.setEventListener { openLink(it) }
        adapter.setArticleListener { openLink(it) }
        // The cancel entry of a booking card's menu cancels that booking.
        adapter.setBookingListListener { viewModel.cancelRoomBooking(it) }
        adapter.setOnCreatePostClickListener(View.OnClickListener { OptixNavUtils.Feed.createNewPost(context) })
        if (scrollState != null) {
            adapter.stopFadingAnimation()
        }

        layoutManager = LinearLayoutManager(context)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(FeedItemDecoration(dpToPx(16f), context))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Asks for the next page once the last row comes into view.
                if (!loadingMore && dy > 0 && layoutManager.findLastVisibleItemPosition() >= adapter.itemCount - 1) {
                    // Set before the request so that further scroll events don't ask for the same
                    // page again; showFeedItems, addFeedItems with rows, or showError clear it.
                    loadingMore = true
                    // The current last row is handed to the view model as the point to continue
                    // from.
                    viewModel.loadMoreFeedItems(adapter.getItemAt(adapter.itemCount - 1))
                }
            }
        })

        refreshLayout = rootView.findViewById(R.id.refreshLayout)
        // Pull-to-refresh passes true as the second argument, which the call in refreshContent
        // leaves at its default.
        refreshLayout.setOnRefreshListener { viewModel.refreshFeed(0L, true) }

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val scrollState = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY)
        // Posted to run later on the UI thread rather than during this call; when no state was
        // passed, null is handed to the layout manager.
        recyclerView.post { layoutManager.onRestoreInstanceState(scrollState) }
    }

    override fun onStart() {
        super.onStart()
        // The view model gets this view each time the fragment starts, and onStop detaches it
        // again.
        viewModel.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.onViewDetached()
    }

    /**
     * Returns the layout manager's state, the same kind of value that instance() accepts.
     */
    override fun getCurrentScrollState(): Parcelable? = layoutManager.onSaveInstanceState()

    override fun refreshContent(forceLoading: Boolean) {
        // forceLoading shows the loading state through the view model; otherwise the feed is
        // refreshed from timestamp 0.
        if (forceLoading) {
            viewModel.showLoadingFeeds()
        } else {
            viewModel.refreshFeed(0L)
        }
    }

    /* FeedFragmentLifecycle.View */

    override fun showFeedItems(data: List<FeedItem>, initialRefreshShown: Boolean) {
        // The first load replaces the placeholder rows in place.
        adapter.setItems(data, adapter.feedItems, !initialRefreshShown)
        // A full list also ends any pending older-page request and stops the pull-to-refresh
        // spinner.
        loadingMore = false
        refreshLayout.isRefreshing = false
        // Each list shown is also handed back to the view model to be saved as the cached feed.
        viewModel.saveCachedFeed(data)
    }

    override fun showLoadingFeedItems(data: List<FeedItem>) {
        // Placeholder rows replace the list without touching loadingMore or the refresh spinner.
        adapter.setItems(data)
    }

    override fun addFeedItems(data: List<FeedItem>) {
        if (data.isEmpty()) {
            // No older posts remain, so loadingMore stays set.
            return
        }
        // Appended after the current rows; only a non-empty page reopens paging.
        adapter.addItems(data)
        loadingMore = false
    }

    override fun showError(e: Throwable) {
        // Clearing the flag lets the next scroll to the end retry the page.
        loadingMore = false
        refreshLayout.isRefreshing = false
        (activity as? GenericActivity)?.handleErrors(e, null)
    }

    override fun showRefreshingTimelineItems(refreshing: Boolean) {
        refreshLayout.isRefreshing = refreshing
    }

    override fun checkIfPostFeedIsVisible(): Boolean =
            layoutManager.findFirstVisibleItemPosition() == 0 && adapter.getItemAt(0) is CreatePostFeedItem

    override fun onPostDeleted(position: Int) {
        // Also called from onActivityResult when the detail screen reports the post deleted.
        feedTracker.onFeedItemDeleted()
        adapter.removeItemAt(position)
    }

    // A list that shows nothing yet, as when the tab is shown again, is at its top.
    override fun getCurrentFeedPosition(): Int =
            if (adapter.itemCount == 0) 0 else layoutManager.findFirstVisibleItemPosition()

    /* MessageClickListener */

    override fun onDetailClicked(position: Int, messageItem: MessageFeedItem, itemView: View) {
        // The click is tracked even when the fragment has no activity and the detail screen is not
        // opened.
        feedTracker.onFeedItemClicked(messageItem)
        val activity = activity ?: return
        // The adapter position is sent along so that onActivityResult can match the result to the
        // same row.
        startActivityForResult(FeedDetailActivity.getIntent(activity, messageItem, position = position),
                FeedDetailActivity.REQUEST_CODE,
                FeedDetailActivity.getBundle(activity, itemView, true))
    }

    override fun onUserClicked(position: Int, messageItem: MessageFeedItem) {
        val author = messageItem.author
        // Builds a User from the post author alone; missing names become empty strings and a
        // missing member id becomes 0.
        val user = User(author.userId)
        user.firstname = author.firstName ?: ""
        user.lastname = author.surname ?: ""
        user.memberId = author.memberId ?: 0
        OptixNavUtils.Connect.showMemberProfile(context, user)
    }

    override fun onLinkClicked(feedItem: FeedItem) {
        feedTracker.onFeedItemClicked(feedItem)
    }

    /**
     * Flips the like at once and tells the server afterwards.
     */
    override fun onLikeClicked(position: Int, messageItem: MessageFeedItem) {
        // For example, a liked post with 5 likes becomes unliked with 4, its row is redrawn with
        // the UnlikedMessage payload, and then unlikeFeed is requested.
        if (messageItem.liked == MessageFeedItem.LIKED) {
            messageItem.liked = MessageFeedItem.UNLIKED
            messageItem.likeCount--
            adapter.notifyItemChanged(position, MessageFeedItemDelegate.UnlikedMessage())
            viewModel.unlikeFeed(position, messageItem.postId)
        } else {
            // Only likes are tracked, not unlikes.
            feedTracker.onFeedItemLiked(messageItem)
            messageItem.liked = MessageFeedItem.LIKED
            messageItem.likeCount++
            adapter.notifyItemChanged(position, MessageFeedItemDelegate.LikedMessage())
            viewModel.likeFeed(position, messageItem.postId)
        }
    }

    override fun onDeletePostClicked(position: Int, messageItem: MessageFeedItem) {
        viewModel.deletePost(position, messageItem)
    }

    /* WebsiteClickListener */

    override fun onWebsiteClicked(websiteItem: WebsiteFeedItem) {
        openLink(websiteItem)
    }

    /**
     * Shared by website, event and article clicks, each of which counts as a feed item click.
     */
    private fun openLink(item: MessageFeedItem) {
        feedTracker.onFeedItemClicked(item)
        // The click is tracked first, then the item's URL is opened through OptixNavUtils.
        OptixNavUtils.openChromeTab(context, item.getUrl())
    }

    /**
     * Takes back what the detail screen changed: the post is removed, or its like and comment
     * counts are updated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request, a cancelled result or a missing intent leaves the list as it is.
        if (requestCode != FeedDetailActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        val position = data.getIntExtra("feed_position", -1)
        // When the row at that position is not a MessageFeedItem, the result is ignored.
        val item = adapter.getItemAt(position) as? MessageFeedItem ?: return
        if (data.getBooleanExtra("post_deleted", false)) {
            onPostDeleted(position)
        } else {
            // Each field keeps its current value when its extra is absent; with no "commentCount"
            // extra, the comment count stays unchanged.
            item.liked = data.getIntExtra("liked", item.liked)
            item.likeCount = data.getIntExtra("likeCount", item.likeCount)
            item.commentCount = data.getIntExtra("commentCount", item.commentCount)
            // Notified without a payload, so the whole row is rebound.
            adapter.notifyItemChanged(position)
        }
    }

    companion object {

        /**
         * Bundle key for the saved LinearLayoutManager state, read in both onCreateView and
         * onActivityCreated.
         */
        private const val EXTRA_SCROLL_STATE_KEY = "scroll_y"

        @JvmStatic
        fun instance(scrollState: Parcelable?): FeedFragment {
            val args = Bundle()
            // A null state is stored as well; it reads back as null, so no position is restored
            // and the placeholders are kept.
            args.putParcelable(EXTRA_SCROLL_STATE_KEY, scrollState)
            val fragment = FeedFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
