// Stand-in for Sematext's Logsene (log shipping service, library not served): each event goes to the device log instead of the service.
package com.sematext.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Logsene {

    private static final String TAG = "Logsene";

    public Logsene(Context context) {
    }

    public void event(JSONObject event) {
        Log.i(TAG, event.toString());
    }
}
