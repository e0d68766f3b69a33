/*
 * Chooses which FeedItem subclass Gson builds for each feed JSON object, based on the item's
 * "type" and its first attachment's "type". deserialize reads those keys, parseFeedItem accepts
 * only "post" items, and parseFeedPost maps the attachment type to a subclass whose fields the
 * Gson context parses. Failures return the shared empty item rather than throwing, so one bad item
 * does not fail the whole feed.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.lang.reflect.Type

import timber.log.Timber

internal class FeedItemDeserializer : JsonDeserializer<FeedItem> {

    /**
     * The same EmptyFeedItem instance is returned for every skipped item.
     */
    val empty = EmptyFeedItem()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FeedItem {
        // Any exception from reading the item's fields (a JSON null where an object, array or
        // string is expected) or from delegated parsing is logged and the item is replaced by the
        // empty item.
        return try {
            val jsonObj = json?.asJsonObject ?: return empty

            val attachments: JsonArray = jsonObj.get("attachments")?.asJsonArray ?: JsonArray()

            // Only the first attachment decides the subtype, and any later attachments are ignored
            // here.
            val firstAttachment: JsonObject? = if (attachments.size() > 0) {
                attachments.get(0).asJsonObject
            } else null

            // Missing keys become "". A missing feed type yields the empty item, while a missing
            // attachment type falls through to MessageFeedItem. For example, type "post" with an
            // attachment of type "image" gives ImageFeedItem, and type "post" with no attachments
            // gives MessageFeedItem.
            val feedType = jsonObj.get("type")?.asString ?: ""
            val postType = firstAttachment?.get("type")?.asString ?: ""

            parseFeedItem(json, context, feedType, postType)
        } catch (e: Exception) {
            Timber.e(e, "Corrupted feed item. Skipping.")
            empty
        }
    }

    private fun parseFeedItem(json: JsonElement, context: JsonDeserializationContext?,
                              feedType: String, postType: String): FeedItem = when (feedType) {
        FeedAttachment.TYPE_POST -> parseFeedPost(json, context, postType)
        else                     -> empty
    }

    private fun parseFeedPost(json: JsonElement, context: JsonDeserializationContext?, postType: String): FeedItem =
            when (postType) {
                // A null context yields the empty item in every branch.
                FeedAttachment.TYPE_ARTICLE -> context?.deserialize<FeedItem>(json, ArticleFeedItem::class.java) ?: empty
                FeedAttachment.TYPE_IMAGE   -> context?.deserialize<FeedItem>(json, ImageFeedItem::class.java) ?: empty
                FeedAttachment.TYPE_EVENT   -> context?.deserialize<FeedItem>(json, EventFeedItem::class.java) ?: empty
                FeedAttachment.TYPE_WEBSITE -> context?.deserialize<FeedItem>(json, WebsiteFeedItem::class.java) ?: empty
                else                        -> context?.deserialize<FeedItem>(json, MessageFeedItem::class.java) ?: empty
            }
}
