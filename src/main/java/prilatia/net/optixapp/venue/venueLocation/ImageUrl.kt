/*
 * Three image URLs (medium, large, original) that Gson reads by property name and that can be
 * written to a Parcel. The strings are read back in the order they are written, and a null string
 * read fails at the !! check.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

data class ImageUrl(
    @Expose val medium: String,
    @Expose val large: String,
    @Expose val original: String) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(medium)
        parcel.writeString(large)
        parcel.writeString(original)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageUrl> {
        override fun createFromParcel(parcel: Parcel): ImageUrl {
            return ImageUrl(parcel)
        }

        override fun newArray(size: Int): Array<ImageUrl?> {
            return arrayOfNulls(size)
        }
    }
}
