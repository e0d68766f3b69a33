/*
 * A feed post read from JSON through Gson, holding the message, author, attachments, like and
 * comment counters and a pin flag, with the JSON keys mapped to these fields. Two bitmaps for the
 * post image and the author avatar are kept beside the data and only change through their setters.
 * Title, description, image URL and link all come from the first attachment alone, so when the
 * list is empty each getter falls back to placeholder text or an empty string.
 */
package prilatia.net.optixapp.feed.model

import android.content.Context
import android.graphics.Bitmap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import prilatia.net.optixapp.utilities.AppUtil

open class MessageFeedItem(
    @Expose
    @SerializedName("post_id")
    val postId: Int,
    @Expose
    val message: String,
    created: Long,
    @Expose
    val attachments: List<FeedAttachment>,
    @Expose
    val author: Person,
    @Expose
    var liked: Int,
    @Expose
    @SerializedName("like_count")
    var likeCount: Int,
    @Expose
    @SerializedName("comment_count")
    var commentCount: Int,
    @Expose
    @SerializedName("pinned")
    var pinned: Int
) : FeedItem(created) {

    /**
     * Both bitmaps start as null and hold whatever the setters last stored.
     */
    private var imageBitmap: Bitmap? = null
    private var avatarBitmap: Bitmap? = null

    companion object {
        const val TYPE_MESSAGE = 0
        const val TYPE_WEBSITE = 1
        const val TYPE_ARTICLE = 2
        const val TYPE_EVENT = 3
        const val TYPE_IMAGE = 4

        /**
         * Values for the liked field.
         */
        const val UNLIKED = 0
        const val LIKED = 1
    }


    fun getImageBitmap(): Bitmap? {
        return imageBitmap
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        imageBitmap = bitmap
    }

    fun getAvatarBitmap(): Bitmap? {
        return avatarBitmap
    }

    fun setAvatarBitmap(bitmap: Bitmap?) {
        avatarBitmap = bitmap
    }

    /**
     * Only a value of exactly 1 counts as pinned, so 0 and any other number do not.
     */
    val isPinned: Boolean get() = pinned == 1

    /**
     * Builds the relative time from the created timestamp through AppUtil, then adds " • Pinned"
     * for pinned posts.
     */
    fun getTimeReadable(context: Context): String {
        var time = AppUtil.getTimeDifference(context, created)
        if (isPinned) {
            time += " • Pinned"
        }
        return time
    }

    fun getTitle(): String {
        val attachment = attachments.getOrNull(0)
        return attachment?.title ?: "Empty title"
    }

    fun getDescription(): String {
        val attachment = attachments.getOrNull(0)
        // An empty attachment list or a null description gives the same "Empty title" text that
        // getTitle uses.
        return attachment?.getDescription() ?: "Empty title"
    }

    fun getImageUrl(): String {
        val attachment = attachments.getOrNull(0)
        return attachment?.image?.url ?: ""
    }

    fun getUrl(): String {
        val attachment = attachments.getOrNull(0)
        return attachment?.url ?: ""
    }

    /**
     * Uses the author's circle image URL, or an empty string when it is null.
     */
    fun getAvatarUrl(): String = author.images.circle ?: ""
}
