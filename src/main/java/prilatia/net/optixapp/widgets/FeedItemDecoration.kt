/*
 * Spaces the items of a feed RecyclerView and paints the list background. By default each item
 * gets half the vertical spacing above and below it. When the adapter is a FeedAdapter, booking
 * items and the item at position 0 get their own top and bottom offsets. The background is painted
 * only when a Context was given.
 */
package prilatia.net.optixapp.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.adapter.FeedAdapter
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.LoadingFeedItem

class FeedItemDecoration : RecyclerView.ItemDecoration {
    private val verticalSpacing: Int
    private val horizontalSpacing: Int
    /**
     * Optional; without it onDraw paints no background.
     */
    private val context: Context?

    constructor(verticalSpaceInPx: Int, context: Context? = null) : super() {
        // Vertical-only form; horizontal spacing is set to 0.
        this.verticalSpacing = verticalSpaceInPx
        this.horizontalSpacing = 0
        this.context = context
    }

    constructor(verticalSpaceInPx: Int, horizontalSpaceInPx: Int, context: Context? = null) : super() {
        this.verticalSpacing = verticalSpaceInPx
        this.horizontalSpacing = horizontalSpaceInPx
        this.context = context
    }

    /**
     * ItemDecoration.onDraw runs before the children are drawn, so filling the whole canvas with
     * white_smoke colours the gaps without covering the items.
     */
    override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
        c?.let { canvas ->
            context?.let {
                canvas.drawColor(ContextCompat.getColor(it, R.color.white_smoke))
            }
        }
        super.onDraw(c, parent, state)
    }

    override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        // getChildAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the view has no adapter
        // position, and a null parent also yields -1.
        val itemPosition: Int = parent?.getChildAdapterPosition(view) ?: -1

        // SET THE DEFAULTS
        outRect.left = 0
        outRect.right = 0
        // Half above and half below each item add up to the full spacing between neighbours, e.g.
        // 16 px gives 8 + 8.
        outRect.bottom = verticalSpacing/2
        outRect.top = verticalSpacing/2

            parent?.adapter.let {
                if (it is FeedAdapter) {
                    val currentItem = it.getItemAt(itemPosition)
                    it.getItemAt(itemPosition - 1)

                    if (currentItem != null) {
                        if (currentItem is BookingFeedItem) {
                            // Booking items with two or more bookingInfos keep the half spacing;
                            // with fewer they get no offset on any side.
                            if (currentItem.bookingInfos.size >= 2) {
                                outRect.top = verticalSpacing / 2
                                outRect.bottom = verticalSpacing / 2
                            } else {
                                outRect.top = 0
                                outRect.bottom = 0
                            }
                            outRect.left = 0
                            outRect.right = 0
                        }
                    }

                    // NOTE: Add a longer padding to the top if its not a create post or loading item
                    if (itemPosition == 0) {
                        // Example with spacing 16: a first post or booking item gets 16 on top
                        // instead of 8, and a create-post or loading item there gets 0. This check
                        // runs after the booking rule, so it also overrides the top offset of a
                        // booking item at position 0.
                        if (currentItem is CreatePostFeedItem || currentItem is LoadingFeedItem) {
                            outRect.top = 0
                        } else {
                            outRect.top = verticalSpacing
                        }
                    }

                }
            }
    }

}
