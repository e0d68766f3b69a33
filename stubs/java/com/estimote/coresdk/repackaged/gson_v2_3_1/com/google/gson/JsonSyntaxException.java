// Stands in for the repackaged gson JsonSyntaxException: malformed JSON text.
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

public final class JsonSyntaxException extends JsonParseException {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
