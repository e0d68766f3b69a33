/*
 * Runs a scanning service in the foreground, showing a notification while started, and forwards
 * each packet request to an injected PacketProvider. onCreate fills the injected fields and
 * onStartCommand takes the notification from the start intent. Clients reach the service through
 * the binder, and onUnbind removes the notification and stops the service.
 */
package com.estimote.scanning_sdk.packet_provider.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.dagger.Dagger
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings

import io.reactivex.Observable

import javax.inject.Inject

class PacketProviderWrapperService : Service(), PacketProvider {

    /**
     * Built once per service instance and returned to every client in onBind, so all clients share
     * this same object.
     */
    private val binder = PacketProviderWrapperServiceHelper.LocalBinder(this)

    @Inject lateinit var serviceHelper: PacketProviderWrapperServiceHelper
    /**
     * Both injected fields are lateinit, so reading either one before onCreate has run
     * Dagger.injectInTo throws UninitializedPropertyAccessException.
     */
    @Inject lateinit var packetProvider: PacketProvider

    override fun onBind(intent: Intent): Binder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Injection has to finish before any onStartCommand or provide call, because those paths
        // read serviceHelper and packetProvider.
        Dagger.injectInTo(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // With START_STICKY the system may restart the service and call this with a null intent,
        // which is passed on to extractNotification as is.
        showNotification(intent)

        return START_STICKY
    }

    override fun onUnbind(intent: Intent?): Boolean {
        // Returning true makes Android call onRebind rather than onBind when a client binds again,
        // and stopSelf ends the started state set by onStartCommand.
        clearNotification()
        stopSelf()
        return true
    }

    /**
     * Each provide method passes the settings straight to the injected packetProvider and returns
     * its Observable unchanged.
     */
    override fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon> {
        return packetProvider.provideIBeacon(scanSettings)
    }

    override fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid> {
        return packetProvider.provideEddystoneUid(scanSettings)
    }

    override fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings): Observable<out EstimoteLocation> {
        return packetProvider.provideEstimoteLocation(scanSettings)
    }

    override fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh> {
        return packetProvider.provideEstimoteMesh(scanSettings)
    }

    override fun provideConnectivity(scanSettings: ConnectivityScanSettings): Observable<out EstimoteConnectivity> {
        return packetProvider.provideConnectivity(scanSettings)
    }

    override fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable> {
        return packetProvider.provideNearable(scanSettings)
    }

    /**
     * Notification to show is extracted from [intent] and then shown to the user
     * while this service runs in the foreground.
     */
    private fun showNotification(intent: Intent?) {
        val notification = serviceHelper.extractNotification(intent)
        // The notification id is fixed at 1 because startForeground does not accept 0.
        startForeground(1, notification)
    }

    private fun clearNotification() {
        // STOP_FOREGROUND_REMOVE exists only from API 24, so on older versions this method makes
        // no stopForeground call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        }
    }
}
