/*
 * Holds one access entry of a plan, with fields Gson serializes through @Expose and a Parcelable
 * implementation generated by @Parcelize.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

@SuppressLint("ParcelCreator")
@Parcelize
data class AccessKotlin(
        @Expose val planId: String,
        @Expose val venueId: String,
        @Expose val locationId: String,
        @Expose val name: String,
        @Expose val wsType: String,
        @Expose val wsId: String,
        @Expose val credit: String,
        @Expose @SerializedName("unit") private val _unit: String?,
        @Expose val price: String,
        @Expose val memberDiscount: String?,
        @Expose val workspaceName: String?,
        @Expose val workspaceType: String?,
        @Expose val usage: List<UsageKotlin> = listOf()
) : Parcelable {
    /**
     * Recomputed on each read from the raw JSON "unit": "days" gives DAY and "hours" gives HOUR,
     * while null or any other string, even "Days", falls back to MONEY.
     */
    val unit: PlanKotlin.CreditUnit
        get() = when (_unit) {
            "days" -> PlanKotlin.CreditUnit.DAY
            "hours" -> PlanKotlin.CreditUnit.HOUR
            else -> PlanKotlin.CreditUnit.MONEY
        }

    /**
     * A null location returns the bare name; otherwise the location name is appended, so "Desk" at
     * "Main" gives "Desk @ Main".
     */
    fun getFullName(location: VenueLocation?) = if (location == null) name else "$name @ ${location.name}"
}
