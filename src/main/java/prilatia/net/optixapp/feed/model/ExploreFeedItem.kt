/*
 * Explore item whose only own data is an optional image string.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ExploreFeedItem : ExtraFeedItem {
    /**
     * Gson reads and writes this field under the key "image"; it may be null.
     */
    @Expose
    @SerializedName("image")
    val image: String?

    constructor(created: Long, image: String?) : super(created) {
        this.image = image
    }
}
