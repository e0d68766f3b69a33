// Stands in for the core SDK's device identifier: raw bytes shown as lowercase hex.
package com.estimote.coresdk.recognition.utils;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Arrays;

public class DeviceId implements Parcelable {
    private final byte[] bytes;

    private DeviceId(byte[] bytes) {
        this.bytes = bytes;
    }

    public static DeviceId fromBytes(byte[] bytes) {
        return new DeviceId(bytes.clone());
    }

    public static DeviceId fromBytes(byte[] bytes, int offset, int length) {
        return new DeviceId(Arrays.copyOfRange(bytes, offset, offset + length));
    }

    public static DeviceId fromString(String hex) {
        String digits = hex.replace(":", "").replace("-", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return new DeviceId(bytes);
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof DeviceId && Arrays.equals(bytes, ((DeviceId) o).bytes));
    }

    @Override public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override public String toString() {
        return toHexString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
    }

    public static final Creator<DeviceId> CREATOR = new Creator<DeviceId>() {
        @Override public DeviceId createFromParcel(Parcel in) {
            return new DeviceId(in.createByteArray());
        }

        @Override public DeviceId[] newArray(int size) {
            return new DeviceId[size];
        }
    };
}
