// Stands in for the management SDK's packet of the device packet protocol (header fields and status codes).
package com.estimote.mgmtsdk.connection.protocol.packet;

public class Packet {
    public enum PacketType {
        READ(0), WRITE(1), NOTIFY(2);

        public final int id;

        PacketType(int id) {
            this.id = id;
        }
    }

    public enum StatusType {
        NO_ERRORS(0, false),
        ESTI_ERR_WAITING_FOR_MORE(1, false),
        ESTI_ERR_UNKNOWN_REGISTER(2, true),
        ESTI_ERR_INVALID_VALUE(3, true),
        ESTI_ERR_NOT_PERMITTED(4, true),
        ESTI_ERR_UNKNOWN(-1, true);

        public final int errorCode;
        public final boolean isError;

        StatusType(int errorCode, boolean isError) {
            this.errorCode = errorCode;
            this.isError = isError;
        }

        public static StatusType fromErrorCode(int errorCode) {
            for (StatusType status : values()) {
                if (status.errorCode == errorCode) return status;
            }
            return ESTI_ERR_UNKNOWN;
        }
    }

    public PacketType type;
    public byte errorCode;
    public StatusType status;
    public int registerId;
    public byte chunk;
    public byte lastChunk;
    public byte[] data;
}
