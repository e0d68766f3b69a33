/*
 * Bundles a device id, a session id and a list of entry strings with a checksum computed once, in
 * the constructor. computeChecksum concatenates the entry count, the device id, the session id and
 * each entry in list order. It hashes the result through FileNameUtils.computeHash and formats the
 * hash into the checksum string. The setters do not recompute the checksum.
 */
package com.appsee;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SignedPayload implements JsonConvertible {

    private String checksum;
    private String deviceId;
    private String sessionId;
    private List<String> entries;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray entriesJson = new JSONArray();
        // Null entries serialize as an empty array rather than a missing key.
        if (this.entries != null) {
            for (String e : this.entries) {
                entriesJson.put(e);
            }
        }
        json.put(ViewReporter.xorDecode(""), this.checksum);
        json.put(TapDetector.unscramble(""), this.deviceId);
        json.put(ViewReporter.xorDecode(""), this.sessionId);
        json.put(TapDetector.unscramble(""), entriesJson);

        return json;
    }

    public String getChecksum() {
        return this.checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<String> getEntries() {
        return this.entries;
    }

    public void setEntries(List<String> entries) {
        this.entries = entries;
    }

    private void computeChecksum() throws Exception {
        // Example: entries "a" and "b" with device "d" and session "s" concatenate to "2dsab"
        // before hashing.
        int entriesCount = this.entries != null ? this.entries.size() : 0;

        StringBuilder builder = new StringBuilder();
        builder.append(entriesCount);
        if (deviceId != null) builder.append(deviceId);
        if (sessionId != null) builder.append(sessionId);
        if (entries != null) {
            Iterator<String> entryit = this.entries.iterator();
            while(entryit.hasNext()) {
                builder.append(entryit.next());
            }
        }
        this.checksum = String.format(ViewReporter.xorDecode(""), FileNameUtils.computeHash(builder.toString()));
    }

    public SignedPayload(String deviceId, String sessionId, List<String> entries) throws Exception {
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        this.entries = entries;

        // Null ids are replaced so the JSON keeps these keys, since org.json drops keys whose
        // value is null.
        if (this.deviceId == null) {
            this.deviceId = "";
        }

        if (this.sessionId == null) {
            this.sessionId = "";
        }

        computeChecksum();
    }
}
