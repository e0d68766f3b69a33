// Stands in for the core SDK's GATT failure kinds, looked up by platform status code.
package com.estimote.coresdk.connection.gatt;

public enum GattError {
    GATT_SUCCESS(0),
    GATT_READ_NOT_PERMITTED(0x02),
    GATT_WRITE_NOT_PERMITTED(0x03),
    GATT_INSUFFICIENT_AUTHENTICATION(0x05),
    GATT_REQUEST_NOT_SUPPORTED(0x06),
    GATT_INVALID_OFFSET(0x07),
    GATT_CONN_TIMEOUT(0x08),
    GATT_INVALID_ATTRIBUTE_LENGTH(0x0d),
    GATT_CONN_TERMINATE_PEER_USER(0x13),
    GATT_ERROR(0x85),
    GATT_FAILURE(0x101),
    DISCONNECTED(-2),
    UNKNOWN(-1);

    public final int status;

    GattError(int status) {
        this.status = status;
    }

    public static GattError getGettError(int status) {
        for (GattError error : values()) {
            if (error.status == status) return error;
        }
        return UNKNOWN;
    }
}
