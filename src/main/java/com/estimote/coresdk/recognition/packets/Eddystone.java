/*
 * Immutable packet for one Eddystone advertisement from a MAC address, holding calibrated TX
 * power, RSSI, a timestamp and whichever UID, URL, telemetry or EID fields were present. The
 * constructor derives the packet type from the non-null fields in a fixed priority. equals and
 * hashCode cover the MAC and the frame identity fields (namespace, instance, URL, EID) but ignore
 * power, RSSI, timestamp and telemetry. Parceling writes fields in the order the Parcel
 * constructor reads them back.
 */
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.MacAddress;

import java.util.Date;

public class Eddystone extends Packet {

    public final MacAddress macAddress;
    public final int calibratedTxPower;
    public final int rssi;
    public final Date timestamp;
    public final String namespace;
    public final String instance;
    public final String url;
    public final Long telemetryLastSeenMillis;
    public final EddystoneTelemetry telemetry;
    public final EddystoneEID eid;

    public Eddystone(MacAddress macAddress, int calibratedTxPower, int rssi, Date timestamp,
                     String namespace, String instance, String url,
                     Long telemetryLastSeenMillis, EddystoneTelemetry telemetry,
                     EddystoneEID eid) {
        // The type is computed statically from the arguments, because the superclass constructor
        // must run before any field is assigned.
        super(decidePacketType(namespace, instance, url, telemetryLastSeenMillis, telemetry, eid));
        this.macAddress = Preconditions.checkNotNull(macAddress, "macAddress == null");
        this.calibratedTxPower = calibratedTxPower;
        this.rssi = rssi;
        this.timestamp = timestamp;
        this.namespace = namespace;
        this.instance = instance;
        this.url = url;
        this.telemetryLastSeenMillis = telemetryLastSeenMillis;
        this.telemetry = telemetry;
        this.eid = eid;
    }

    private static PacketType decidePacketType(String namespace, String instanceId, String url,
                                               Long telemetryLastSeenMillis,
                                               EddystoneTelemetry telemetry, EddystoneEID eid) {
        // Telemetry wins first: a packet with telemetry, a last-seen time and a URL is typed
        // EDDYSTONE_TELEMETRY, while telemetry without a last-seen time falls through to the other
        // checks.
        if (telemetry != null && telemetryLastSeenMillis != null) {
            return PacketType.EDDYSTONE_TELEMETRY;
        } else if (namespace != null && instanceId != null) {
            // Needs both namespace and instance; one alone does not count as UID.
            return PacketType.EDDYSTONE_UID;
        } else if (url != null) {
            return PacketType.EDDYSTONE_URL;
        } else if (eid != null) {
            return PacketType.EDDYSTONE_EID;
        } else {
            // Reached when no identifying field is set, for example telemetry with a null
            // last-seen time and nothing else.
            return PacketType.EDDYSTONE_GENERAL;
        }
    }

    /**
     * Checks the fields directly, not packetType, so a telemetry-typed packet that also carries a
     * namespace and instance still reports true.
     */
    public boolean isUid() {
        return this.namespace != null && this.instance != null;
    }

    public boolean isUrl() {
        return this.url != null;
    }

    public boolean isEid() {
        return this.eid != null;
    }

    /**
     * Includes the packet type, so the same MAC gives separate keys for its UID, URL, EID and
     * telemetry packets.
     */
    @Override public String getUniqueKey() {
        return packetType.text + "-" + macAddress.toHexString();
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Eddystone eddystone = (Eddystone) o;

        // macAddress cannot be null because the constructor checks it.
        if (!macAddress.equals(eddystone.macAddress)) return false;
        if (namespace != null ? !namespace.equals(eddystone.namespace) : eddystone.namespace != null)
            return false;
        if (instance != null ? !instance.equals(eddystone.instance) : eddystone.instance != null)
            return false;
        if (eid != null ? !eid.equals(eddystone.eid) : eddystone.eid != null)
            return false;
        return url != null ? url.equals(eddystone.url) : eddystone.url == null;

    }

    /**
     * Hashes exactly the fields compared in equals, in a fixed order, so equal packets hash alike.
     */
    @Override public int hashCode() {
        int result = macAddress.hashCode();
        result = 31 * result + (namespace != null ? namespace.hashCode() : 0);
        result = 31 * result + (instance != null ? instance.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (eid != null ? eid.hashCode() : 0);
        return result;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.macAddress);
        dest.writeInt(this.calibratedTxPower);
        dest.writeInt(this.rssi);
        // Requires a non-null timestamp; getTime on null throws.
        dest.writeLong(this.timestamp.getTime());
        dest.writeString(this.namespace);
        dest.writeString(this.instance);
        dest.writeString(this.url);
        // Serializable form keeps a null Long as null, which readLong could not.
        dest.writeSerializable(this.telemetryLastSeenMillis);
        dest.writeParcelable(this.telemetry, flags);
        dest.writeParcelable(this.eid, flags);
    }

    /**
     * Must read in writeToParcel's exact order; the MAC goes through readValue to match
     * writeValue.
     */
    public Eddystone(Parcel in) {
        super(in);
        this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
        this.calibratedTxPower = in.readInt();
        this.rssi = in.readInt();
        this.timestamp = new Date(in.readLong());
        this.namespace = in.readString();
        this.instance = in.readString();
        this.url = in.readString();
        this.telemetryLastSeenMillis = (Long) in.readSerializable();
        this.telemetry = in.readParcelable(EddystoneTelemetry.class.getClassLoader());
        this.eid = in.readParcelable(EddystoneEID.class.getClassLoader());
    }

    public static final Parcelable.Creator<Eddystone> CREATOR = new Parcelable.Creator<Eddystone>() {
        @Override public Eddystone createFromParcel(Parcel source) {
            return new Eddystone(source);
        }

        @Override public Eddystone[] newArray(int size) {
            return new Eddystone[size];
        }
    };
}
