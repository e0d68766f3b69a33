// Stands in for the repackaged gson deserialization context (handed to deserializers; no member is called).
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

public interface JsonDeserializationContext {
}
