// Stands in for the core SDK's Eddystone-TLM data: battery voltage, temperature, advertisement count and uptime.
package com.estimote.coresdk.recognition.packets;

import android.os.Parcel;
import android.os.Parcelable;

public class EddystoneTelemetry implements Parcelable {
    public final int batteryVoltage;
    public final double temperature;
    public final long advertisementCount;
    public final long uptimeMillis;

    public EddystoneTelemetry(int batteryVoltage, double temperature, long advertisementCount, long uptimeMillis) {
        this.batteryVoltage = batteryVoltage;
        this.temperature = temperature;
        this.advertisementCount = advertisementCount;
        this.uptimeMillis = uptimeMillis;
    }

    private EddystoneTelemetry(Parcel in) {
        this(in.readInt(), in.readDouble(), in.readLong(), in.readLong());
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batteryVoltage);
        dest.writeDouble(temperature);
        dest.writeLong(advertisementCount);
        dest.writeLong(uptimeMillis);
    }

    public static final Creator<EddystoneTelemetry> CREATOR = new Creator<EddystoneTelemetry>() {
        @Override public EddystoneTelemetry createFromParcel(Parcel in) {
            return new EddystoneTelemetry(in);
        }

        @Override public EddystoneTelemetry[] newArray(int size) {
            return new EddystoneTelemetry[size];
        }
    };
}
