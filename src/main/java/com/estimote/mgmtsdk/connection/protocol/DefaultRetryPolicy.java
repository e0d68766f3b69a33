/*
 * Retry policy with an 8-second timeout, a 500 ms delay and three attempts by default. Each call
 * to shouldTryAgain uses up one attempt, and errors treated as permanent stop retrying at once.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketError;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketException;

public class DefaultRetryPolicy implements RetryPolicy {

    private final long timeout = 8000;
    private final long delay = 500;

    private int tryCount = 3;

    public DefaultRetryPolicy() {}

    public DefaultRetryPolicy(int tryCount) {
        this.tryCount = tryCount;
    }

    @Override
    public boolean shouldTryAgain(DeviceConnectionException exception) {
        tryCount--;
        if (exception != null) {
            // The exception is rethrown so the catch clauses can sort it by runtime type. A
            // wrong-register packet error, a GATT disconnect or any OperationException returns
            // false at once; every other case falls through to the attempt count.
            try {
                throw exception;
            } catch (PacketException ex) {
                if (ex.getError() == PacketError.WRONG_REGISTER) {
                    return false;
                }
            } catch (BluetoothException ex) {
                if (ex.getGattError() == GattError.DISCONNECTED) {
                    return false;
                }
            } catch (OperationException ex) {
                return false;
            } catch (Exception ignore) {
            }
        }

        // The count is lowered before this check, so with tryCount 3 the first three calls answer
        // true, true, false.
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
