/*
 * Amenity holds one amenity entry that Gson fills from the @Expose fields and that travels between
 * Android components as a Parcelable. The parcel constructor reads the id and then two strings, in
 * the same order writeToParcel writes them. amenityIcon checks the id against the companion's type
 * constants to choose a drawable resource.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import prilatia.net.optixapp.R

data class Amenity(
        @Expose @SerializedName("amenity_id") val amenityId: Int,
        @Expose @SerializedName("amenity") val amenityName: String,
        @Expose val description: String) : Parcelable
{
    companion object
    {
        const val AMENITY_TYPE_CUSTOM = 0
        const val AMENITY_TYPE_CATERING = 1
        const val AMENITY_TYPE_DRINK = 2
        const val AMENITY_TYPE_RESTAURANT = 3
        const val AMENITY_TYPE_KITCHEN = 4
        const val AMENITY_TYPE_24HOUR = 5
        const val AMENITY_TYPE_PHONE_BOOTH = 6
        const val AMENITY_TYPE_WIFI = 7
        const val AMENITY_TYPE_MAIL = 8
        const val AMENITY_TYPE_WHEELCHAIR = 9
        const val AMENITY_TYPE_LOCKERS = 10
        const val AMENITY_TYPE_MEETING_ROOM = 11
        const val AMENITY_TYPE_PET = 12

        // AmenityResponse passes this creator to createTypedArrayList to rebuild its lists of
        // amenities.
        val CREATOR: Parcelable.Creator<Amenity> = object : Parcelable.Creator<Amenity> {
            override fun createFromParcel(source: Parcel): Amenity = Amenity(source)
            override fun newArray(size: Int): Array<Amenity?> = arrayOfNulls(size)
        }
    }

    // If the parcel holds a null string, the !! here throws instead of building an Amenity.
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readString()!!
    )

    // The icon depends only on amenityId. For example, id 5 (24HOUR) reuses the catering icon of
    // id 1. AMENITY_TYPE_CUSTOM (0), and any id outside 1 to 12, falls to the else branch.
    val amenityIcon: Int
            get() = when (amenityId)
            {
                AMENITY_TYPE_CATERING, AMENITY_TYPE_24HOUR -> R.drawable.ic_amenity_catering
                AMENITY_TYPE_DRINK -> R.drawable.ic_amenity_coffee
                AMENITY_TYPE_RESTAURANT -> R.drawable.ic_amenity_restaurant
                AMENITY_TYPE_KITCHEN -> R.drawable.ic_amenity_kitchen
                AMENITY_TYPE_PHONE_BOOTH -> R.drawable.ic_amenity_phone
                AMENITY_TYPE_WIFI -> R.drawable.ic_amenity_wifi
                AMENITY_TYPE_MAIL -> R.drawable.ic_amenity_mail
                AMENITY_TYPE_WHEELCHAIR -> R.drawable.ic_amenity_accessible
                AMENITY_TYPE_LOCKERS -> R.drawable.ic_amenity_locker
                AMENITY_TYPE_MEETING_ROOM -> R.drawable.ic_amenity_meeting
                AMENITY_TYPE_PET -> R.drawable.ic_amenity_pets
                else -> R.drawable.ic_issue_other_hazard
            }


    // The write order (int, then name, then description) must stay in step with the parcel
    // constructor, or the fields are read back shifted.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest)
    {
        writeInt(amenityId)
        writeString(amenityName)
        writeString(description)
    }

    override fun describeContents() = 0
}
