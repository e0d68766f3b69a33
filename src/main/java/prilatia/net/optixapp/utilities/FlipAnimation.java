/*
 * Rotates the view about its vertical axis from 0 to 90 degrees as the animation runs, so it ends
 * edge-on. initialize records the view's centre. Each frame builds the camera rotation about the
 * origin, then translates the matrix before and after it so the turn pivots on that centre.
 */
package prilatia.net.optixapp.utilities;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half over around its vertical centre line, like a card being flipped.
 */
public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private float centerX;
    private float centerY;

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(90f * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
