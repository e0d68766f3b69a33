/*
 * Reads one booking entry from JSON: type defaults to empty text, and the nested booking object is
 * passed to BookingInfo.
 */
package prilatia.net.optixapp.homepage.model

import org.json.JSONObject

import prilatia.net.optixapp.dataModels.BookingInfo

class BookingItem(
        jsonObject: JSONObject): GroupItem() {

                val type: String = jsonObject.optString("type", "")
                val booking = BookingInfo(jsonObject.optJSONObject("booking"))
}
