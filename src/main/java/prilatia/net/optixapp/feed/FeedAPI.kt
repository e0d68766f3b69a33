/*
 * Wraps the feed's REST endpoints behind FeedRemoteStorage, turning typed arguments into query or
 * form parameters and reshaping the server envelopes into plain results. Each public method reads
 * the current access token, calls the matching method on the private Retrofit interface Api, then
 * applies unwrap to the RetrofitResponse. Results are pulled out of small private wrapper classes
 * such as CommentsResponse. The create, delete and comment calls also pass through onNewThread;
 * the post and like reads and like toggles do not.
 */
package prilatia.net.optixapp.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Single

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.feed.model.EmptyFeedItem
import prilatia.net.optixapp.feed.model.FeedComment
import prilatia.net.optixapp.feed.model.FeedItem
import prilatia.net.optixapp.feed.model.LikedResponse
import prilatia.net.optixapp.feed.model.LikedUser
import prilatia.net.optixapp.feed.model.LikedUserResponse
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap

class FeedAPI(private val authManager: AuthManager, retrofit: Retrofit) : FeedRemoteStorage {
    override fun getFeed(postId: Int): Single<FeedItem> {
        // The scope string asks the server to embed author, locations, likes and comment count in
        // the returned post.
        return api.getFeed(getToken(), postId, "author,locations,likes,comment_count")
                .unwrap()
    }

    override fun getFeeds(locationId: Int,
                          lastItemTimestamp: Long?,
                          limit: Int): Single<List<FeedItem>> {
        val params = hashMapOf(
                "location_id" to locationId.toString(),
                "limit" to limit.toString(),
                "scope" to "author,locations,likes,comment_count")

        // A null timestamp leaves out created_lt and so requests the first page. Otherwise only
        // items created before that timestamp come back, so passing the last shown item's
        // timestamp pages backwards without overlap.
        if (lastItemTimestamp != null) {
            params["created_lt"] = lastItemTimestamp.toString()
        }

        // Items of type EmptyFeedItem are dropped after unwrapping, so the list can be shorter
        // than limit even when more pages exist.
        return api.getFeeds(getToken(), params)
                .unwrap()
                .map { feeds -> feeds.filterNot { it is EmptyFeedItem }.toList() }
    }

    override fun getLikes(venueId: Int, postId: Int): Single<List<LikedUser>> {
        val params = hashMapOf(
                "venue_id" to venueId.toString(),
                "post_id" to postId.toString())

        // The server wraps the users in a LikedUserResponse; only its likedUsers list is passed
        // on.
        return api.getLikes(getToken(), params)
                .unwrap()
                .map { it.likedUsers }
    }

    /**
     * Likes and unlikes send the post id as a form field and return the server's LikedResponse
     * unchanged.
     */
    override fun likeFeed(postId: Int): Single<LikedResponse> {
        val params = hashMapOf("post_id" to postId.toString())
        return api.likeFeed(getToken(), params).unwrap()
    }

    override fun unlikeFeed(postId: Int): Single<LikedResponse> {
        val params = hashMapOf("post_id" to postId.toString())
        return api.unlikeFeed(getToken(), params).unwrap()
    }

    override fun createPost(venueId: Int,
                            message: String,
                            locationIds: IntArray?,
                            photo: String?): Single<FeedItem> {
        val params = hashMapOf(
                "venue_id" to venueId.toString(),
                "message" to message
        )

        if (locationIds != null) {
            // Each id gets an indexed key so the form carries an array, e.g. [3, 7] becomes
            // location_id[0]=3 and location_id[1]=7. An empty array adds no keys.
            locationIds.forEachIndexed { i, item -> params["location_id[$i]"] = item.toString() }
        }

        // The image is sent only for a non-empty string, as the single entry images[0][data].
        if (!photo.isNullOrEmpty()) {
            params["images[0][data]"] = photo ?: ""
        }

        return api.createPost(getToken(), params)
                .unwrap()
                .onNewThread()
    }

    override fun deletePost(postId: Int): Single<Boolean> {
        // The server's deleted flag becomes the result, so a false value means the server did not
        // delete the post.
        return api.deletePost(getToken(), postId)
                .unwrap()
                .map { it.deleted }
                .onNewThread()
    }

