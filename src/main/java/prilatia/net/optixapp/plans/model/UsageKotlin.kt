/*
 * Models one usage record (amounts used and remaining, percentage used, member identity) that may
 * contain nested per-member records, and is Parcelable via Parcelize. The nested Deserializer
 * builds it from a Gson JSON object. It reads the snake_case primitive fields, then treats every
 * object-valued member as a further usage record and deserializes it through the Gson context into
 * memberUsage.
 */
package prilatia.net.optixapp.plans.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type
import kotlinx.android.parcel.Parcelize

/**
 * Base Usage Model
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class UsageKotlin(val used: Double?,
                       val remaining: Double?,
                       val percentageUsed: Double?,
                       val memberId: Int?,
                       val name: String?,
                       val surname: String?,
                       val memberUsage: List<UsageKotlin> = emptyList()) : Parcelable {


    /**
     * Deserializer
     */
    class Deserializer : JsonDeserializer<UsageKotlin> {

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): UsageKotlin {

            json?.asJsonObject?.let {

                // A missing key makes getAsJsonPrimitive return null, so each absent field becomes
                // a null property instead of failing.
                val used = it.getAsJsonPrimitive("used")?.asDouble
                val remaining = it.getAsJsonPrimitive("remaining")?.asDouble
                val percentageUsed = it.getAsJsonPrimitive("percentage_used")?.asDouble
                val memberId = it.getAsJsonPrimitive("member_id")?.asInt
                val name = it.getAsJsonPrimitive("name")?.asString
                val surname = it.getAsJsonPrimitive("surname")?.asString

                /* POOR MANS DESERIALIZATION */
                val memberUsageList = ArrayList<UsageKotlin>()

                // Each member whose value is a JSON object becomes a nested record in entry order,
                // whatever its key. Primitives and arrays are skipped, so
                // {"used":2,"a":{...},"b":[1]} yields one memberUsage entry.
                for (usageObject in it.entrySet()) {
                    if (usageObject.value is JsonObject) {
                        // The context dispatches on UsageKotlin, so if this deserializer is
                        // registered for that type, nested objects recurse through it.
                        val memberUsage = context?.deserialize<UsageKotlin?>(usageObject.value.asJsonObject, UsageKotlin::class.java)
                        memberUsage?.let { memberUsageList.add(memberUsage) }
                    }
                }

                return UsageKotlin(used, remaining, percentageUsed, memberId, name, surname, memberUsageList)
            }

            // Reached only when json is null; a non-object element already makes asJsonObject
            // throw.
            throw IllegalArgumentException("Invalid usage object")
        }
    }
}
