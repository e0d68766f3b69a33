/*
 * Parcelable check-in state for a location, with an optional message; Gson maps "has_checkin" to
 * checkedIn, and message carries no @Expose.
 */
package prilatia.net.optixapp.user.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * This object represents a CheckIn model
 */
data class CheckIn(@Expose val locationId: Int,
                   @SerializedName("has_checkin") @Expose val checkedIn: Boolean,
                   val message: String? = null) : Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; changing one order without the
     * other corrupts the values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readByte() != 0.toByte(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(locationId)
        // The Boolean is stored as a byte, 1 or 0, and read back as true for any nonzero byte.
        parcel.writeByte(if (checkedIn) 1 else 0)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckIn> {
        override fun createFromParcel(parcel: Parcel): CheckIn {
            return CheckIn(parcel)
        }

        override fun newArray(size: Int): Array<CheckIn?> {
            return arrayOfNulls(size)
        }
    }

}
