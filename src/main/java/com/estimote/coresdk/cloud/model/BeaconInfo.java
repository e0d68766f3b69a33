/*
 * Carries one beacon's cloud record, which Gson fills from JSON keys such as uuid, mac and
 * settings, with the device configuration nested in BeaconInfoSettings. Public final fields are
 * set only by the constructors. To change a value, call builder(), which copies every field into a
 * mutable Builder whose build() yields a new instance. The record can be flattened into an Android
 * Parcel, and writeToParcel and the Parcel constructor must handle the same eight fields in the
 * same order. equals and hashCode use those same eight fields.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class BeaconInfo implements Parcelable {
    /**
     * Boxed and object types let each field be null when the JSON leaves the key out.
     */
    @SerializedName("uuid")
    public final UUID uuid;

    @SerializedName("major")
    public final Integer major;

    @SerializedName("minor")
    public final Integer minor;

    @SerializedName("mac")
    public final MacAddress macAddress;

    @SerializedName("name")
    public final String name;

    @SerializedName("color")
    public final Color color;

    @SerializedName("battery_life_expectancy_in_days")
    public final Double batteryLifeExpectancyInDays;

    @SerializedName("settings")
    public final BeaconInfoSettings settings;

    public BeaconInfo(UUID uuid, Integer major, Integer minor, MacAddress macAddress, String name, Color color, Double batteryLifeExpectancyInDays, BeaconInfoSettings settings) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
        this.name = name;
        this.color = color;
        this.batteryLifeExpectancyInDays = batteryLifeExpectancyInDays;
        this.settings = settings;
    }

    /**
     * uuid, macAddress and name are wrapped in single quotes; the numbers, color and settings are
     * not.
     */
    @Override
    public String toString() {
        return "BeaconInfo{" +
                "uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", macAddress='" + macAddress + '\'' +
                ", name='" + name + '\'' +
                ", color=" + color +
                ", batteryLifeExpectancyInDays=" + batteryLifeExpectancyInDays +
                ", settings=" + settings +
                '}';
    }

    /**
     * Compares all eight fields with null counting as equal to null. color is an enum, so identity
     * comparison is enough.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconInfo that = (BeaconInfo) o;

        if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
        if (major != null ? !major.equals(that.major) : that.major != null) return false;
        if (minor != null ? !minor.equals(that.minor) : that.minor != null) return false;
        if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
            return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (color != that.color) return false;
        if (batteryLifeExpectancyInDays != null ? !batteryLifeExpectancyInDays.equals(that.batteryLifeExpectancyInDays) : that.batteryLifeExpectancyInDays != null)
            return false;
        return settings != null ? settings.equals(that.settings) : that.settings == null;

    }

    /**
     * Folds the same eight fields as equals in the same order, multiplying by 31 at each step and
     * using 0 for null. Objects that are equal therefore hash the same.
     */
    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (major != null ? major.hashCode() : 0);
        result = 31 * result + (minor != null ? minor.hashCode() : 0);
        result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (batteryLifeExpectancyInDays != null ? batteryLifeExpectancyInDays.hashCode() : 0);
        result = 31 * result + (settings != null ? settings.hashCode() : 0);
        return result;
    }

    /**
     * Copies the current values so a caller can replace one field and build a new instance while
     * this one stays unchanged.
     */
    public Builder builder() {
        return new Builder()
                .setUuid(uuid)
                .setMajor(major)
                .setMinor(minor)
                .setMacAddress(macAddress)
                .setName(name)
                .setColor(color)
                .setBatteryLifeExpectancy(batteryLifeExpectancyInDays)
                .setSettings(settings);
    }

    /**
     * Fields are public and mutable and there is no validation, so build() passes any nulls
     * straight to the constructor.
     */
    public static class Builder {
        public UUID uuid;
        public Integer major;
        public Integer minor;
        public MacAddress macAddress;
        public String name;
        public Color color;
        public Double batteryLifeExpectancy;
        public BeaconInfoSettings settings;

        public Builder setUuid(UUID uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setMajor(Integer major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(Integer minor) {
            this.minor = minor;
            return this;
        }

        public Builder setMacAddress(MacAddress macAddress) {
            this.macAddress = macAddress;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setColor(Color color) {
            this.color = color;
            return this;
        }

        /**
         * Stored as batteryLifeExpectancy here but becomes batteryLifeExpectancyInDays on the
         * built object.
         */
        public Builder setBatteryLifeExpectancy(Double batteryLifeExpectancy) {
            this.batteryLifeExpectancy = batteryLifeExpectancy;
            return this;
        }

        public Builder setSettings(BeaconInfoSettings settings) {
            this.settings = settings;
            return this;
        }

        /**
         * Arguments are positional. Keep their order in line with the constructor, because
         * swapping major and minor (both Integer) would still compile.
         */
        public BeaconInfo build() {
            return new BeaconInfo(uuid, major, minor, macAddress, name, color, batteryLifeExpectancy, settings);
        }
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each step here has a matching read, in the same position, in the protected constructor
     * below. Adding or reordering a field on only one side shifts every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before the value, so null survives the trip and the reader
        // gets back the same boxed type.
        dest.writeValue(this.uuid);
        dest.writeValue(this.major);
        dest.writeValue(this.minor);
        dest.writeValue(this.macAddress);
        dest.writeString(this.name);
        // The enum goes in as its ordinal, with -1 for null. For example, the constant at position
        // 2 is written as 2 and read back with Color.values()[2]. Reordering the Color constants
        // changes what a written ordinal decodes to.
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
        dest.writeValue(this.batteryLifeExpectancyInDays);
        // The nested settings are written with flags 0 and read back with readParcelable using the
        // BeaconInfoSettings class loader.
        dest.writeParcelable(this.settings, 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: uuid, major, minor, mac, name, color
     * ordinal, battery days, then settings.
     */
    protected BeaconInfo(Parcel in) {
        this.uuid = (UUID) in.readValue(UUID.class.getClassLoader());
        this.major = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minor = (Integer) in.readValue(Integer.class.getClassLoader());
        this.macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
        this.name = in.readString();
        int tmpColor = in.readInt();
        // -1 is the marker writeToParcel uses for a null color. Any other value indexes the enum's
        // constants directly.
        this.color = tmpColor == -1 ? null : Color.values()[tmpColor];
        this.batteryLifeExpectancyInDays = (Double) in.readValue(Double.class.getClassLoader());
        this.settings = in.readParcelable(BeaconInfoSettings.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract requires this static CREATOR. It rebuilds objects through the
     * Parcel constructor.
     */
    public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
        @Override
        public BeaconInfo createFromParcel(Parcel source) {
            return new BeaconInfo(source);
        }

        @Override
        public BeaconInfo[] newArray(int size) {
            return new BeaconInfo[size];
        }
    };
}
