/*
 * A gallery image entry that Gson reads by the serialized names, with its size URLs nested in an
 * ImageUrl. It can also pass through a Parcel: the Parcel constructor reads two ints and then the
 * ImageUrl, in the same order writeToParcel writes them. Changing one order without the other
 * would scramble the fields.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Gallery(
    @Expose @SerializedName("image_id") val imageId: Int,
    @Expose @SerializedName("location_id") val location_id: Int,
    @Expose @SerializedName("URL") val imageUrl: ImageUrl) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readParcelable<ImageUrl>(ImageUrl::class.java.classLoader)!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageId)
        parcel.writeInt(location_id)
        parcel.writeParcelable(imageUrl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Gallery> {
        override fun createFromParcel(parcel: Parcel): Gallery {
            return Gallery(parcel)
        }

        override fun newArray(size: Int): Array<Gallery?> {
            return arrayOfNulls(size)
        }
    }
}
