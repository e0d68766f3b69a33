// Stands in for the repackaged gson JsonDeserializer.
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
