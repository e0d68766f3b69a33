/*
 * Decides whether a failed operation is tried again and supplies its timeout and delay in
 * milliseconds.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface RetryPolicy {

    boolean shouldTryAgain(DeviceConnectionException exception);
    long getTimeoutMs();
    long getDelayMs();

}
