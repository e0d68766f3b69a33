/*
 * Exception for a packet-level failure on a register; the message shows the error name and the
 * register id in hexadecimal.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public class PacketException extends DeviceConnectionException {

    private PacketError error;
    private Short registerId;

    public PacketException(PacketError error, Short registerId) {
        // A null registerId prints as "null" under %x.
        super(String.format("Packet status: %s register %x", error.name(), registerId));
        this.error = error;
        this.registerId = registerId;
    }

    public PacketError getError() {
        return this.error;
    }

    public Short getRegisterId() {
        return this.registerId;
    }

}
