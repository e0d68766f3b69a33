// Stands in for the core SDK's result callback of an Estimote Cloud request.
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.common.exception.EstimoteCloudException;

public interface CloudCallback<T> {
    void success(T result);

    void failure(EstimoteCloudException serverException);
}
