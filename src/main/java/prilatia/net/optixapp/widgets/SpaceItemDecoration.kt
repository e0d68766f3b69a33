/*
 * Adds fixed pixel gaps around each RecyclerView item; the one-argument constructor sets
 * horizontal spacing to zero.
 */
package prilatia.net.optixapp.widgets

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class SpaceItemDecoration : RecyclerView.ItemDecoration {

    private val verticalSpacing: Int
    private val horizontalSpacing: Int

    constructor(verticalSpaceInPx: Int) {
        this.verticalSpacing = verticalSpaceInPx
        this.horizontalSpacing = 0
    }

    constructor(verticalSpaceInPx: Int, horizontalSpaceInPx: Int) {
        this.verticalSpacing = verticalSpaceInPx
        this.horizontalSpacing = horizontalSpaceInPx
    }

    override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
        val position = if (parent != null) parent.getChildAdapterPosition(view) else -1

        outRect.left = horizontalSpacing
        outRect.right = horizontalSpacing
        // Half the vertical gap goes below every item and above all but the first, which gets the
        // full gap. With 16, the first item's top is 16 and each later gap is 8 + 8.
        outRect.bottom = verticalSpacing / 2
        outRect.top = if (position == 0) verticalSpacing else verticalSpacing / 2
    }
}
