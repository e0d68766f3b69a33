/*
 * A MessageFeedItem that passes every constructor argument unchanged to its parent. It adds three
 * read-only values, each recomputed from the inherited attachments on every read rather than
 * stored.
 */
package prilatia.net.optixapp.feed.model

/**
 * Photo post. The photo, its width and its height come from the first attachment; without one
 * they are "" and 0.
 */
class ImageFeedItem(postId: Int,
                    message: String,
                    created: Long,
                    attachments: List<FeedAttachment>,
                    author: Person,
                    liked: Int,
                    likeCount: Int,
                    commentCount: Int,
                    pinned: Int) : MessageFeedItem(postId,
                                                   message,
                                                   created,
                                                   attachments,
                                                   author,
                                                   liked,
                                                   likeCount,
                                                   commentCount,
                                                   pinned) {

    val attachedImage: String get() = getImageUrl()

    /**
     * getOrNull(0) gives null for an empty list instead of throwing, and the elvis turns that into
     * 0; a first attachment of width 640 gives 640.
     */
    val width: Int get() = attachments.getOrNull(0)?.width ?: 0

    /**
     * Same fallback as width: no first attachment means 0.
     */
    val height: Int get() = attachments.getOrNull(0)?.height ?: 0
}
