/*
 * Grows a view from zero size toward a target width and height while fading it in from alpha 0 to
 * 1. Each frame rewrites the view's layout params and requests a new layout.
 */
package prilatia.net.optixapp.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation
{
    final int targetHeight;
    final int targetWidth;
    View view;
    int startHeight;
    int startWidth;
    int startAlpha;
    int endAlpha;

    public ResizeAnimation(View view, int targetHeight, int targetWidth) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        startHeight = 0;
        startWidth = 0;
        startAlpha = 0;
        endAlpha = 1;

    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Because the start sizes are 0, the size is the target times progress. A target of 200 at
        // 0.25 gives 50, and the int cast truncates fractions.
        int newHeight = (int) (startHeight + targetHeight * interpolatedTime);
        int newWidth = (int) (startWidth + targetWidth * interpolatedTime);
        // The view must already have LayoutParams, because they are changed in place here.
        view.getLayoutParams().height = newHeight;
        view.getLayoutParams().width = newWidth;
        // With startAlpha 0 and endAlpha 1, alpha equals the interpolated time.
        view.setAlpha(startAlpha+endAlpha * interpolatedTime);
        // Changing the params alone does not resize the view; it takes effect only after a new
        // layout pass.
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that this animation changes the view's bounds.
        return true;
    }
}
