/*
 * Immutable pair of double coordinates, x and y, set once at construction.
 */
package prilatia.net.optixapp.dataModels;

public class GeoCoords {
	
	public final double x;
    public final double y;

    public GeoCoords(double x, double y) {
        this.x = x;
        this.y = y;
    }

}
