/*
 * Checks whether the connected Wi-Fi name contains any SSID from the persisted venue list, logging
 * both values on the way. An empty list yields false.
 */
package prilatia.net.optixapp.beacons.monitoring

import android.content.Context

import io.reactivex.Flowable

import prilatia.net.optixapp.beacons.utils.BeaconsLog
import prilatia.net.optixapp.utilities.PersistenceUtil

class WifiManagementDelegate (val context: Context) {

    private fun getWifiList(context: Context): Flowable<Set<String>> {
        return Flowable.just(PersistenceUtil.getWifiSSIDList(context))
    }

    fun isConnectedToVenueWifi(context: Context, connectedWifi: String): Flowable<Boolean> {
        return getWifiList(context)
                .flatMap {
                    list: Set<String> ->
                    BeaconsLog.i("Device has connected to Wifi: " + connectedWifi)
                    BeaconsLog.d("List of wifi: " + list.toString())
                    // The match is a substring test, so a connected name with extra characters
                    // around a stored SSID still matches.
                    Flowable.just(list.any { connectedWifi.contains(it) })
                }
    }
}
