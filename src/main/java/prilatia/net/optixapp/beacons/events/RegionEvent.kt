/*
 * Immutable event holding an in-region flag and an integer timestamp.
 */
package prilatia.net.optixapp.beacons.events

class RegionEvent(val inRegion: Boolean, val timestamp: Int)
