// Stands in for the scanning SDK's starter of the foreground packet-provider service and its binder.
package com.estimote.scanning_sdk.packet_provider.service

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Build
import android.os.IBinder
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import io.reactivex.Observable

class PacketProviderWrapperServiceHelper {
    class LocalBinder(val packetProvider: PacketProvider) : Binder()

    fun startAndBind(context: Context, notification: Notification): Observable<PacketProvider> =
        Observable.create { emitter ->
            val intent = Intent(context, PacketProviderWrapperService::class.java).putExtra(EXTRA_NOTIFICATION, notification)
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    emitter.onNext((service as LocalBinder).packetProvider)
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    emitter.onComplete()
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent) else context.startService(intent)
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
            emitter.setCancellable { context.unbindService(connection) }
        }

    fun extractNotification(intent: Intent?): Notification =
        intent?.getParcelableExtra(EXTRA_NOTIFICATION) ?: Notification()

    private companion object {
        const val EXTRA_NOTIFICATION = "com.estimote.scanning_sdk.NOTIFICATION"
    }
}
