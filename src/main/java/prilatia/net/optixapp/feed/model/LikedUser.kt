package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A member who liked a post, as listed by feed/likes/.
 */
class LikedUser(
    @Expose
    @SerializedName("user_id")
    val userId: Int,
    @Expose
    @SerializedName("member_id")
    val memberId: Int,
    @Expose
    val name: String?,
    @Expose
    val surname: String?,
    @Expose
    val company: String?,
    @Expose
    @SerializedName("large_image")
    val largeImage: String?
) {

    /**
     * The company, or an empty string without one.
     */
    fun getDisplaySubtitle(): String = company ?: ""
}
