/*
 * A feed entry with a creation time and an optional image string read from the "image" key.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileFeedItem(created: Long,
    @Expose
    @SerializedName("image")
    val image: String?) : ExtraFeedItem(created)
