/*
 * Base for items that can hold a Bitmap, which starts as null.
 */
package prilatia.net.optixapp.feed.model

import android.graphics.Bitmap

open class ExtraFeedItem : FeedItem {
    var imageBitmap: Bitmap? = null

    constructor(created: Long) : super(created)
}
