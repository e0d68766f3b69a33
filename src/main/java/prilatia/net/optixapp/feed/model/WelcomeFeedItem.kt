/*
 * A feed entry with a creation time, an article ID and an optional image string, each read from
 * its own JSON key.
 */
package prilatia.net.optixapp.feed.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WelcomeFeedItem(
    created: Long,
    @Expose
    @SerializedName("zendesk_article_android")
    val zendeskArticleID: Long,
    @Expose
    @SerializedName("image_android")
    val image: String?
) : ExtraFeedItem(created)
