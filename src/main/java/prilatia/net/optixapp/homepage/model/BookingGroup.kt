/*
 * Builds a BookingGroup by hand from an org.json object instead of through Gson annotations, since
 * items carries no @Expose. parseManually reads the header strings, turning missing keys into
 * empty text. It reads pinned with a false default and wraps each element of the items array in a
 * BookingItem. Each item object is passed whole to BookingItem, which reads its own fields.
 */
package prilatia.net.optixapp.homepage.model

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BookingGroup(
        type: String,
        title: String?,
        description: String?,
        linkTarget: String?,
        linkText: String?,
        pinned: Boolean?,
        val items: List<BookingItem>): Group(type, title, description, linkTarget, linkText, pinned) {

        companion object {
                // A JSON null comes back from optString as the text "null"; treat it as empty.
                @Throws(JSONException::class)
                fun parseManually(jsonObject: JSONObject): BookingGroup {
                        // type gets no check against the text "null", unlike the four header
                        // strings below, so such a value passes through as that text.
                        val type: String = jsonObject.optString("type", "")
                        // Each header string is read twice, once to test and once as the value. A
                        // missing key gives the empty default in both reads. Example: {"title":
                        // "Desks"} gives "Desks", and a missing title gives "".
                        val title = if (jsonObject.optString("title", "") == "null") {
                                ""
                        } else {
                                jsonObject.optString("title", "")
                        }
                        val description = if (jsonObject.optString("description", "") == "null") {
                                ""
                        } else {
                                jsonObject.optString("description", "")
                        }
                        val linkTarget = if (jsonObject.optString("link_target", "") == "null") {
                                ""
                        } else {
                                jsonObject.optString("link_target", "")
                        }
                        val linkText = if (jsonObject.optString("link_text", "") == "null") {
                                ""
                        } else {
                                jsonObject.optString("link_text", "")
                        }
                        // A missing pinned key gives false, so pinned is never null here even
                        // though Group's type allows null.
                        val pinned = jsonObject.optBoolean("pinned", false)
                        val items = mutableListOf<BookingItem>()
                        // A missing items key falls back to an empty array, giving a group with no
                        // items instead of an exception.
                        val itemsJsonArray = jsonObject.optJSONArray("items") ?: JSONArray()
                        for (i in 0 until itemsJsonArray.length()) {
                                // getJSONObject throws JSONException when an element is not an
                                // object, which aborts the whole parse as the @Throws annotation
                                // declares.
                                val itemJSONObject: JSONObject = itemsJsonArray.getJSONObject(i)
                                items.add(BookingItem(itemJSONObject))
                        }
                        return BookingGroup(
                                type = type,
                                title = title,
                                description = description,
                                linkTarget = linkTarget,
                                linkText = linkText,
                                pinned = pinned,
                                items = items
                        )
                }
        }
}
