/*
 * Packet for a device advertising configuration data: its type, ID, MAC, firmware versions, shake
 * and proximity flags, and optional RSSI and TX power. The full constructor converts a discovery
 * time given on the elapsedRealtime clock into a wall-clock timestamp; the short constructor
 * leaves all signal data and the timestamp null. Equality, hashing and the unique key depend only
 * on the device ID, so repeated scans of one device compare equal. Parceling writes fields in a
 * fixed order that the private Parcel constructor reads back in the same order, and discoveryTime
 * is recomputed on read from the stored timestamp.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

public class ConfigurableDevice extends Packet {

    public final DeviceType type;
    public final DeviceId deviceId;
    public final MacAddress macAddress;
    public final String appVersion;
    public final String bootloaderVersion;
    public final boolean isShaken;
    public final boolean isClose;
    /**
     * Null when built by the short constructor or when the scan supplied no value.
     */
    public final Integer rssi;
    public final Integer txPower;
    /**
     * Wall-clock time of discovery; null only from the short constructor.
     */
    public final Date timestamp;
    /**
     * Milliseconds on the SystemClock.elapsedRealtime clock, not epoch time.
     */
    @Deprecated
    public final Long discoveryTime;

    public ConfigurableDevice(DeviceType type, DeviceId deviceId, MacAddress macAddress,
                              String appVersion, String bootloaderVersion,
                              boolean isShaken, boolean isClose,
                              Integer rssi, Integer txPower, /** nullable */
                              Long discoveryTime /** nullable */) {
        super(PacketType.CONFIGURABLE_DEVICE);
        // The five identity fields must be non-null; the later null checks on deviceId can
        // therefore only fail for objects read from a parcel.
        Preconditions.checkNotNull(type, "Device type cannot be null");
        Preconditions.checkNotNull(deviceId, "Device ID cannot be null");
        Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
        Preconditions.checkNotNull(appVersion, "App version cannot be null");
        Preconditions.checkNotNull(bootloaderVersion, "Bootloader version cannot be null");
        this.type = type;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.appVersion = appVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.isShaken = isShaken;
        this.isClose = isClose;
        this.rssi = rssi;
        this.txPower = txPower;
        this.discoveryTime = discoveryTime;
        // Converts boot-relative time to epoch time: with currentTimeMillis 1,000,000,
        // elapsedRealtime 50,000 and discoveryTime 48,000, timestamp = 1,000,000 − 50,000 + 48,000
        // = 998,000, i.e. 2 s ago.
        if (discoveryTime != null) {
            this.timestamp = new Date(System.currentTimeMillis() -
                    SystemClock.elapsedRealtime() + discoveryTime);
        } else {
            // Without a discovery time, the construction time stands in as the timestamp.
            this.timestamp = new Date();
        }
    }

    public ConfigurableDevice(DeviceType type, DeviceId deviceId, MacAddress macAddress,
                              String appVersion, String bootloaderVersion) {
        super(PacketType.CONFIGURABLE_DEVICE);
        Preconditions.checkNotNull(type, "Device type cannot be null");
        Preconditions.checkNotNull(deviceId, "Device ID cannot be null");
        Preconditions.checkNotNull(macAddress, "MAC address cannot be null");
        Preconditions.checkNotNull(appVersion, "App version cannot be null");
        Preconditions.checkNotNull(bootloaderVersion, "Bootloader version cannot be null");
        this.type = type;
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.appVersion = appVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.isShaken = false;
        this.isClose = false;
        this.rssi = null;
        this.txPower = null;
        this.discoveryTime = null;
        // A null timestamp is written as a null value, so this form survives parceling.
        this.timestamp = null;
    }

    @Override public String getUniqueKey() {
        // Keyed by packet type and device ID hex, not MAC, matching equals.
        return packetType.text + "-" + deviceId.toHexString();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConfigurableDevice that = (ConfigurableDevice) o;

        // Type, MAC, flags and readings are ignored, so a fresh scan equals an older one of the
        // same device.
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;

        return true;
    }

    @Override public int hashCode() {
        return deviceId != null ? deviceId.hashCode() : 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stored as an ordinal, so reordering DeviceType constants changes how existing parcels
        // decode.
        dest.writeInt(this.type.ordinal());
        dest.writeParcelable(this.deviceId, flags);
        dest.writeParcelable(this.macAddress, flags);
        dest.writeString(this.appVersion);
        dest.writeString(this.bootloaderVersion);
        dest.writeByte(this.isShaken ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isClose ? (byte) 1 : (byte) 0);
        dest.writeValue(this.rssi);
        dest.writeValue(this.txPower);
        // Only the timestamp is stored; discoveryTime is rebuilt from it on read.
        dest.writeValue(this.timestamp != null ? this.timestamp.getTime() : null);
    }

    private ConfigurableDevice(Parcel in) {
        super(in);
        // Reads must follow writeToParcel's exact order and types.
        this.type = DeviceType.values()[in.readInt()];
        this.deviceId = in.readParcelable(ConfigurableDevice.class.getClassLoader());
        this.macAddress = in.readParcelable(ConfigurableDevice.class.getClassLoader());
        this.appVersion = in.readString();
        this.bootloaderVersion = in.readString();
        this.isShaken = in.readByte() != 0;
        this.isClose = in.readByte() != 0;
        // After a round trip, rssi and txPower stay null if they were null.
        this.rssi = (Integer) in.readValue(Integer.class.getClassLoader());
        this.txPower = (Integer) in.readValue(Integer.class.getClassLoader());
        Long time = (Long) in.readValue(Long.class.getClassLoader());
        this.timestamp = time != null ? new Date(time) : null;
        // Inverse of the constructor's conversion using the clocks at read time: timestamp 998,000
        // with an offset of 950,000 gives 48,000 again, as long as the wall-clock and boot clocks
        // have not drifted apart in between.
        this.discoveryTime = time != null ? time - (System.currentTimeMillis() - SystemClock.elapsedRealtime()) : null;
    }

    public static final Parcelable.Creator<ConfigurableDevice> CREATOR = new Parcelable.Creator<ConfigurableDevice>() {
        @Override public ConfigurableDevice createFromParcel(Parcel in) {
            return new ConfigurableDevice(in);
        }

        @Override public ConfigurableDevice[] newArray(int size) {
            return new ConfigurableDevice[size];
        }
    };

    @Override public String toString() {
        return "ConfigurableDevice{" +
                "type=" + type +
                ", deviceId=" + deviceId +
                ", macAddress=" + macAddress +
                ", appVersion='" + appVersion + '\'' +
                ", bootloaderVersion='" + bootloaderVersion + '\'' +
                ", isShaken=" + isShaken +
                ", isClose=" + isClose +
                ", rssi=" + rssi +
                ", txPower=" + txPower +
                ", timestamp=" + timestamp +
                '}';
    }

}
