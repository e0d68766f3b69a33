package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

/**
 * A value the member has stored for a custom property; a choice also names its option.
 */
class Value(
    @field:Expose val propertyOptionId: Int,
    @field:Expose val value: String
): Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(propertyOptionId)
        parcel.writeString(value)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Value> {
        override fun createFromParcel(parcel: Parcel): Value = Value(parcel)

        override fun newArray(size: Int): Array<Value?> = arrayOfNulls(size)
    }
}
