// Stands in for the repackaged gson JsonSerializer.
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
