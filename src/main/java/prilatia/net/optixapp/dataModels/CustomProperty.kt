/*
 * CustomProperty is a Gson-filled group of custom properties, with a label, an order value and a
 * list of Property items, that can be passed as a Parcelable and shown as a list header. The
 * parcel constructor reads the fields in the order writeToParcel writes them, ending with the
 * typed Property list.
 */
package prilatia.net.optixapp.dataModels

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import prilatia.net.optixapp.adapters.HeaderItem

data class CustomProperty(
        @Expose val propertyGroupId: Int,
        @Expose val referenceType: String,
        @Expose val label: String,
        @Expose val order: Int,
        @Expose val properties: List<Property>
) : Parcelable
{
    companion object
    {
        // @JvmField exposes CREATOR as a static field, which is how Android's Parcelable machinery
        // finds it.
        @JvmField
        val CREATOR: Parcelable.Creator<CustomProperty> = object : Parcelable.Creator<CustomProperty>
        {
            override fun createFromParcel(parcel: Parcel): CustomProperty = CustomProperty(parcel)

            override fun newArray(size: Int): Array<CustomProperty?> = arrayOfNulls(size)
        }

        const val REFERENCE_TYPE_MEMBER = "venues_members"
    }

    // A null string or a null property list in the parcel makes the !! calls throw.
    constructor(parcel: Parcel) : this(parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.createTypedArrayList(Property.CREATOR)!!)

    // The header shows only the group label, and none of its properties.
    fun createHeaderItem(): HeaderItem
    {
        return HeaderItem(label)
    }

    override fun describeContents(): Int
    {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        parcel.writeInt(propertyGroupId)
        parcel.writeString(referenceType)
        parcel.writeString(label)
        parcel.writeInt(order)

        parcel.writeTypedList(properties)
    }
}
