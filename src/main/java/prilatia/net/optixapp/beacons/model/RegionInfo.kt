/*
 * Holds the four identifying strings of a beacon region, carries them across Android Parcels, and
 * builds them from Estimote or AltBeacon region objects. writeToParcel writes the fields in a
 * fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. The @Expose marks let Gson include each field when serializing.
 */
package prilatia.net.optixapp.beacons.model

import android.os.Parcel
import android.os.Parcelable
import com.estimote.coresdk.observation.region.beacon.BeaconRegion
import com.google.gson.annotations.Expose
import org.altbeacon.beacon.Region

/**
 * Beacon ranging region info. This is usually called monitoring region.
 */
class RegionInfo(
        @Expose val identifier: String,
        @Expose val proximityUUID: String,
        @Expose val major: String,
        @Expose val minor: String) : Parcelable {


    /**
     * Reads in exactly the order writeToParcel writes. Any null string read here throws through
     * the !! assertion.
     */
    protected constructor(`in`: Parcel) : this(
            identifier = `in`.readString()!!,
            proximityUUID = `in`.readString()!!,
            major = `in`.readString()!!,
            minor = `in`.readString()!!)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // Keep this order in step with the Parcel constructor, or fields come back swapped.
            writeString(identifier)
            writeString(proximityUUID)
            writeString(major)
            writeString(minor)
        }
    }

    override fun toString(): String {
        return "RegionInfo{identifier='$identifier', proximityUUID='$proximityUUID', major='$major', minor='$minor'}"
    }

    companion object {

        @Suppress("unused")
        @JvmField
        val CREATOR = object : Parcelable.Creator<RegionInfo> {
            override fun createFromParcel(parcel: Parcel) = RegionInfo(parcel)

            override fun newArray(size: Int): Array<RegionInfo?> = arrayOfNulls(size)
        }

        /**
         * Creates RegionInfo from Estimote BeaconRegion
         * @param region Beacon region to create regionInfo from.
         * @return Created RegionInfo instance
         */
        fun fromEstimoteRegion(region: BeaconRegion): RegionInfo {
            // Major and minor pass through toInt() before becoming text, so they are stored as
            // decimal strings.
            return RegionInfo(
                    region.identifier,
                    region.proximityUUID.toString(),
                    region.major.toInt().toString(),
                    region.minor.toInt().toString())
        }

        /**
         * Creates RegionInfo from AltBeacon Region
         * @param region Beacon region to create regionInfo from.
         * @return Created RegionInfo instance
         */
        fun fromAltBeaconRegion(region: Region): RegionInfo {
            // Each missing AltBeacon identifier becomes an empty string. For example, a region
            // built with only a UUID and null id2 and id3 gives empty major and minor.
            return RegionInfo(
                    region.uniqueId ?: "",
                    region.id1?.toString() ?: "",
                    region.id2?.toString() ?: "",
                    region.id3?.toString() ?: "")
        }

    }
}
