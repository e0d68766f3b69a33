// Stands in for the repackaged gson serialization context (handed to serializers; no member is called).
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

public interface JsonSerializationContext {
}
