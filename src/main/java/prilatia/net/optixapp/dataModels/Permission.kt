/*
 * Carries a reference type and its allow flag through Gson and Android parcels. The parcel
 * constructor must read the string and then the int, the order writeToParcel writes them.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * Whether one kind of reference (e.g. "venues_members") may see a custom property; 1 allows.
 */
class Permission(
    @field:Expose val referenceType: String,
    @field:Expose val isAllowed: Int
): Parcelable {

    /**
     * A null reference type read from the parcel turns into an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(referenceType)
        parcel.writeInt(isAllowed)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Permission> {
        override fun createFromParcel(parcel: Parcel): Permission = Permission(parcel)

        override fun newArray(size: Int): Array<Permission?> = arrayOfNulls(size)
    }
}
