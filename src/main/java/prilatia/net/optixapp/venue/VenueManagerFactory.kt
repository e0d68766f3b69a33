/*
 * The companion, a SingletonHolder built from the private constructor, supplies instances, and
 * each one exposes a VenueManagerImpl over the private preferences file opened below.
 */
package prilatia.net.optixapp.venue

import android.content.Context

import prilatia.net.optixapp.utilities.SingletonHolder

class VenueManagerFactory private constructor(context: Context) {

    companion object : SingletonHolder<VenueManagerFactory, Context>(::VenueManagerFactory)

    val manager: VenueManager

    init {
        val prefs = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE)
        manager =  VenueManagerImpl(prefs)
    }
}
