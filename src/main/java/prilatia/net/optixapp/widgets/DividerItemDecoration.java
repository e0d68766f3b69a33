/*
 * Reserves space under each qualifying row in getItemOffsets and paints the divider into that
 * space in onDraw. Both ask hasDivider, so the gaps and the drawn lines follow the same rule. The
 * divider's intrinsic height sets both the size of the gap and the thickness of the line.
 */
package prilatia.net.optixapp.widgets;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider drawable below every row of a vertical list but the last, inset by
 * paddingLeft and paddingRight. With skipFirstItem the first row (a header) gets none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int paddingLeft;
    private final int paddingRight;
    private final boolean skipFirstItem;

    public DividerItemDecoration(@Nullable Drawable divider) {
        this(divider, 0, 0, false);
    }

    public DividerItemDecoration(@Nullable Drawable divider, int paddingLeft, int paddingRight,
                                 boolean skipFirstItem) {
        this.divider = divider;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.skipFirstItem = skipFirstItem;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        // With no adapter the count is 0, so position < -1 fails and no row gets a divider. With 5
        // items, positions 0 to 3 qualify and 4 does not, and skipFirstItem also drops 0.
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return divider != null && position != RecyclerView.NO_POSITION
                && position < count - 1 && !(skipFirstItem && position == 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // Only the bottom edge grows, by exactly the height the divider is later drawn with.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Lines span the list's inner width less the extra insets. For example, width 400, list
        // padding 16 on each side, paddingLeft 72 and paddingRight 0 give left 88 and right 384.
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the row's translation keeps the divider with the row while an animation moves
            // it.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
