/*
 * Loads the users who liked a post and passes the result to whichever view is attached. Post id
 * and like count come from intent extras, defaulting to -1 and 0 when the extras or the intent are
 * absent. `onViewAttached` stores the view and starts a load; `onViewDetached` clears the
 * subscriptions and nulls the view, so the null-safe calls skip any later callbacks.
 */
package prilatia.net.optixapp.feed.ui

import android.content.Intent
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.feed.FeedRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

class FeedLikeViewModel(intent: Intent?, private val feedRepository: FeedRepository) : FeedLikeLifeCycle.ViewModel {

    private var view: FeedLikeLifeCycle.View? = null

    private var disposable = CompositeDisposable()
    private val postId: Int = intent?.getIntExtra("post_id", -1) ?: -1
    override val numberOfLikes: Int = intent?.getIntExtra("number_of_likes", 0) ?: 0

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws `ClassCastException` if the callback is not a `FeedLikeLifeCycle.View`.
        this.view = callback as FeedLikeLifeCycle.View
        loadLikes()
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    fun loadLikes() {
        // Both the success and the error path hide this indicator before passing on their result.
        view?.showRefreshing(true, false)

        disposable.add(feedRepository.getLikes(postId)
                .withDefaultThreading()
                .subscribe({
                    view?.showRefreshing(false, false)
                    view?.showLikedUsers(it)
                }, {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }))
    }

}
