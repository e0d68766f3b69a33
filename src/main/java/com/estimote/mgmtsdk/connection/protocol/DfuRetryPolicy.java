/*
 * Retry policy with a 30-second timeout and a 1-second delay. Its single attempt means
 * shouldTryAgain returns false on the first call, whatever the exception.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public class DfuRetryPolicy implements RetryPolicy {

    private final long timeout = 30000;
    private final long delay = 1000;

    private int tryCount = 1;

    public DfuRetryPolicy() {}

    @Override
    public boolean shouldTryAgain(DeviceConnectionException exception) {
        tryCount--;
        return tryCount > 0;
    }

    @Override
    public long getTimeoutMs() {
        return timeout;
    }

    @Override
    public long getDelayMs() {
        return delay;
    }

}
