/*
 * Carries a property option's id and text through Gson and through Android parcels. The parcel
 * constructor reads the fields back in the order writeToParcel writes them: int, then string.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * One choice of a select or multiple custom property.
 */
class Option(
    @field:Expose val propertyOptionId: Int,
    @field:Expose val value: String
): Parcelable {

    /**
     * A null string read from the parcel becomes an empty value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(propertyOptionId)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Option> {
        override fun createFromParcel(parcel: Parcel): Option = Option(parcel)

        override fun newArray(size: Int): Array<Option?> = arrayOfNulls(size)
    }
}
