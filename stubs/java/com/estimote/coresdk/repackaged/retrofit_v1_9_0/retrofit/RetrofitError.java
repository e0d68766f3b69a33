// Stands in for the repackaged error of the old cloud client: a message and the response, if any.
package com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit;

import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;

public class RetrofitError extends RuntimeException {
    private final Response response;

    public RetrofitError(String message, Response response, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    public Response getResponse() {
        return response;
    }
}
