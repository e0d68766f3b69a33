/*
 * Holds one subscriber as plain values that Gson serializes through @Expose and @Parcelize makes
 * Parcelable, with the start and end timestamps kept as Int.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class SubscriberKotlin(
        @Expose val opId: Int,
        @Expose val peopleId: Int,
        @Expose val startTimestamp: Int,
        @Expose val endTimestamp: Int,
        @Expose val userId: Int,
        @Expose val name: String,
        @Expose val surname: String,
        @Expose val email: String
) : Parcelable
