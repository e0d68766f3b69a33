/*
 * Builds the state for a feed post's detail screen from Intent extras, then loads, pages, creates
 * and deletes comments through FeedRepository and reports each result to an attached view. The
 * view arrives through onViewAttached and leaves through onViewDetached. Every subscription goes
 * into one CompositeDisposable, which is cleared on detach, and each callback calls the view
 * through a null-safe reference. commentList mirrors the shown comments: its last entry is the
 * cursor for older pages, which are appended, and its first entry is the cursor for newer ones,
 * which are inserted at the front. A comment event on RxBus triggers a fetch of newer comments.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Intent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.ImageFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.notBeforeMillis
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

class FeedDetailViewModel(
    val app: PrilatiaApplication,
    val intent: Intent?,
    val feedRepository: FeedRepository
) : FeedDetailLifecycle.ViewModel {

    /**
     * Non-null only between attach and detach, so results that arrive after detach reach no view.
     */
    private var view: FeedDetailLifecycle.View? = null
    /**
     * Emptied with clear() rather than dispose(), so the same container accepts new subscriptions
     * when a view attaches again.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Indexes match the view's comment positions, which deleteComment relies on when it removes by
     * position.
     */
    private var commentList: MutableList<FeedComment> = mutableListOf()
    private var postDeleted: Boolean = false

    override val position: Int
    override val feedItem: MessageFeedItem


    override val user: User?

    init {
        // A missing Intent fails construction at once, because every field below is read from its
        // extras.
        if (intent == null) throw KotlinNullPointerException("Intent is not present")
        val extras = intent.extras
        // Reads as -1 when the extra is absent.
        this.position = extras.getInt("detail:_position", -1)

        // A missing type reads as 0, and any value that matches none of the four constants below
        // keeps the plain MessageFeedItem.
        val feedType = extras.getInt("detail:_type", 0)

        // Collects every extra once so that each typed branch below can copy the same nine fields
        // in constructor order.
        val tempFeedItem = MessageFeedItem(
            postId = extras.getInt("detail:_postId", 0),
            message = extras.getString("detail:_title", ""),
            created = extras.getLong("detail:_created", 0),
            attachments = extras.getParcelableArrayList("detail:_attachments"),
            author = extras.getParcelable("detail:_author"),
            liked = extras.getInt("detail:_liked", 0),
            likeCount = extras.getInt("detail:_likeCount", 0),
            commentCount = extras.getInt("detail:_commentCount", 0),
            pinned = extras.getInt("detail:_pinned", 0)
        )

        // Matching PostType to Feed Model  //
        this.feedItem = when (feedType) {
            // Each branch rebuilds the item as its subtype with identical field values, so only
            // the runtime type changes.
            MessageFeedItem.TYPE_WEBSITE -> {
                WebsiteFeedItem(
                    tempFeedItem.postId, tempFeedItem.message, tempFeedItem.created, tempFeedItem.attachments,
                    tempFeedItem.author, tempFeedItem.liked, tempFeedItem.likeCount, tempFeedItem.commentCount,
                    tempFeedItem.pinned
                )
            }
            MessageFeedItem.TYPE_ARTICLE -> {
                ArticleFeedItem(
                    tempFeedItem.postId, tempFeedItem.message, tempFeedItem.created, tempFeedItem.attachments,
                    tempFeedItem.author, tempFeedItem.liked, tempFeedItem.likeCount, tempFeedItem.commentCount,
                    tempFeedItem.pinned
                )
            }
            MessageFeedItem.TYPE_EVENT -> {
                EventFeedItem(
                    tempFeedItem.postId, tempFeedItem.message, tempFeedItem.created, tempFeedItem.attachments,
                    tempFeedItem.author, tempFeedItem.liked, tempFeedItem.likeCount, tempFeedItem.commentCount,
                    tempFeedItem.pinned
                )
            }
            MessageFeedItem.TYPE_IMAGE -> {
                ImageFeedItem(
                    tempFeedItem.postId, tempFeedItem.message, tempFeedItem.created, tempFeedItem.attachments,
                    tempFeedItem.author, tempFeedItem.liked, tempFeedItem.likeCount, tempFeedItem.commentCount,
                    tempFeedItem.pinned
                )
            }
            else -> tempFeedItem
        }

        // Null when no authenticated user is returned.
        this.user = APIAuthService.getAuthenticatedUser(this.app)
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the attached view is not a FeedDetailLifecycle.View.
        this.view = callback as FeedDetailLifecycle.View
        // Subscribes again on every attach, which avoids duplicate listeners only because detach
        // clears the disposable.
        subscribeOnDataChanges()
    }

    override fun onViewDetached() {
        this.disposable.clear()
        this.view = null
    }

    /**
     * Reads and writes go straight to feedItem.commentCount, so a change here also changes the
     * item.
     */
    override var totalCommentCount: Int
        get() = feedItem.commentCount
        set(count) {
            this.feedItem.commentCount = count
        }

    /**
     * Counts only the comments loaded so far, which can be fewer than totalCommentCount.
     */
    override fun getCurrentCommentCount(): Int {
        return commentList.size
    }

    /**
     * Requests up to 10 comments, using the current time in seconds as the cursor.
     */
    override fun loadInitialComments() {
        disposable.add(
            feedRepository.listComments(
                feedItem.postId,
                TimeSource().currentTimeSeconds(),
                10,
                false
            )
                .toFlowable()
                .notBeforeMillis(1000L)
                .observeOnMain()
                .subscribe({ comments ->
                    if (totalCommentCount < comments.size) {
                        // Only raises the count: a stored 3 with 5 returned becomes 5, while a
                        // stored 8 with 5 returned stays 8.
                        totalCommentCount = comments.size
                    }
                    // Replaces any earlier list, so calling this again restarts paging from the
                    // newest page.
                    commentList = comments.toMutableList()
                    view?.showComments(comments)
                }, { error ->
                    view?.showError(error)
                })
        )
    }

    /**
     * Uses the last held comment's created value as the cursor. With no comments it falls back to
     * the current time and requests the same page as the initial load.
     */
    override fun loadOldComments() {
        view?.showRefreshing(true, false)
        disposable.add(
            feedRepository.listComments(
                feedItem.postId,
                commentList.lastOrNull()?.created?.toInt() ?: TimeSource().currentTimeSeconds(),
                10,
                false
            )
                .observeOnMain()
                .subscribe({ comments ->
                    view?.showRefreshing(false, false)
                    // Appends after the current last entry, so the new last comment becomes the
                    // next cursor.
                    commentList.addAll(comments)
                    view?.addComments(comments, false)
                }, { error ->
                    view?.showRefreshing(false, false)
                    view?.showError(error)
                })
        )
    }

    /**
     * Uses the first held comment's created value as the cursor, or 0 when the list is empty. The
     * final argument is true here and false in both other listComments calls.
     */
    private fun getLatestComments(): Single<List<FeedComment>> {
        return feedRepository.listComments(
            feedItem.postId,
            commentList.firstOrNull()?.created?.toInt() ?: 0,
            10,
            true
        )
    }

    /**
     * Runs only from the RxBus comment event.
     */
    private fun showLatestComments() {
        view?.showRefreshing(true, false)
        disposable.add(
            getLatestComments().observeOnMain().subscribe({ comments ->
                view?.showRefreshing(false, false)
                // Inserts the page at index 0, keeping the page's own order ahead of the existing
                // comments.
                commentList.addAll(0, comments)
                view?.addComments(comments, true)
            }, { error ->
                view?.showRefreshing(false, false)
                view?.showError(error)
            })
        )
    }

    /**
     * The fetch of newer comments starts only after the create succeeds. A failure in either step
     * goes to the same error handler.
     */
    override fun createComment(message: String) {
        view?.showRefreshing(true, false)
        disposable.add(
            feedRepository.createComment(feedItem.postId, message)
                .flatMap { getLatestComments() }
                .observeOnMain()
                .subscribe({ comments ->
                    view?.showRefreshing(false, false)
                    // Same front insertion as showLatestComments, using the same cursor.
                    commentList.addAll(0, comments)
                    view?.addComments(comments, true)
                }, { error ->
                    view?.showRefreshing(false, false)
                    view?.showError(error)
                })
        )
    }

    /**
     * getOrNull skips the request when the position is outside the list.
     */
    override fun deleteComment(position: Int) {
        view?.showRefreshing(true, false)
        commentList.getOrNull(position)?.let { comment ->
            disposable.add(
                feedRepository.deleteComment(comment.commentId)
                    .observeOnMain()
                    .subscribe({ result ->
                        view?.showRefreshing(false, false)
                        // Removes by the index captured when the call was made, then tells the
                        // view which row to drop.
                        commentList.removeAt(position)
                        view?.commentDeleted(position)
                    }, { error ->
                        view?.showRefreshing(false, false)
                        view?.showError(error)
                    })
            )
        }
    }

    /**
     * Both callbacks are empty, so the view gets no result or error from this call.
     */
    override fun likeFeed(postId: Int) {
        disposable.add(feedRepository.likeFeed(postId)
            .withDefaultThreading()
            .logErrors()
            .subscribe({

            }, {})
        )
    }

    /**
     * Mirrors likeFeed, with the same empty callbacks.
     */
    override fun unlikeFeed(postId: Int) {
        disposable.add(feedRepository.unlikeFeed(postId)
            .withDefaultThreading()
            .logErrors()
            .subscribe({

            }, {})
        )
    }

    /**
     * Does not change commentList. The view is only told through onPostDeleted.
     */
    override fun deletePost(item: MessageFeedItem) {
        view?.showRefreshing(true, false)
        disposable.add(
            feedRepository.deletePost(item)
                .observeOnMain()
                .subscribe({ result ->
                    view?.showRefreshing(false, false)
                    view?.onPostDeleted()
                }, { error ->
                    view?.showRefreshing(false, false)
                    view?.showError(error)
                })
        )
    }

    /**
     * Delivers bus events on the main thread, where the comment-loading code touches commentList
     * and the view.
     */
    private fun subscribeOnDataChanges() {
        disposable.add(
            RxBus.instance()
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    if (event is Events.FeedCommentEvent) {
                        // Other event types on the bus are ignored here.
                        showLatestComments()
                    }
                }
        )
    }
}
