package prilatia.net.optixapp.utilities;

import android.support.v4.view.animation.PathInterpolatorCompat;
import android.view.animation.Interpolator;

/**
 * Cubic Bezier timing curves for view animations.
 */
public class BezInterpolator {

    /**
     * The CSS "ease-out" curve (0, 0, 0.58, 1): starts fast and slows to the end.
     */
    public Interpolator getEaseOutInterpolator() {
        return PathInterpolatorCompat.create(0f, 0f, 0.58f, 1f);
    }
}
