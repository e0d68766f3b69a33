/*
 * Row that holds only an avatar URL and uses FeedItem's no-argument constructor.
 */
package prilatia.net.optixapp.feed.model

class CreatePostFeedItem(val avatarUrl: String) : FeedItem()
