/*
 * A unit of work run against a Protocol; it reports completion through the Notification it is
 * given and supplies its own RetryPolicy.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface Operation {

    void execute(Protocol protocol, Notification notification);
    void onFailure(DeviceConnectionException failure);
    RetryPolicy getRetryPolicy();

    interface Notification {
        void done();
        void failed(DeviceConnectionException failure);
    }
}
