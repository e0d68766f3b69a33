/*
 * Holds the feed's item list and the view type codes. Every mutator copies feedItems into a new
 * list, changes the copy and assigns it back, so the list is only ever replaced by an assignment
 * and never changed in place. An implementer's setter therefore sees each change.
 */
package prilatia.net.optixapp.feed.model

interface FeedAdapterModel {
    var feedItems: List<FeedItem>

    companion object {
        // View type codes; loading, footer, date and post-to-feed sit far above the content types
        // 1 to 10.
        const val ITEM_TYPE_LOADING = 999
        const val ITEM_TYPE_FOOTER = 997
        const val ITEM_TYPE_DATE = 996
        const val ITEM_TYPE_VENUE_INFO = 1
        const val ITEM_TYPE_EVENT = 2
        const val ITEM_TYPE_ARTICLE = 3
        const val ITEM_TYPE_WEBSITE = 4
        const val ITEM_TYPE_MESSAGE = 5
        const val ITEM_TYPE_WELCOME = 6
        const val ITEM_TYPE_PROFILE = 7
        const val ITEM_TYPE_EXPLORE = 8
        const val ITEM_TYPE_BOOKINGS = 9
        const val ITEM_TYPE_IMAGE = 10
        const val ITEM_TYPE_POST_TO_FEED = 1000
    }

    /**
     * Replaces the list with an empty one.
     */
    fun clearItems() {
        feedItems = mutableListOf()
    }

    fun setItems(newItems: List<FeedItem>) {
        val tempList = mutableListOf<FeedItem>()
        tempList.addAll(newItems)
        feedItems = tempList
    }

    fun addItem(newItem: FeedItem) {
        val tempList = mutableListOf<FeedItem>()
        tempList.addAll(feedItems)
        // Inserts after the first item, at index 1; the list must already hold at least one item,
        // otherwise removeAt and add throw IndexOutOfBoundsException.
        tempList.add(1, newItem)
        feedItems = tempList
    }

    fun addItems(newItems: List<FeedItem>) {
        val tempList = mutableListOf<FeedItem>()
        tempList.addAll(feedItems)
        tempList.addAll(newItems)
        feedItems = tempList
    }

    fun removeLastItem() {
        val tempList = mutableListOf<FeedItem>()
        tempList.addAll(feedItems)
        // Throws when the list is empty, because the index becomes -1.
        tempList.removeAt(feedItems.size - 1)
        feedItems = tempList
    }

    fun removeFirstItem() {
        val tempList = mutableListOf<FeedItem>()
        tempList.addAll(feedItems)
        tempList.removeAt(0)
        feedItems = tempList
    }

    /**
     * position must lie in 0 until feedItems.size, or removeAt throws.
     */
    fun removeItemAt(position: Int) {
        val tempList = mutableListOf<FeedItem>()
        tempList.addAll(feedItems)
        tempList.removeAt(position)
        feedItems = tempList
    }
}
