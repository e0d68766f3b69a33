/*
 * A Gson-mapped comment on a post that @Parcelize makes Parcelable, generating the parcel code.
 * The lint suppression silences the warning about a missing CREATOR.
 */
package prilatia.net.optixapp.feed.model

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import prilatia.net.optixapp.utilities.AppUtil

@SuppressLint("ParcelCreator")
@Parcelize
data class FeedComment(
        @Expose
        @SerializedName("comment_id")
        val commentId: Int,

        @Expose
        @SerializedName("post_id")
        val postId: Int,

        @Expose
        @SerializedName("user_id")
        val userId: Int,

        @Expose
        val message: String,

        @Expose
        val created: Long,

        @Expose
        val user: Person?
) : Parcelable {

    /**
     * Formats the created value through AppUtil.getTimeDifference.
     */
    fun getTimeReadable(context: Context): String {
        return AppUtil.getTimeDifference(context, created)
    }

    /**
     * Returns null when user, images or circle is null.
     */
    fun avatarImageUrl(): String? {
        return user?.images?.circle
    }
}
