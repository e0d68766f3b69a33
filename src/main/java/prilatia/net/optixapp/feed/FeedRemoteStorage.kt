package prilatia.net.optixapp.feed

import io.reactivex.Single

import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LikedResponse
import prilatia.net.optixapp.feed.model.LikedUser

/**
 * Interface for a class reading and writing posts, likes and comments on the server.
 */
interface FeedRemoteStorage {

    fun getFeed(postId: Int): Single<FeedItem>

    /**
     * A null lastItemTimestamp asks for the first page; otherwise posts older than it.
     */
    fun getFeeds(locationId: Int, lastItemTimestamp: Long?, limit: Int): Single<List<FeedItem>>

    fun getLikes(venueId: Int, postId: Int): Single<List<LikedUser>>

    fun likeFeed(postId: Int): Single<LikedResponse>

    fun unlikeFeed(postId: Int): Single<LikedResponse>

    fun createPost(venueId: Int, message: String, locationIds: IntArray?, photo: String?): Single<FeedItem>

    fun deletePost(postId: Int): Single<Boolean>

    fun listComments(postId: Int, timeStamp: Int, limit: Int, fetchLatest: Boolean): Single<List<FeedComment>>

    fun createComment(postId: Int, message: String): Single<FeedComment>

    fun deleteComment(commentId: Int): Single<Boolean>
}