    override fun listComments(postId: Int, timeStamp: Int, limit: Int, fetchLatest: Boolean): Single<List<FeedComment>> {
        // Newer comments than timeStamp when fetching the latest, older ones otherwise
        val timeFilter =
                if (fetchLatest) "created_gt" to timeStamp.toString()
                else "created_lt" to timeStamp.toString()

        // With fetchLatest true and timeStamp 1000 the map holds created_gt=1000, otherwise
        // created_lt=1000. The users scope asks for comment authors to be embedded.
        val params = hashMapOf(
                "post_id" to postId.toString(),
                "limit" to limit.toString(),
                timeFilter,
                "scope" to "users"
        )

        return api.listComments(getToken(), params)
                .unwrap()
                .map { it.comments }
                .onNewThread()
    }

    override fun createComment(postId: Int, message: String): Single<FeedComment> {
        // The new comment is taken from the comment field of the response wrapper.
        return api.createComment(getToken(), postId, message)
                .unwrap()
                .map { it.comment }
                .onNewThread()
    }

    override fun deleteComment(commentId: Int): Single<Boolean> {
        return api.deleteComment(getToken(), commentId)
                .unwrap()
                .map { it.deleted }
                .onNewThread()
    }

    /**
     * The token is read from AuthManager on every call rather than stored, so each request uses
     * whatever token is current at that moment.
     */
    private fun getToken(): String {
        return authManager.accessToken()
    }

    /**
     * Retrofit endpoint declarations: the token always travels in the access_token header, GET
     * calls put parameters in the query string and POST calls send them as form-encoded fields.
     */
    private interface Api {
        @GET("feed/post/{id}/") fun getFeed(@Header("access_token") token: String,
                                            @Path("id") id: Int,
                                            @Query("scope") scope: String):
                Single<RetrofitResponse<FeedItem>>
        @GET("feed/me/") fun getFeeds(@Header("access_token") token: String,
                                      @QueryMap params: HashMap<String, String>):
                Single<RetrofitResponse<List<FeedItem>>>
        @GET("feed/likes/") fun getLikes(@Header("access_token") token: String,
                                         @QueryMap params: HashMap<String, String>):
                Single<RetrofitResponse<LikedUserResponse>>
        @FormUrlEncoded @POST("feed/like/") fun likeFeed(@Header("access_token") token: String,
                                                         @FieldMap params: Map<String, String>):
                Single<RetrofitResponse<LikedResponse>>
        @FormUrlEncoded @POST("feed/unlike/") fun unlikeFeed(@Header("access_token") token: String,
                                                             @FieldMap params: Map<String, String>):
                Single<RetrofitResponse<LikedResponse>>
        @FormUrlEncoded @POST("feed/create/") fun createPost(@Header("access_token") token: String,
                                                             @FieldMap params: Map<String, String>):
                Single<RetrofitResponse<FeedItem>>
        @FormUrlEncoded @POST("feed/delete/") fun deletePost(@Header("access_token") token: String,
                                                             @Field("post_id") postId: Int):
                Single<RetrofitResponse<DeleteResponse>>
        @GET("feed/comments/") fun listComments(@Header("access_token") token: String,
                                                @QueryMap params: HashMap<String, String>):
                Single<RetrofitResponse<CommentsResponse>>
        @FormUrlEncoded @POST("feed/commentCreate") fun createComment(@Header("access_token") token: String,
                                                                      @Field("post_id") postId: Int,
                                                                      @Field("message") message: String):
                Single<RetrofitResponse<CreatedCommentResponse>>
        @FormUrlEncoded @POST("feed/commentDelete") fun deleteComment(@Header("access_token") token: String,
                                                                      @Field("comment_id") commentId: Int):
                Single<RetrofitResponse<DeleteCommentResponse>>
    }

    /**
     * Gson target for the delete-post reply; its deleted flag is the value deletePost emits.
     */
    private data class DeleteResponse(@Expose val deleted : Boolean)

    private data class CommentsResponse(@SerializedName("comments") @Expose val comments: List<FeedComment>)

    private data class CreatedCommentResponse(@SerializedName("comment") @Expose val comment: FeedComment)

    private data class DeleteCommentResponse(@Expose val deleted : Boolean)

    /**
     * Built from the injected Retrofit instance while the object is constructed, so every public
     * method can use it once construction is done.
     */
    private val api = retrofit.create(Api::class.java)
}
