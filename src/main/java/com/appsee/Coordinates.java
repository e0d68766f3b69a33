/*
 * Holds one location fix (latitude, longitude, accuracy, heading) in mutable fields and turns it
 * into a four-entry JSONObject through toJson.
 */
package com.appsee;

import org.json.JSONException;
import org.json.JSONObject;

class Coordinates implements JsonConvertible {

    public void setLongitude(double value) {
        longitude = value;
    }

    public void setAccuracy(float value) {
        accuracy = value;
    }

    /**
     * The course argument is stored as heading, and getHeading and toJson then expose it under
     * that name.
     */
    public Coordinates(double latitude, double longitude, float accuracy, float course) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.heading = course;
    }

    public float getHeading() {
        return heading;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Keys come from decoding helpers; org.json put rejects NaN or infinite numbers with
        // JSONException, so a fix holding such a value cannot be serialized.
        json.put(StringDecoder.unscramble(""), latitude);
        json.put(TouchTracker.xorDecode(""), longitude);
        json.put(StringDecoder.unscramble(""), accuracy);
        json.put(TouchTracker.xorDecode(""), heading);

        return json;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setHeading(float value) {
        heading = value;
    }

    public void setLatitude(double value) {
        latitude = value;
    }

    public float getAccuracy() {
        return accuracy;
    }

    private double latitude;
    private double longitude;
    private float accuracy;
    private float heading;
}
