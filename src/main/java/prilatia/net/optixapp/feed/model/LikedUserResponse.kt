package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Payload of feed/likes/: the users who liked the post.
 */
data class LikedUserResponse(
    @Expose
    @SerializedName("liked_users")
    val likedUsers: List<LikedUser>
)
