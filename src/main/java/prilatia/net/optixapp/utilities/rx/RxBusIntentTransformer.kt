package prilatia.net.optixapp.utilities.rx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import prilatia.net.optixapp.utilities.Events

/* Listens for a broadcast with an "image_upload" event and sends an image upload event
 * via the app's RxBus. */
class RxBusIntentTransformer : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Both the action and the "event" extra must match. A null intent is ignored.
        if (intent?.action == INTENT_ACTION && intent.getStringExtra("event") == "image_upload") {
            RxBus.instance().send(Events.ImageUploadedEvent())
        }
    }

    companion object {
        /**
         * Must equal the action string used by whoever sends the broadcast.
         */
        const val INTENT_ACTION = "prilatia.net.optixapp.inventcoworking.test.ACTION_TEST_BUS"
    }
}
