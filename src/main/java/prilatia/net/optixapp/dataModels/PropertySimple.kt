/*
 * Holds a plain label, description and value, exposed to Gson and made Parcelable.
 * createOptionItem turns it into an OptionItem made from the label, the value and -1. The class is
 * open, so subclasses inherit this three-string parcel layout.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import prilatia.net.optixapp.adapters.OptionItem

open class PropertySimple(
    @field:Expose val label: String,
    @field:Expose val description: String,
    @field:Expose val value: String
): Parcelable {

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    fun createOptionItem(): OptionItem{
        return OptionItem(label, value, -1)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(description)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, Kotlin emits it as the static CREATOR field that
     * Android's Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<PropertySimple> {
        override fun createFromParcel(parcel: Parcel): PropertySimple {
            return PropertySimple(parcel)
        }

        override fun newArray(size: Int): Array<PropertySimple?> {
            return arrayOfNulls(size)
        }
    }
}
