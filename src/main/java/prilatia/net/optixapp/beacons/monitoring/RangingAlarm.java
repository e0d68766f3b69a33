/*
 * Schedules a single wake-up alarm that, when it fires, makes this receiver start beacon ranging.
 * setAlarm first cancels any alarm set by an earlier call and then, unless the interval is NEVER,
 * sets a new one interval milliseconds from now on the elapsed-realtime clock.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

public final class RangingAlarm extends BroadcastReceiver {
    /**
     * Passing this to setAlarm only cancels the pending alarm.
     */
    public static final long NEVER = Integer.MAX_VALUE;
    public static final long EVERY_FIFTEEN_MINUTES = 15 * 60 * 1000;
    public static final long EVERY_THREE_MINUTES = TimeUnit.MINUTES.toMillis(3);
    public static final long EVERY_FIVE_MINUTES = TimeUnit.MINUTES.toMillis(5);
    public static final long EVERY_TEN_MINUTES = TimeUnit.MINUTES.toMillis(10);
    public static final long EVERY_THIRTY_MINUTES = TimeUnit.MINUTES.toMillis(30);

    private static final String EXTRA_INTERVAL = "extra:interval";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        BeaconsLog.d("Fallback ranging alarm invoked.");
        BeaconsMachine.startBeaconRanging(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setAlarm(final Context context, final long interval) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            final Intent intent = new Intent(context, RangingAlarm.class);
            intent.putExtra(EXTRA_INTERVAL, interval);

            // Request code 0 and the same target class give each call the same PendingIntent,
            // which lets cancel remove an earlier alarm; FLAG_UPDATE_CURRENT replaces its extras.
            final PendingIntent alarmIntent
                = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            am.cancel(alarmIntent);
            BeaconsLog.d("Beacon alarm has been cancelled.");

            if (interval != NEVER) {
                final long triggerAt = SystemClock.elapsedRealtime() + interval;
                // From Android M the alarm may also fire while the device is idle in Doze; older
                // versions use a plain set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarmIntent);
                } else {
                    am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, alarmIntent);
                }
                // Example: EVERY_FIVE_MINUTES is 300000 ms, which is logged as 5 minutes.
                BeaconsLog.d("Beacon alarm for " + TimeUnit.MILLISECONDS.toMinutes(interval) + " minutes has been set!");
            }
        }
    }
}
