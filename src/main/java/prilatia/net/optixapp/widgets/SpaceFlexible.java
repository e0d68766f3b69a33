/*
 * A Space whose height can be capped by a maxHeight read from its SpaceFlexible styled attribute
 * or set in code. With no cap it measures to the sizes offered. With a cap it measures against an
 * AT_MOST spec of that height and, when the cap matches, pins its layout height to it and measures
 * EXACTLY.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.Space;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import prilatia.net.optixapp.R;

public class SpaceFlexible extends Space {
    /**
     * 0 means no cap; the one-argument constructor leaves it at 0.
     */
    private float maxHeight = 0;

	public SpaceFlexible(Context _context) {
		super(_context);
	}

	public SpaceFlexible(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
        TypedArray a = getContext().obtainStyledAttributes(_attrs, R.styleable.SpaceFlexible, 0, 0);

        try {
            maxHeight = a.getDimension(0, 0);
        } finally {
            a.recycle();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (maxHeight == 0) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        } else {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.AT_MOST);

            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

            // The spec was just built from (int) maxHeight, so this holds whenever maxHeight is a
            // whole number of pixels.
            if (maxHeight == MeasureSpec.getSize(heightMeasureSpec)) {
                // Height reached the maximum: fix the layout height
                if (getLayoutParams().height != (int) maxHeight) {
                    setLayoutParams(new LinearLayout.LayoutParams(getLayoutParams().width, (int) maxHeight, 0));
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) maxHeight, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }
}
