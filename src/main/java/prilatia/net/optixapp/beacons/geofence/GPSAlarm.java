/*
 * Schedules a wake-up alarm that later starts GPSService, and is itself the receiver that alarm
 * fires. setAlarm always cancels the single pending broadcast first, then schedules a new one an
 * interval ahead unless the interval is NEVER. stopAlarm is setAlarm with NEVER, so it only
 * cancels.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.utils.BeaconsLog;

public final class GPSAlarm extends BroadcastReceiver {

    private static final String EXTRA_INTERVAL = "extra:interval";

    /**
     * Sentinel interval that setAlarm treats as cancel only, never scheduling.
     */
    public static final long NEVER = Integer.MAX_VALUE;
    /**
     * Intervals in milliseconds, e.g. EVERY_ONE_HOUR is 3,600,000.
     */
    public static final long EVERY_HALF_HOUR = TimeUnit.MINUTES.toMillis(30);
    public static final long EVERY_ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    public static final long EVERY_TWO_HOURS = TimeUnit.HOURS.toMillis(2);

    @Override
    public void onReceive(Context context, Intent intent) {
        BeaconsLog.i("Geofence alarm has been invoked.");
        GPSService.start(context);
    }

    public static void stopAlarm(Context context) {
        setAlarm(context, NEVER);
    }

    public static void setAlarm(Context context, long milis) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (mgr != null) {
            Intent i = new Intent(context, GPSAlarm.class);
            i.putExtra(EXTRA_INTERVAL, milis);
            // Request code 0 and the same target give one shared PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces its extras with the newest interval.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancelling before rescheduling keeps at most one alarm pending.
            mgr.cancel(pi);
            BeaconsLog.d("Geofence alarm has been cancelled.");
            if (milis != NEVER) {
                // Elapsed time since boot counts through sleep and ignores wall-clock changes,
                // e.g. 1,000,000 + 3,600,000 fires at 4,600,000.
                final long at = SystemClock.elapsedRealtime() + milis;
                // From M on, the allow-while-idle variant lets the alarm fire during Doze.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
                } else {
                    mgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, pi);
                }
                BeaconsLog.d("Geofence alarm for " + TimeUnit.MILLISECONDS.toMinutes(milis) + " minutes has been set!");
            }
        }
    }
}
