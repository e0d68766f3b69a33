/*
 * Contract between the likes screen and its view model: the view model exposes the like count, and
 * the view receives loading state, liked users or an error.
 */
package prilatia.net.optixapp.feed.ui

import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.utilities.Lifecycle

interface FeedLikeLifeCycle {

    interface ViewModel : Lifecycle.ViewModel {
        val numberOfLikes: Int
    }

    interface View : Lifecycle.View {
        fun showError(e: Throwable)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        fun showLikedUsers(likedUsers: MutableList<LikedUser>)
    }

}
