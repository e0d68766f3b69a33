/*
 * AmenityResponse wraps the paid and free amenity lists that Gson produces, and either list may be
 * null. It carries them through a Parcel by reading paid and then free, in the order writeToParcel
 * writes them.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

data class AmenityResponse(
        @Expose val paid: List<Amenity>?,
        @Expose val free: List<Amenity>?) : Parcelable
{
    companion object CREATOR : Parcelable.Creator<AmenityResponse>
    {
        override fun createFromParcel(source: Parcel): AmenityResponse = AmenityResponse(source)
        override fun newArray(size: Int): Array<AmenityResponse?> = arrayOfNulls(size)
    }

    // createTypedArrayList gives null back for a list that was written as null, so null lists
    // survive the round trip.
    constructor(source: Parcel) : this(
            source.createTypedArrayList(Amenity.CREATOR),
            source.createTypedArrayList(Amenity.CREATOR)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest)
    {
        writeTypedList(paid)
        writeTypedList(free)
    }

    override fun describeContents() = 0
}
