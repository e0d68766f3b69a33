// Stands in for the repackaged result callback of the old cloud client.
package com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit;

import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;

public interface Callback<T> {
    void success(T result, Response response);

    void failure(RetrofitError error);
}
