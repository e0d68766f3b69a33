// Stands in for the repackaged gson JsonPrimitive: a string, number or boolean of the served gson.
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

public final class JsonPrimitive extends JsonElement {
    public JsonPrimitive(String value) {
        super(new com.google.gson.JsonPrimitive(value));
    }

    public JsonPrimitive(Number value) {
        super(new com.google.gson.JsonPrimitive(value));
    }
}
