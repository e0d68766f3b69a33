/*
 * Article post in the feed, with the same data as any message item.
 */
package prilatia.net.optixapp.feed.model

/**
 * Passes every argument unchanged to MessageFeedItem and adds nothing, so it differs only by type.
 * Delegates can tell it apart with an is check, like the one WelcomeFeedItemDelegate makes for
 * welcome items.
 */
class ArticleFeedItem(postId: Int,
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
                                                     pinned)
