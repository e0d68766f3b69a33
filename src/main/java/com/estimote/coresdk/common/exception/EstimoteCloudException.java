package com.estimote.coresdk.common.exception;

import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.Okio;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;

import java.io.InputStream;

/**
 * Exceptions from various Estimote cloud and net resources delivered initially as {@link RetrofitError}
 * but wrapped to prevent proliferation of 3rd party {@link com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit}
 * and {@link com.estimote.coresdk.repackaged.okio_v1_3_0.okio} packages into public library
 * interface.
 */
public class EstimoteCloudException extends EstimoteException {

    /**
     * HTTP status code of the response. Otherwise -1.
     */
    public final int errorCode;

    /**
     * Raw body of HTTP response. Otherwise null.
     */
    public final String body;

    public EstimoteCloudException(RetrofitError e) {
        super(e.getMessage(), e);
        // -1 when there is no HTTP response at all, e.g. the request never completed.
        errorCode = e.getResponse() != null ? e.getResponse().getStatus() : -1;
        // Reads the whole response body stream, so it must not be read again elsewhere.
        body = bodyAsString(e.getResponse());
    }

    /**
     * The body doubles as the exception message.
     */
    public EstimoteCloudException(int errorCode, String body) {
        super(body);
        this.errorCode = errorCode;
        this.body = body;
    }

    private static String bodyAsString(Response response) {
        String result = null;
        InputStream body = null;
        try {
            if (response != null) {
                body = response.getBody().in();
                result = Okio.buffer(Okio.source(body)).readUtf8();
            }
        } catch (Exception e) {
        } finally {
            if (body != null) {
                try {
                    body.close();
                } catch (Exception ignored) {}
            }
        }
        return result;
    }
}
