/*
 * Gson deserializer that picks a concrete Group subtype from the object's "type" string and hands
 * the same JSON to the context to decode as that class. "bookings" is instead parsed by
 * BookingGroup.parseManually from an org.json copy. A null element, a null context, a null result
 * or an unrecognised type all yield the shared InvalidGroup instance.
 */
package prilatia.net.optixapp.homepage.data

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.json.JSONObject

import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.ArticlesGroup
import prilatia.net.optixapp.homepage.model.BookableGroup
import prilatia.net.optixapp.homepage.model.BookingGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.InvalidGroup
import prilatia.net.optixapp.homepage.model.ProfileGroup
import prilatia.net.optixapp.homepage.model.SectionGroup

class HomeGroupsDeserializer : JsonDeserializer<Group> {

    /**
     * One instance is returned for every rejected element, and HomepageApi later drops these by
     * type.
     */
    val invalid = InvalidGroup()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Group {
        val jsonObject = json?.asJsonObject ?: return invalid
        // A missing "type" key becomes "unknown", which matches no branch and so yields invalid.
        val type = jsonObject["type"]?.asString ?: "unknown"

        // The three profile layouts all decode into the same ProfileGroup class.
        return when(type) {
            "articles" -> context?.deserialize(json, ArticlesGroup::class.java) ?: invalid
            "actions" -> context?.deserialize(json, ActionsGroup::class.java) ?: invalid
            "profile-thumbnail" -> context?.deserialize(json, ProfileGroup::class.java) ?: invalid
            "profile-card" -> context?.deserialize(json, ProfileGroup::class.java) ?: invalid
            "profile-list" -> context?.deserialize(json, ProfileGroup::class.java) ?: invalid
            "section" -> context?.deserialize(json, SectionGroup::class.java) ?: invalid
            "bookable" -> context?.deserialize(json, BookableGroup::class.java) ?: invalid
            // Bookings are parsed by hand from an org.json copy of the object
            "bookings" -> BookingGroup.parseManually(JSONObject(jsonObject.toString()))
            else -> invalid
        }
    }
}
