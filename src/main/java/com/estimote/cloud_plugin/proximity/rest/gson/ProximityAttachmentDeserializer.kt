/*
 * Turns one device record from the cloud response into a proximity attachment. The record's
 * identifier becomes the device id, and the attachment is taken from the tags array inside its
 * shadow object. A missing or JSON-null field stops the chain at that step, so a device without a
 * shadow, tags or a usable tag still yields an object whose hasAttachment returns false.
 */
package com.estimote.cloud_plugin.proximity.rest.gson

import com.estimote.cloud_plugin.proximity.model.EstimoteProximityAttachment
import com.estimote.internal_plugins_api.cloud.proximity.ProximityAttachment
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.lang.reflect.Type

internal class ProximityAttachmentDeserializer : JsonDeserializer<ProximityAttachment> {

    private val jsonParser: JsonParser = JsonParser()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ProximityAttachment = EstimoteProximityAttachment(
            deviceId = json?.getDeviceId(),
            json = json?.asJsonObject?.getShadow()?.getTags()?.getAttachment()
    )

    private fun JsonObject.getShadow(): JsonObject? = nullableElement("shadow")?.asJsonObject

    private fun JsonObject.getTags(): JsonArray? = nullableElement("tags")?.asJsonArray

    private fun JsonElement.getDeviceId(): String? = this.asJsonObject.nullableElement("identifier")?.asString

    /**
     * Treats an absent key and an explicit JSON null alike, so the chained ?. calls stop instead
     * of failing on a JsonNull.
     */
    private fun JsonObject.nullableElement(elementName: String): JsonElement? = get(elementName)?.takeIf { !it.isJsonNull }

    // Returns the "attachment" object of the first tag that parses as JSON and holds one; unusable tags are skipped
    private fun JsonArray.getAttachment(): JsonObject? =
            this.asSequence().mapNotNull {
                try {
                    // Each tag entry is itself JSON text, so it is read as a string and parsed a
                    // second time.
                    val parsedTag = jsonParser.parse(it.asString).asJsonObject
                    if (parsedTag.has("attachment")) parsedTag.getAsJsonObject("attachment") else null
                } catch (e: Exception) {
                    null
                }
            }.firstOrNull()
}
