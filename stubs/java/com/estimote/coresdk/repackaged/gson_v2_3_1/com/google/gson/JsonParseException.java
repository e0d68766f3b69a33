// Stands in for the repackaged gson JsonParseException.
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

public class JsonParseException extends RuntimeException {
    public JsonParseException(String msg) {
        super(msg);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
