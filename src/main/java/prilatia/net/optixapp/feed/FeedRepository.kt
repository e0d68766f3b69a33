package prilatia.net.optixapp.feed

import io.reactivex.Flowable
import io.reactivex.Single

import retrofit2.Retrofit

import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LikedResponse
import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

/**
 * Posts, likes and comments of the venue's feed. Pages come from the server and are kept in
 * memory, so a failed request can still be answered with the page fetched before.
 */
class FeedRepository(
        retrofit: Retrofit,
        authManager: AuthManager,
        private val venueManager: VenueManager,
        private val feedCache: FeedLocalStorage
) {
    companion object {
        const val PAGE_SIZE = 10
    }

    private val feedApi: FeedRemoteStorage = FeedAPI(authManager, retrofit)

    /**
     * One page of posts for the location, older than lastItemTimestamp when it is given. When the
     * server fails, the stored page is emitted instead, and the error only when none is stored.
     */
    fun getFeeds(locationId: Int, lastItemTimestamp: Long?): Flowable<List<FeedItem>> =
            feedApi.getFeeds(locationId, lastItemTimestamp, PAGE_SIZE)
                    .doOnSuccess { feedCache.putFeeds(locationId, lastItemTimestamp, PAGE_SIZE, it) }
                    .toFlowable()
                    .onErrorResumeNext { e: Throwable ->
                        feedCache.getFeeds(locationId, lastItemTimestamp, PAGE_SIZE)
                                .toFlowable()
                                .switchIfEmpty(Flowable.error(e))
                    }

    fun getFeed(postId: Int): Single<FeedItem> = feedApi.getFeed(postId).withDefaultThreading()

    fun saveCachedFeeds(locationId: Int, feeds: List<FeedItem>): Single<List<FeedItem>> =
            Single.fromCallable {
                feedCache.putCachedFeeds(locationId, feeds)
                feeds
            }

    fun likeFeed(postId: Int): Single<LikedResponse> = feedApi.likeFeed(postId)

    fun unlikeFeed(postId: Int): Single<LikedResponse> = feedApi.unlikeFeed(postId)

    fun getLikes(postId: Int): Single<MutableList<LikedUser>> =
            feedApi.getLikes(venueManager.venueId, postId).map { it.toMutableList() }

    fun createPost(message: String, locationIds: IntArray?, photo: String?): Single<FeedItem> =
            feedApi.createPost(venueManager.venueId, message, locationIds, photo)

    fun deletePost(item: MessageFeedItem): Single<Boolean> = feedApi.deletePost(item.postId)

    fun listComments(postId: Int, timeStamp: Int, limit: Int, fetchLatest: Boolean): Single<List<FeedComment>> =
            feedApi.listComments(postId, timeStamp, limit, fetchLatest)

    fun createComment(postId: Int, message: String): Single<FeedComment> = feedApi.createComment(postId, message)

    fun deleteComment(commentId: Int): Single<Boolean> = feedApi.deleteComment(commentId)
}
