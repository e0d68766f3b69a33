// Stands in for the management SDK's faults of a reassembled packet reply.
package com.estimote.mgmtsdk.connection.protocol.packet;

public enum PacketError {
    INVALID_CHECKSUM,
    INCONSICTENT_REGISTER,
    WRONG_REGISTER
}
