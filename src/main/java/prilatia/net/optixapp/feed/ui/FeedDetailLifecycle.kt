/*
 * Declares the contract between the feed detail screen and its view model as a nested View and
 * ViewModel, each extending its shared Lifecycle counterpart. The view model loads, creates and
 * deletes comments, deletes and likes posts, and exposes the feed item, user and counts. The view
 * receives comment lists, errors, refresh state and deletion results.
 */
package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.utilities.Lifecycle

interface FeedDetailLifecycle {
    interface View : Lifecycle.View {
        fun addComments(comments: List<FeedComment>, loadLatest: Boolean)

        fun showComments(comments: List<FeedComment>)

        fun showError(e: Throwable)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        /**
         * Takes the same position index that deleteComment takes.
         */
        fun commentDeleted(position: Int)

        fun onPostDeleted()
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun loadInitialComments()

        fun loadOldComments()

        fun createComment(message: String)

        fun deleteComment(position: Int)

        fun deletePost(item: MessageFeedItem)

        fun likeFeed(postId : Int)

        fun unlikeFeed(postId: Int)

        var totalCommentCount: Int

        val feedItem: MessageFeedItem

        fun getCurrentCommentCount(): Int

        val user: User?

        val position: Int
    }
}
