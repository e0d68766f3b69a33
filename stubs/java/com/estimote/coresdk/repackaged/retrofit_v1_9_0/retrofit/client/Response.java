// Stands in for the repackaged HTTP response of the old cloud client: status and body stream.
package com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client;

import java.io.IOException;
import java.io.InputStream;

public final class Response {
    public interface Body {
        InputStream in() throws IOException;
    }

    private final int status;
    private final Body body;

    public Response(int status, Body body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public Body getBody() {
        return body;
    }
}
