/*
 * Holds one rule entry with key, label, message and value, exposed to Gson and made Parcelable.
 * Property rebuilds its rules list by passing Rule.CREATOR to createTypedArrayList. The companion
 * also keeps the strings ok and maxlength.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlin.jvm.JvmField

class Rule (
    @field:Expose val key: String,
    @field:Expose val label: String,
    @field:Expose val message: String,
    @field:Expose val value: String
): Parcelable {

    /**
     * Reads key, label, message and value in that order, which must match writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(label)
        parcel.writeString(message)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        const val RULE_OK_STRING = "ok"
        const val RULE_MAX_LENGTH = "maxlength"

        @JvmField
        val CREATOR: Parcelable.Creator<Rule> = object : Parcelable.Creator<Rule> {
            override fun createFromParcel(parcel: Parcel): Rule {
                return Rule(parcel)
            }

            override fun newArray(size: Int): Array<Rule?> {
                return arrayOfNulls(size)
            }
        }
    }
}
