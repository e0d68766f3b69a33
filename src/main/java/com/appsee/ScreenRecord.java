/*
 * Describes one screen entry (name, start time, flag and ScreenType) and writes it to a
 * JSONObject, adding an end time only once one has been set.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class ScreenRecord implements JsonConvertible {
    private final long createdAt;

    public void setKind(ScreenType value) {
        kind = value;
    }

    public ScreenRecord(String name, long time, boolean flagged, ScreenType kind) {
        // -1 marks an unset end time; toJson leaves that key out until setEndTime stores another
        // value.
        createdAt = -1;
        endTime = -1;

        this.name = name;
        this.time = time;
        this.flagged = flagged;
        this.kind = kind;
    }

    public void setName(String value) {
        name = value;
    }

    public void setTime(long value) {
        time = value;
    }

    public void setFlagged(boolean value) {
        flagged = value;
    }

    public void setEndTime(long value) {
        endTime = value;
    }

    public String getName() {
        return name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put(StringDecoder.unscramble(""), name);
        json.put(ErrorLogger.xorDecode(""), flagged);
        // Written as the enum's ordinal, so reordering ScreenType constants changes the numbers
        // written; a null kind throws NullPointerException here.
        json.put(StringDecoder.unscramble(""), kind.ordinal());
        json.put(ErrorLogger.xorDecode(""), time);

        // An end time that is explicitly set to -1 is also left out, because it equals the
        // sentinel.
        if (endTime != -1)
            json.put(StringDecoder.unscramble(""), endTime);

        return json;
    }

    public ScreenType getKind() {
        return kind;
    }

    public long getTime() {
        return time;
    }

    public boolean isFlagged() {
        return flagged;
    }

    private String name;
    private long time;
    private boolean flagged;
    private ScreenType kind;
    private long endTime;
}
