/*
 * A service that hands the "link" extra of its start intent to
 * GenericPushMessage.openSharedDeepLinks and refuses binding.
 */
package prilatia.net.optixapp.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.notifications.GenericPushMessage

class GenericNotificationDeepLinkService : Service() {

    companion object {
        @JvmStatic
        fun getIntent(context: Context, link: String?): Intent {
            return Intent(context, GenericNotificationDeepLinkService::class.java).apply {
                // A null link is stored as an empty string, so intents built here always carry a
                // non-null extra for onStartCommand.
                putExtra("link", link ?: "")
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Binding is refused with an exception, so this service works only through start commands.
        throw IllegalArgumentException("Not possible to bind.")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.getStringExtra("link")?.let {
            GenericPushMessage.openSharedDeepLinks(it, applicationContext)
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
