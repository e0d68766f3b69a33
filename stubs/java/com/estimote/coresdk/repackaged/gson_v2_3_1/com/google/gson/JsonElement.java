// Stands in for the repackaged gson JsonElement: wraps a tree element of the served gson.
package com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson;

public abstract class JsonElement {
    final com.google.gson.JsonElement delegate;

    JsonElement(com.google.gson.JsonElement delegate) {
        this.delegate = delegate;
    }

    public String getAsString() {
        return delegate.getAsString();
    }

    public int getAsInt() {
        return delegate.getAsInt();
    }

    @Override public String toString() {
        return delegate.toString();
    }
}
