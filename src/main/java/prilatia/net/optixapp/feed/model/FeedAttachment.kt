/*
 * Holds one feed attachment as Gson reads it from JSON, taking only @Expose fields, and passes it
 * between Android components as a Parcelable. Description and date strings are stored raw, and the
 * getters turn them into a non-null string or a Calendar when asked. The Parcel constructor reads
 * values back in the order writeToParcel writes them, so the two must change together.
 */
package prilatia.net.optixapp.feed.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

import prilatia.net.optixapp.dataModels.Image

data class FeedAttachment(
    @Expose val type: String,
    @Expose val title: String? = "",
    @Expose @SerializedName("description")
    val _description: String? = "",
    @Expose val image: Image? = Image(),
    @Expose val url: String = "",
    @Expose @SerializedName("startDate")
    val _startDate: String? = "",
    @Expose @SerializedName("endDate")
    val _endDate: String? = "",
    @Expose val height: Int = 0,
    @Expose val width: Int = 0
) : Parcelable {

    /**
     * These type strings are matched against JSON "type" values by FeedItemDeserializer.
     */
    companion object {
        const val TYPE_POST = "post"
        const val TYPE_ARTICLE = "article"
        const val TYPE_IMAGE = "image"
        const val TYPE_EVENT = "event"
        const val TYPE_WEBSITE = "website"
        const val TYPE_EXPLORE = "explore"
        const val TYPE_PROFILE = "profile"
        const val TYPE_WELCOME = "learn-more"

        @JvmField
        val CREATOR = object : Parcelable.Creator<FeedAttachment> {
            override fun createFromParcel(parcel: Parcel) = FeedAttachment(parcel)
            override fun newArray(size: Int): Array<FeedAttachment?> = arrayOfNulls(size)
        }
    }


    /**
     * The !! on type and url throws if the parcel holds null there.
     */
    constructor(parcel: Parcel) : this(
        type = parcel.readString()!!,
        title = parcel.readString(),
        _description = parcel.readString(),
        image = parcel.readParcelable(Image::class.java.classLoader),
        url = parcel.readString()!!,
        _startDate = parcel.readString(),
        _endDate = parcel.readString(),
        height = parcel.readInt(),
        width = parcel.readInt()
    )

    /**
     * A null description from JSON becomes "".
     */
    fun getDescription(): String = _description ?: ""

    /**
     * Returns null when the start string is null, empty or fails to parse. Otherwise it returns a
     * Calendar in the default time zone set to the parsed instant.
     */
    fun getStartDate(): Calendar? {
        val calendar = Calendar.getInstance()
        if (_startDate.isNullOrEmpty()) return null

        return try {
            calendar.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .parse(_startDate)
            calendar
        } catch (pe: ParseException) {
            null
        }
    }

    /**
     * Follows the same rules as getStartDate, applied to the end string.
     */
    fun getEndDate(): Calendar? {
        val calendar = Calendar.getInstance()
        if (_endDate.isNullOrEmpty()) return null

        return try {
            calendar.time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .parse(_endDate)
            calendar
        } catch (pe: ParseException) {
            null
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(_description)
        // A null image is written as a default Image(), so an unparceled copy holds an Image in
        // place of null.
        dest.writeParcelable(image ?: Image(), flags)
        dest.writeString(url)
        dest.writeString(_startDate)
        dest.writeString(_endDate)
        dest.writeInt(height)
        dest.writeInt(width)
    }
}
