/*
 * A message post whose header title comes from the host of its first attachment's link.
 */
package prilatia.net.optixapp.feed.model

import android.net.Uri
import android.text.TextUtils

class WebsiteFeedItem(
    postId: Int,
    message: String,
    created: Long,
    attachments: List<FeedAttachment>,
    author: Person,
    liked: Int,
    likeCount: Int,
    commentCount: Int,
    pinned: Int
) : MessageFeedItem(postId, message, created, attachments, author, liked, likeCount, commentCount, pinned) {

    // Uses the link's host without a leading "www." as the title
    fun getWebsiteTitle(fallbackTitle: String): String {
        // The fallback title is kept when the link is empty or parses with no authority.
        var websiteTitle = fallbackTitle
        if (!TextUtils.isEmpty(getUrl())) {
            val uri = Uri.parse(getUrl())
            val nwTitle = uri.authority
            if (nwTitle != null) {
                websiteTitle = nwTitle.replaceFirst("www.", "").uppercase()
            }
        }
        return websiteTitle
    }
}
