/*
 * Merges the results of several writes into one parent callback. The constructor's counter is the
 * number of results expected, and each result lowers it by one. The first failure is passed on
 * once, and later results are swallowed. Success is passed on only when the count reaches zero
 * with no failure seen.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;

import java.util.Set;

public class CompoundWriteCallback implements Protocol.WriteCallback {

    private int counter;
    private boolean failed = false;
    private Protocol.WriteCallback parentCallback;

    public CompoundWriteCallback(int counter, Protocol.WriteCallback parentCallback) {
        this.counter = counter;
        this.parentCallback = parentCallback;
    }

    @Override
    public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
        counter--;
        if (counter == 0) {
            if (!failed) {
                // Only the statuses given with the last result reach the parent; statuses from
                // earlier results are dropped.
                parentCallback.onSuccess(chunkStatuses);
            }
        }
    }

    @Override
    public void onFailure(DeviceConnectionException exception) {
        counter--;
        if (!failed) {
            failed = true;
            parentCallback.onFailure(exception);
        }
    }

}
