package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

/**
 * A TextInputLayout whose helper label below the field gives way to the error message while one is
 * set.
 */
public class TextInputWithHelperLabelLayout extends TextInputLayout {

    public TextInputWithHelperLabelLayout(Context context) {
        super(context);
    }

    public TextInputWithHelperLabelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputWithHelperLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
