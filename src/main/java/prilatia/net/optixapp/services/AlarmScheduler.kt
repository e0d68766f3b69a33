/*
 * Holds alarm intervals in milliseconds and schedules a single wake-up alarm for a PendingIntent.
 * setAlarm first cancels any alarm pending for that intent, then, unless the interval equals
 * NEVER, sets a one-shot alarm that many milliseconds from now on the elapsed-realtime clock.
 */
package prilatia.net.optixapp.services

import android.annotation.TargetApi
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.SystemClock
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class AlarmScheduler {

    companion object {

        @JvmField
        val EVERY_THREE_MINUTES = TimeUnit.MINUTES
            .toMillis(3)

        @JvmField
        val EVERY_FIVE_MINUTES = TimeUnit.MINUTES
            .toMillis(5)

        @JvmField
        val EVERY_TEN_MINUTES = TimeUnit.MINUTES
            .toMillis(10)

        /**
         * 60 * 1000 * 15 = 900,000 ms, the same scale as the TimeUnit-based values.
         */
        @JvmField
        val EVERY_FIFTEEN_MINUTES: Long = 60 * 1000 * 15

        @JvmField
        val EVERY_HOUR: Long = 60 * 60 * 1000

        /**
         * Integer.MAX_VALUE is 2,147,483,647. setAlarm compares by value, so passing exactly this
         * number only cancels.
         */
        @JvmField
        var NEVER: Long = Integer.MAX_VALUE.toLong()


        @JvmStatic
        @TargetApi(Build.VERSION_CODES.M)
        fun setAlarm(context: Context, interval: Long, intent: PendingIntent) {

            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // Cancelling first makes repeated calls replace the previous alarm instead of adding
            // one, and lets NEVER act as a stop.
            am.cancel(intent)

            if (interval != NEVER) {

                // Example: elapsedRealtime 1,000,000 plus EVERY_FIVE_MINUTES 300,000 fires at
                // 1,300,000.
                val triggerAt = SystemClock.elapsedRealtime() + interval

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On API 23 and later this variant may fire during Doze idle; older releases
                    // use plain set.
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, intent)
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, intent)
                }

            }
        }

    }
}
