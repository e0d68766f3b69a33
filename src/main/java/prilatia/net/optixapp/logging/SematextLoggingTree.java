/*
 * Forwards log entries whose tag contains "optix.beacons" to Sematext's Logsene as JSON events. An
 * entry that carries a throwable is sent as "error" with the throwable's message in place of the
 * log message. Otherwise, INFO maps to "info", WARN to "warn", and ERROR and ASSERT to "error",
 * while VERBOSE and DEBUG are dropped. The device id and the manufacturer plus model string are
 * computed once in the constructor and attached to every event, together with a local timestamp
 * from AppUtil.
 */
package prilatia.net.optixapp.logging;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.sematext.android.Logsene;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.utilities.AppUtil;

import timber.log.Timber;

public class SematextLoggingTree extends Timber.Tree {

    private static final String LOG_TYPE_INFO = "info";
    private static final String LOG_TYPE_WARNING = "warn";
    private static final String LOG_TYPE_ERROR = "error";

    private final String deviceId;
    private final Logsene logsene;
    private final String model;
    private final String pushToken;

    public static SematextLoggingTree create(PrilatiaApplication prilatiaApplication) {
        return new SematextLoggingTree(prilatiaApplication);
    }

    private SematextLoggingTree(PrilatiaApplication prilatiaApplication) {
        deviceId = DeviceMetrics.getDeviceID(prilatiaApplication);
        logsene = new Logsene(prilatiaApplication);
        model = Build.MANUFACTURER + " " + Build.MODEL;
        pushToken = "secret";
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        if (!TextUtils.isEmpty(tag) && tag.contains("optix.beacons")) {
            if (t != null) {
                // The throwable check comes before the priority switch, so an entry with a
                // throwable is sent as an error whatever its priority. When getMessage is null,
                // org.json's put removes the key, so the event has no "message" field.
                sendLogToSematext(LOG_TYPE_ERROR, t.getMessage());
            } else {
                // No case matches VERBOSE or DEBUG, so those entries are not sent.
                switch (priority) {
                    case Log.INFO:
                        sendLogToSematext(LOG_TYPE_INFO, message);
                        break;
                    case Log.WARN:
                        sendLogToSematext(LOG_TYPE_WARNING, message);
                        break;
                    case Log.ERROR:
                    case Log.ASSERT:
                        sendLogToSematext(LOG_TYPE_ERROR, message);
                        break;
                }
            }
        }
    }

    private void sendLogToSematext(String infoType, String message) {
        try {
            // A JSONException from any put is caught below, and the event is then not sent.
            JSONObject event = new JSONObject();
            event.put("local_timestamp", AppUtil.getCurrentLocalDateString());
            event.put("info_type", infoType);
            event.put("device_id", deviceId);
            event.put("device_model", model);
            event.put("message", message);

            logsene.event(event);
        } catch (JSONException e) {
            // Do nothing
        }
    }
}
