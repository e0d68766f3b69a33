// Stand-in for the Appsee SDK's EventRecord: one recorded interaction event.
package com.appsee;

import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecord implements JsonConvertible {
    private final EventType type;
    private final String data;
    private final String view;
    private final Rect rect;
    private long time;
    private String extra;
    private String label;
    private boolean flagged;

    EventRecord(EventType type, String data, String view, long time, Rect rect) {
        this.type = type;
        this.data = data;
        this.view = view;
        this.time = time;
        this.rect = rect;
    }

    EventType getType() {
        return type;
    }

    long getTime() {
        return time;
    }

    void setTime(long value) {
        time = value;
    }

    void setExtra(String value) {
        extra = value;
    }

    void setFlagged(boolean value) {
        flagged = value;
    }

    void setLabel(String value) {
        label = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.ordinal());
        json.put("time", time);
        json.putOpt("data", data);
        json.putOpt("view", view);
        json.putOpt("extra", extra);
        json.putOpt("label", label);
        json.put("flagged", flagged);
        if (rect != null) json.put("rect", ViewUtils.formatRect(rect));
        return json;
    }
}
