// Stands in for the core SDK's Bluetooth MAC address: six bytes, "AA:BB:CC:DD:EE:FF" as standard text.
package com.estimote.coresdk.recognition.utils;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.Arrays;

public class MacAddress implements Parcelable {
    private final byte[] bytes;

    private MacAddress(byte[] bytes) {
        this.bytes = bytes;
    }

    public static MacAddress fromBytes(byte[] bytes) {
        return new MacAddress(bytes.clone());
    }

    public static MacAddress fromString(String address) {
        String digits = address.replace(":", "").replace("-", "");
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return new MacAddress(bytes);
    }

    public byte[] toBytes() {
        return bytes.clone();
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    public String toStandardString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(':');
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return this == o || (o instanceof MacAddress && Arrays.equals(bytes, ((MacAddress) o).bytes));
    }

    @Override public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override public String toString() {
        return toStandardString();
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(bytes);
    }

    public static final Creator<MacAddress> CREATOR = new Creator<MacAddress>() {
        @Override public MacAddress createFromParcel(Parcel in) {
            return new MacAddress(in.createByteArray());
        }

        @Override public MacAddress[] newArray(int size) {
            return new MacAddress[size];
        }
    };
}
