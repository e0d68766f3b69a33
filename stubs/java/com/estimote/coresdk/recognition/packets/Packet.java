// Stands in for the core SDK's base of tracked packets: a packet type and a unique key, parcelled with its subclass.
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Packet implements Parcelable {
    public final PacketType packetType;

    public Packet(PacketType packetType) {
        this.packetType = packetType;
    }

    protected Packet(Parcel in) {
        this.packetType = PacketType.values()[in.readInt()];
    }

    public PacketType getPacketType() {
        return packetType;
    }

    public abstract String getUniqueKey();

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(packetType.ordinal());
    }
}
