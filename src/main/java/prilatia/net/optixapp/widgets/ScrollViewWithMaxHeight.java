/*
 * Caps the height that a parent offers before ScrollView measures, so the view is as tall as its
 * content up to maxHeight, and beyond that its content scrolls.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that grows with its content up to a maximum height, then scrolls.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    /**
     * -1 means no limit until setMaxHeight gives a value of 0 or more.
     */
    private int maxHeight = -1;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * In pixels; a negative value removes the limit.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // A new measure pass is needed for the new limit to take effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // With no bound from the parent, as inside another scroll container, AT_MOST maxHeight
            // lets the view shrink to its content but not grow past the limit.
            if (mode == View.MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
            } else {
                // The parent's mode is kept and only its size is capped. For example, EXACTLY 800
                // with a limit of 500 becomes EXACTLY 500, and AT_MOST 300 stays AT_MOST 300.
                int size = Math.min(View.MeasureSpec.getSize(heightMeasureSpec), maxHeight);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
