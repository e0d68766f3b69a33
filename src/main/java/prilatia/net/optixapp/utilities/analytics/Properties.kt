/*
 * Holds constant space-type values, desk and room, for analytics params.
 */
package prilatia.net.optixapp.utilities.analytics

class Properties {

    companion object {
        const val SPACE_TYPE_DESK = "desk"
        const val SPACE_TYPE_ROOM = "room"
    }
}
