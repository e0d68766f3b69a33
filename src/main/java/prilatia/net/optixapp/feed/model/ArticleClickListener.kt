/*
 * Callback for taps on article items in the feed.
 */
package prilatia.net.optixapp.feed.model

interface ArticleClickListener : FeedActionListener {
    fun onArticleClicked(articleItem: ArticleFeedItem)
}
