/*
 * Carries a validation key and its value through Gson and Android parcels. The parcel constructor
 * reads the key and then the value, matching writeToParcel.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * A validation setting of a custom property, e.g. key "required" with value "true".
 */
class Validation(
    @field:Expose val key: String,
    @field:Expose val value: String
): Parcelable {

    /**
     * Either string read back as null is replaced with an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Validation> {
        override fun createFromParcel(parcel: Parcel): Validation = Validation(parcel)

        override fun newArray(size: Int): Array<Validation?> = arrayOfNulls(size)
    }
}
