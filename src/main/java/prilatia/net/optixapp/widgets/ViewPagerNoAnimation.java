package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that switches pages at once, without the sliding animation.
 */
public class ViewPagerNoAnimation extends ViewPager {

    public ViewPagerNoAnimation(Context context) {
        super(context);
    }

    public ViewPagerNoAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }
}
