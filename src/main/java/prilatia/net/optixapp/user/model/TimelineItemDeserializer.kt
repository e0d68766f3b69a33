/*
 * Gson deserializer that picks the concrete timeline item class from the JSON "type" field and
 * lets the context parse the same element as that class. A null input, a null context, a null
 * result or any exception thrown while parsing yields a per-call EmptyTimelineKotlin, so one bad
 * entry comes back as an empty item and is not thrown.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import timber.log.Timber

class TimelineItemDeserializer : JsonDeserializer<TimelineItem> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): TimelineItem {

        // The single fallback returned by every failure path in this call.
        val emptyObject = EmptyTimelineKotlin()
        val jsonObject = json?.asJsonObject
        jsonObject?.let {

            try {
                // A missing "type" key gives null, which falls through to the else branch; for
                // example {"type":"invoice"} selects InvoiceTimelineItem.
                val type = json?.let {it.asJsonObject.get("type")?.asString}
                return when (type) {
                    "systemMessage" -> context?.deserialize(json, SystemMessageTimelineItem::class.java) ?: emptyObject
                    "checkin" -> context?.deserialize(json, CheckinTimelineItem::class.java) ?: emptyObject
                    "booking" -> context?.deserialize(json, BookingTimelineItem::class.java) ?: emptyObject
                    "invoice" -> context?.deserialize(json, InvoiceTimelineItem::class.java) ?: emptyObject
                    "issue" -> context?.deserialize(json, ReportedIssueTimelineItem::class.java) ?: emptyObject
                    // Missing or unknown types are read as a basic item
                    else -> context?.deserialize(json, BasicTimelineKotlin::class.java) ?: emptyObject
                }
            } catch (exception: Exception) {
                // The exception is logged and swallowed, and the caller gets the empty item.
                Timber.e(exception, "Corrupted timeline item. Skipping.")
                return emptyObject
            }
        }
        // Reached only when json is null, because asJsonObject throws on any other non-object
        // input.
        return emptyObject
    }
}
