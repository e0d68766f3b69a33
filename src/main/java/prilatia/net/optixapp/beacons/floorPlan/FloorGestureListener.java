/*
 * Callback for floor-plan touch gestures: touch, move, stop coordinates, and zoom scale.
 */
package prilatia.net.optixapp.beacons.floorPlan;

public interface FloorGestureListener {

    void touched(float x, float y);

    void moving(float newX, float newY);

    void stopping(float newX, float newY);

    void zooming(float scale);
}
