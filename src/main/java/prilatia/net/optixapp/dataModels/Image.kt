package prilatia.net.optixapp.dataModels

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import kotlinx.android.parcel.Parcelize
import java.lang.reflect.Type

/**
 * The URLs of one image in its sizes. Any of them may be null.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class Image(
        @Expose val thumb: String? = null,
        @Expose val medium: String? = null,
        @Expose val large: String? = null,
        @Expose val xlarge: String? = null,
        @Expose val circle: String? = null,
        @Expose val url: String? = null
) : Parcelable {

    fun hasMedium() = !medium.isNullOrEmpty()

    /**
     * The server sends an image either as an object of sizes or as one URL string; anything else
     * (false, an empty array) means no image and gives null.
     */
    class Deserializer : JsonDeserializer<Image> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Image? {
            if (json == null) return null
            if (json.isJsonPrimitive && json.asJsonPrimitive.isString) {
                val url = json.asString
                return Image(url, url, url, url, url, url)
            }
            if (!json.isJsonObject) return null
            val obj = json.asJsonObject
            fun string(key: String): String? =
                    obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            val large = string("large")
            return Image(thumb = string("thumb"),
                    medium = string("medium"),
                    large = large,
                    xlarge = string("xlarge"),
                    circle = string("circle"),
                    url = string("url") ?: large)
        }
    }
}
