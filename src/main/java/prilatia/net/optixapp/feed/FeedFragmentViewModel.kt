/*
 * Drives the feed screen by building the item list for the selected venue location, putting an
 * optional create-post item in front and pushing the result to the attached view. It also handles
 * likes, post deletion, booking cancellation and cache saves. Every subscription goes into one
 * CompositeDisposable that is cleared on detach, and the view is nulled so late callbacks reach
 * nothing. initialRefreshShown decides whether attaching shows placeholder items first or fetches
 * directly, and any refresh result or error sets it to true. While attached, a
 * BookingExtendedEvent on the RxBus triggers an immediate refresh.
 */
package prilatia.net.optixapp.feed

import android.widget.Toast
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.BookingExtendedEvent
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.EmptyFeedItem
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import timber.log.Timber

class FeedFragmentViewModel @Inject constructor(
    private val beaconsRepository: BeaconsRepository,
    private val venueRepository: VenueRepository,
    private val bookingRepository: BookingsRepository,
    private val userRepository: UserRepository,
    private val feedRepository: FeedRepository,
    private val app: PrilatiaApplication,
    disableInitialLoading: Boolean
) : FeedFragmentLifecycle.ViewModel {

    /**
     * Blocks the calling thread until getSelectedLocationId emits, on every read, so each feed
     * fetch or cache save uses the location selected at that moment.
     */
    private val selectedVenueLocationId: Int
        get() = venueRepository.getSelectedLocationId()
                .blockingFirst()

    private val disposable: CompositeDisposable = CompositeDisposable()
    private var view: FeedFragmentLifecycle.View? = null
    /**
     * Starts as disableInitialLoading, so passing true skips the placeholder items on the first
     * attach.
     */
    private var initialRefreshShown: Boolean = disableInitialLoading

    /**
     * The cast throws ClassCastException for any other view type. The bus subscription is made
     * before the early return, so booking events still refresh the feed even when the attach
     * itself does not.
     */
    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as FeedFragmentLifecycle.View
        subscribeOnDataChanges()

        // Only refresh when the top of the feed (or the post box) is on screen
        if (initialRefreshShown &&
            (view?.getCurrentFeedPosition() ?: -1) != 0 &&
            view?.checkIfPostFeedIsVisible() != true) {
            // For example, at position 5 with the post box hidden, the list already shown is kept
            // and nothing is fetched, which preserves the user's scroll position. At position 0,
            // the feed is fetched again.
            return
        }

        if (initialRefreshShown) {
            refreshFeed(delayTimeInSeconds = 0L)
        } else {
            // The placeholders in turn schedule the real fetch.
            showLoadingFeeds()
        }
    }

    override fun onViewDetached() {
        // clear() rather than dispose() keeps the container usable for the next attach. Any
        // pending delayed refresh is dropped here.
        disposable.clear()
        view = null
    }

    private fun subscribeOnDataChanges() {
        disposable.add(
            RxBus.instance()
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { datum ->
                    when (datum) {
                        is BookingExtendedEvent -> refreshFeed(delayTimeInSeconds = 0L)
                    }
                }
        )
    }

    override fun showLoadingFeeds() {
        // Reset so that the next showFeedItems call passes false, which marks that result as the
        // first real load after the placeholders.
        initialRefreshShown = false
        disposable.add(
            getLoadingFeedItems()
                .withDefaultThreading()
                .logErrors()
                .subscribe(
                    {
                        view?.showLoadingFeedItems(it)
                        // The one-second delaySubscription postpones the whole fetch, so the
                        // placeholders stay visible for at least that long.
                        refreshFeed(delayTimeInSeconds = 1L)
                    },
                    {
                        // On failure the placeholders are cleared and no refresh is scheduled, so
                        // the screen stays empty until the next attach or refresh.
                        view?.showLoadingFeedItems(emptyList())
                    }
                )
        )
    }

    /**
     * The fetch is zipped with the create-post item, its images are pre-cached, and then it is
     * moved onto the default threads. delaySubscription then postpones everything upstream,
     * including the repository call.
     */
    override fun refreshFeed(delayTimeInSeconds: Long, hideLoadingScreen: Boolean) {
        disposable.add(
            feedItems()
                .constructFeed(getCreatePostFeedItem())
                .withPreCachedImages(app, 2)
                .withDefaultThreading()
                .delaySubscription(delayTimeInSeconds, TimeUnit.SECONDS)
                .logErrors()
                .subscribe(
                    {
                        if (hideLoadingScreen) {
                            view?.showRefreshingTimelineItems(false)
                        }
                        // Passes the flag's value before it is set. If the flow emits more than
                        // once, only the first emission can pass false.
                        view?.showFeedItems(it, initialRefreshShown)
                        initialRefreshShown = true
                    },
                    {
                        if (hideLoadingScreen) {
                            view?.showRefreshingTimelineItems(false)
                        }
                        view?.showError(it)
                        // An error also counts as shown, so the next attach goes through the
                        // scroll-position check instead of showing placeholders again.
                        initialRefreshShown = true
                    }
                )
        )
    }

    /**
     * Pages by passing the last item's created value to the repository. A null item fetches from
     * the start. No create-post item is added to pages.
     */
    override fun loadMoreFeedItems(lastShownItem: FeedItem?) {
        disposable.add(
            feedItems(lastShownItem)
                .withDefaultThreading()
                .subscribe(
                    {
                        view?.addFeedItems(it)
                    },
                    {
                        Timber.e(it)
                        view?.showError(it)
                    }
                )
        )
    }

    private fun Flowable<List<FeedItem>>.constructFeed(singleFeedItem: Flowable<FeedItem>):
        Flowable<List<FeedItem>> {
        // zip pairs emissions one to one and ends when either source ends. With an EmptyFeedItem
        // and 10 feed items, the result has 10 items. With a CreatePostFeedItem, it has 11, with
        // the post box first.
        return Flowable.zip(
            singleFeedItem,
            this,
            BiFunction { venueInfoItem, feedItems ->
                if (venueInfoItem is EmptyFeedItem) {
                    feedItems
                } else {
                    listOf(venueInfoItem) + feedItems
                }
            }
        )
    }

    private fun feedItems(lastItem: FeedItem? = null): Flowable<List<FeedItem>> {
        return feedRepository.getFeeds(selectedVenueLocationId, lastItem?.created)
            .observeOnMain()
    }

    private fun getLoadingFeedItems(): Flowable<List<FeedItem>> {
        return Single.just(LoadingFeedItem.generateLoadingItems())
            .toFlowable()
    }

    private fun getCreatePostFeedItem(): Flowable<FeedItem> {
        return if (Features.with(app).hasFeature("feature.post_to_feed")) {
            // getOrThrow throws on a failed user result. onErrorReturnItem turns that into an
            // EmptyFeedItem and then completes, so a user failure hides the post box instead of
            // failing the feed.
            userRepository.getUser()
                .map<FeedItem> { user ->
                    CreatePostFeedItem(
                        user.getOrThrow().imageLgPath
                    )
                }.onErrorReturnItem(
                    EmptyFeedItem())
        } else {
            // A single item here means the zip in constructFeed emits at most one feed list.
            Flowable.just(EmptyFeedItem())
        }
    }

    /**
     * The result is not shown to the view, and errors are only logged.
     */
    override fun likeFeed(position: Int, postId: Int) {
        disposable.add(
            feedRepository.likeFeed(postId)
                .withDefaultThreading()
                .logErrors()
                .subscribe(
                    {

                    },
                    {

                    }
                )
        )
    }

    override fun unlikeFeed(position: Int, postId: Int) {
        disposable.add(
            feedRepository.unlikeFeed(postId)
                .withDefaultThreading()
                .logErrors()
                .subscribe(
                    {

                    },
                    {

                    }
                )
        )
    }

    override fun cancelRoomBooking(bookingInfo: BookingInfo) {
        // This indicator is hidden by refreshFeed with hideLoadingScreen on success, or directly
        // on failure.
        view?.showRefreshingTimelineItems(true)
        disposable.add(
            bookingRepository.cancelBooking(bookingInfo)
                .observeOnMain()
                .logErrors()
                .subscribe(
                    {
                        // The invalidation runs before refreshFeed is subscribed, so the refresh
                        // follows it.
                        bookingRepository.invalidateMemory()
                        Toast.makeText(
                            app,
                            R.string.FeedFragment_booking_cancel_successful,
                            Toast.LENGTH_LONG
                        ).show()
                        refreshFeed(delayTimeInSeconds = 0L, hideLoadingScreen = true)
                    },
                    {
                        view?.showRefreshingTimelineItems(false)
                        Toast.makeText(
                            app,
                            R.string.FeedFragment_booking_cancel_failed,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                )
        )
    }

    override fun deletePost(position: Int, item: MessageFeedItem) {
        view?.showRefreshingTimelineItems(true)
        disposable.add(
            feedRepository.deletePost(item)
                .observeOnMain()
                .subscribe(
                    {
                        // The view removes the item at that position itself. The feed is not
                        // fetched again.
                        view?.onPostDeleted(position)
                        view?.showRefreshingTimelineItems(false)
                    },
                    {
                        view?.showError(it)
                        view?.showRefreshingTimelineItems(false)
                    }
                )
        )
    }

    /**
     * The location id is read when this is called, so the feed is stored under whichever location
     * is selected at that moment.
     */
    override fun saveCachedFeed(feeds: List<FeedItem>) {
        disposable.add(
            feedRepository.saveCachedFeeds(selectedVenueLocationId, feeds)
                .withDefaultThreading()
                .logErrors()
                .subscribe(
                    {

                    },
                    {

                    }
                )
        )
    }

    companion object {
        const val NUMBER_OF_LOADING_ITEMS = 3
    }
}
