/*
 * Models a system message on the timeline whose image and video fields read from the JSON keys
 * named in SerializedName, with the message defaulting to empty.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SystemMessageTimelineItem(
        title: String,
        timestamp: Int,
        @Expose val message: String = "",
        @Expose @SerializedName("imagePath") val imagePath: String?,
        @Expose @SerializedName("videoURL") val videoURL: String?,
        @Expose @SerializedName("videoURL_android") val videoURL_android: String?
) : TimelineItem(title, timestamp) {

    /**
     * True when either video URL is non-null, even if it is empty; imagePath plays no part.
     */
    val isVideo: Boolean
        get() {
            return videoURL != null || videoURL_android != null
        }
}
