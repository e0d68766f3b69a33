package prilatia.net.optixapp.feed.model

import prilatia.net.optixapp.feed.FeedFragmentViewModel

/**
 * Placeholder row shown while the first page of the feed loads.
 */
class LoadingFeedItem : FeedItem() {

    companion object {
        fun generateLoadingItems(): List<FeedItem> =
                List(FeedFragmentViewModel.NUMBER_OF_LOADING_ITEMS) { LoadingFeedItem() }
    }
}
