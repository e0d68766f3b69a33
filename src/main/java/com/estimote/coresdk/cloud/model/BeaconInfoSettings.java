/*
 * Holds a beacon's reported configuration, which Gson fills from JSON keys covering battery,
 * firmware, range, power modes, broadcasting and Eddystone identifiers. It is nested inside
 * BeaconInfo and follows the same pattern: final public fields, a builder() copy for edits, and
 * field-by-field equals and hashCode. For Parcel transfer, the 14 fields are written and read in
 * one fixed order, and the three enum fields are stored as ordinals with -1 meaning null.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconInfoSettings implements Parcelable {
    /**
     * Boxed types throughout let any setting be null when the cloud JSON leaves the key out.
     */
    @SerializedName("battery")
    public final Integer batteryLevel;

    @SerializedName("hardware")
    public final String hardware;

    @SerializedName("firmware")
    public final String firmware;

    /**
     * The JSON key is range, but Gson maps it onto the BroadcastingPower enum field.
     */
    @SerializedName("range")
    public final BroadcastingPower broadcastingPower;

    /**
     * Unlike the other keys, this one is camelCase. The annotation string must match the JSON
     * exactly for Gson to fill it.
     */
    @SerializedName("advertisingInterval")
    public final Integer advertisingIntervalMillis;

    /**
     * Boolean rather than boolean, so there are three states: true, false, and null when absent.
     */
    @SerializedName("basic_power_mode")
    public final Boolean basicPowerMode;

    @SerializedName("smart_power_mode")
    public final Boolean smartPowerMode;

    @SerializedName("conditional_broadcasting")
    public final ConditionalBroadcasting conditionalBroadcasting;

    @SerializedName("broadcasting_scheme")
    public final BroadcastingScheme broadcastingScheme;

    /**
     * Read from the JSON key firmware_newest.
     */
    @SerializedName("firmware_newest")
    public final Boolean isFirmwareUpToDate;

    @SerializedName("eddystone_namespace_id")
    public final String eddystoneNamespace;

    @SerializedName("eddystone_instance_id")
    public final String eddystoneInstance;

    @SerializedName("eddystone_url")
    public final String eddystoneUrl;

    /**
     * Read from the JSON key security. toString prints it in quotes even though it is a Boolean.
     */
    @SerializedName("security")
    public final Boolean secure;

    /**
     * The 14 parameters are positional and several share a type (four Strings apart from the
     * Eddystone group, four Booleans). Builder.build() and any other caller must keep this exact
     * order.
     */
    public BeaconInfoSettings(Integer batteryLevel,
                              String hardware,
                              String firmware,
                              BroadcastingPower broadcastingPower,
                              Integer advertisingIntervalMillis,
                              Boolean basicPowerMode,
                              Boolean smartPowerMode,
                              ConditionalBroadcasting conditionalBroadcasting,
                              BroadcastingScheme broadcastingScheme,
                              Boolean isFirmwareUpToDate,
                              String eddystoneNamespace,
                              String eddystoneInstance,
                              String eddystoneUrl,
                              Boolean secure) {
        this.batteryLevel = batteryLevel;
        this.hardware = hardware;
        this.firmware = firmware;
        this.broadcastingPower = broadcastingPower;
        this.advertisingIntervalMillis = advertisingIntervalMillis;
        this.basicPowerMode = basicPowerMode;
        this.smartPowerMode = smartPowerMode;
        this.conditionalBroadcasting = conditionalBroadcasting;
        this.broadcastingScheme = broadcastingScheme;
        this.isFirmwareUpToDate = isFirmwareUpToDate;
        this.eddystoneNamespace = eddystoneNamespace;
        this.eddystoneInstance = eddystoneInstance;
        this.eddystoneUrl = eddystoneUrl;
        this.secure = secure;
    }

    /**
     * String fields and secure are wrapped in single quotes; numbers, enums and the other Booleans
     * are printed bare.
     */
    @Override
    public String toString() {
        return "BeaconInfoSettings{" +
                "batteryLevel=" + batteryLevel +
                ", hardware='" + hardware + '\'' +
                ", firmware='" + firmware + '\'' +
                ", broadcastingPower=" + broadcastingPower +
                ", advertisingIntervalMillis=" + advertisingIntervalMillis +
                ", basicPowerMode=" + basicPowerMode +
                ", smartPowerMode=" + smartPowerMode +
                ", conditionalBroadcasting=" + conditionalBroadcasting +
                ", broadcastingScheme=" + broadcastingScheme +
                ", isFirmwareUpToDate=" + isFirmwareUpToDate +
                ", eddystoneNamespace='" + eddystoneNamespace + '\'' +
                ", eddystoneInstance='" + eddystoneInstance + '\'' +
                ", eddystoneUrl='" + eddystoneUrl + '\'' +
                ", secure='" + secure + '\'' +
                '}';
    }

    /**
     * Checks all 14 fields, with null equal only to null. The three enum fields
     * (broadcastingPower, conditionalBroadcasting, broadcastingScheme) are compared by identity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconInfoSettings that = (BeaconInfoSettings) o;

        if (batteryLevel != null ? !batteryLevel.equals(that.batteryLevel) : that.batteryLevel != null)
            return false;
        if (hardware != null ? !hardware.equals(that.hardware) : that.hardware != null)
            return false;
        if (firmware != null ? !firmware.equals(that.firmware) : that.firmware != null)
            return false;
        if (broadcastingPower != that.broadcastingPower) return false;
        if (advertisingIntervalMillis != null ? !advertisingIntervalMillis.equals(that.advertisingIntervalMillis) : that.advertisingIntervalMillis != null)
            return false;
        if (basicPowerMode != null ? !basicPowerMode.equals(that.basicPowerMode) : that.basicPowerMode != null)
            return false;
        if (smartPowerMode != null ? !smartPowerMode.equals(that.smartPowerMode) : that.smartPowerMode != null)
            return false;
        if (conditionalBroadcasting != that.conditionalBroadcasting) return false;
        if (broadcastingScheme != that.broadcastingScheme) return false;
        if (isFirmwareUpToDate != null ? !isFirmwareUpToDate.equals(that.isFirmwareUpToDate) : that.isFirmwareUpToDate != null)
            return false;
        if (eddystoneNamespace != null ? !eddystoneNamespace.equals(that.eddystoneNamespace) : that.eddystoneNamespace != null)
            return false;
        if (eddystoneInstance != null ? !eddystoneInstance.equals(that.eddystoneInstance) : that.eddystoneInstance != null)
            return false;
        if (eddystoneUrl != null ? !eddystoneUrl.equals(that.eddystoneUrl) : that.eddystoneUrl != null)
            return false;
        return secure != null ? secure.equals(that.secure) : that.secure == null;

    }

    /**
     * Hashes the same 14 fields as equals, in constructor order, using the 31-multiplier fold with
     * 0 for null. This keeps equal objects at equal hashes.
     */
    @Override
    public int hashCode() {
        int result = batteryLevel != null ? batteryLevel.hashCode() : 0;
        result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
        result = 31 * result + (firmware != null ? firmware.hashCode() : 0);
        result = 31 * result + (broadcastingPower != null ? broadcastingPower.hashCode() : 0);
        result = 31 * result + (advertisingIntervalMillis != null ? advertisingIntervalMillis.hashCode() : 0);
        result = 31 * result + (basicPowerMode != null ? basicPowerMode.hashCode() : 0);
        result = 31 * result + (smartPowerMode != null ? smartPowerMode.hashCode() : 0);
        result = 31 * result + (conditionalBroadcasting != null ? conditionalBroadcasting.hashCode() : 0);
        result = 31 * result + (broadcastingScheme != null ? broadcastingScheme.hashCode() : 0);
        result = 31 * result + (isFirmwareUpToDate != null ? isFirmwareUpToDate.hashCode() : 0);
        result = 31 * result + (eddystoneNamespace != null ? eddystoneNamespace.hashCode() : 0);
        result = 31 * result + (eddystoneInstance != null ? eddystoneInstance.hashCode() : 0);
        result = 31 * result + (eddystoneUrl != null ? eddystoneUrl.hashCode() : 0);
        result = 31 * result + (secure != null ? secure.hashCode() : 0);
        return result;
    }

    /**
     * Copies every current value into a new Builder. A caller can change one setting and build a
     * separate instance without touching this one.
     */
    public Builder builder() {
        return new Builder()
                .setBatteryLevel(batteryLevel)
                .setHardware(hardware)
                .setFirmware(firmware)
                .setBroadcastingPower(broadcastingPower)
                .setAdvertisingIntervalMillis(advertisingIntervalMillis)
                .setBasicPowerMode(basicPowerMode)
                .setSmartPowerMode(smartPowerMode)
                .setConditionalBroadcasting(conditionalBroadcasting)
                .setBroadcastingScheme(broadcastingScheme)
                .setIsFirmwareUpToDate(isFirmwareUpToDate)
                .setEddystoneNamespace(eddystoneNamespace)
                .setEddystoneInstance(eddystoneInstance)
                .setEddystoneUrl(eddystoneUrl)
                .setSecure(secure);
    }

    /**
     * Public mutable fields with chainable setters. Nothing is checked before build().
     */
    public static class Builder {
        public Integer batteryLevel;
        public String hardware;
        public String firmware;
        public BroadcastingPower broadcastingPower;
        public Integer advertisingIntervalMillis;
        public Boolean basicPowerMode;
        public Boolean smartPowerMode;
        public ConditionalBroadcasting conditionalBroadcasting;
        public BroadcastingScheme broadcastingScheme;
        /**
         * Named isUpToDate here but filled by setIsFirmwareUpToDate. build() passes it into the
         * isFirmwareUpToDate constructor slot.
         */
        public Boolean isUpToDate;
        public String eddystoneNamespace;
        public String eddystoneInstance;
        public String eddystoneUrl;
        public Boolean secure;

        public Builder setBatteryLevel(Integer batteryLevel) {
            this.batteryLevel = batteryLevel;
            return this;
        }

        public Builder setHardware(String hardware) {
            this.hardware = hardware;
            return this;
        }

        public Builder setFirmware(String firmware) {
            this.firmware = firmware;
            return this;
        }

        public Builder setBroadcastingPower(BroadcastingPower broadcastingPower) {
            this.broadcastingPower = broadcastingPower;
            return this;
        }

        public Builder setAdvertisingIntervalMillis(Integer advertisingIntervalMillis) {
            this.advertisingIntervalMillis = advertisingIntervalMillis;
            return this;
        }

        public Builder setBasicPowerMode(Boolean basicPowerMode) {
            this.basicPowerMode = basicPowerMode;
            return this;
        }

        public Builder setSmartPowerMode(Boolean smartPowerMode) {
            this.smartPowerMode = smartPowerMode;
            return this;
        }

        public Builder setConditionalBroadcasting(ConditionalBroadcasting conditionalBroadcasting) {
            this.conditionalBroadcasting = conditionalBroadcasting;
            return this;
        }

        public Builder setBroadcastingScheme(BroadcastingScheme broadcastingScheme) {
            this.broadcastingScheme = broadcastingScheme;
            return this;
        }

        public Builder setIsFirmwareUpToDate(Boolean isFirmwareUpToDate) {
            this.isUpToDate = isFirmwareUpToDate;
            return this;
        }

        /**
         * The parameter is called namespaceId, but the value goes into eddystoneNamespace
         * unchanged.
         */
        public Builder setEddystoneNamespace(String namespaceId) {
            this.eddystoneNamespace = namespaceId;
            return this;
        }

        public Builder setEddystoneInstance(String instanceId) {
            this.eddystoneInstance = instanceId;
            return this;
        }

        public Builder setEddystoneUrl(String url) {
            this.eddystoneUrl = url;
            return this;
        }

        public Builder setSecure(Boolean secure) {
            this.secure = secure;
            return this;
        }

        public BeaconInfoSettings build() {
            // Arguments follow the constructor's parameter order one for one. Putting two
            // same-typed values, such as hardware and firmware, in each other's place would
            // compile and silently swap them.
            return new BeaconInfoSettings(batteryLevel, hardware, firmware, broadcastingPower, advertisingIntervalMillis, basicPowerMode, smartPowerMode, conditionalBroadcasting, broadcastingScheme, isUpToDate, eddystoneNamespace, eddystoneInstance, eddystoneUrl, secure);
        }
    }

    /**
     * Returns 0 because no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 14 fields in constructor order. The protected Parcel constructor reads them back
     * in exactly this sequence, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the type, so a null Integer or Boolean comes back as null rather than a
        // default.
        dest.writeValue(this.batteryLevel);
        dest.writeString(this.hardware);
        dest.writeString(this.firmware);
        // Enum written as its ordinal, or -1 when null. For example, a value at position 3 is
        // written as 3 and restored by values()[3].
        dest.writeInt(this.broadcastingPower == null ? -1 : this.broadcastingPower.ordinal());
        dest.writeValue(this.advertisingIntervalMillis);
        dest.writeValue(this.basicPowerMode);
        dest.writeValue(this.smartPowerMode);
        dest.writeInt(this.conditionalBroadcasting == null ? -1 : this.conditionalBroadcasting.ordinal());
        // The ternary is written the other way round from the two lines above, but the encoding is
        // the same: ordinal, or -1 for null.
        dest.writeInt(this.broadcastingScheme != null ? this.broadcastingScheme.ordinal() : -1);
        dest.writeValue(this.isFirmwareUpToDate);
        // writeString and readString carry null strings as well, so absent Eddystone identifiers
        // stay null.
        dest.writeString(this.eddystoneNamespace);
        dest.writeString(this.eddystoneInstance);
        dest.writeString(this.eddystoneUrl);
        dest.writeValue(this.secure);
    }

    /**
     * Mirrors writeToParcel step by step. Every read consumes the next slot, so a skipped or extra
     * read misaligns everything after it.
     */
    protected BeaconInfoSettings(Parcel in) {
        this.batteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        this.hardware = in.readString();
        this.firmware = in.readString();
        int tmpBroadcastingPower = in.readInt();
        // -1 marks null. Any other number is used as an index into the enum's constants, so it
        // relies on the enum's declaration order being unchanged.
        this.broadcastingPower = tmpBroadcastingPower == -1 ? null : BroadcastingPower.values()[tmpBroadcastingPower];
        this.advertisingIntervalMillis = (Integer) in.readValue(Integer.class.getClassLoader());
        this.basicPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.smartPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int tmpConditionalBroadcasting = in.readInt();
        this.conditionalBroadcasting = tmpConditionalBroadcasting == -1 ? null : ConditionalBroadcasting.values()[tmpConditionalBroadcasting];
        int tmpBroadcastingScheme = in.readInt();
        // For example, EDDYSTONE_URL is declared third, so it is written as 2 and restored here as
        // BroadcastingScheme.values()[2].
        this.broadcastingScheme = tmpBroadcastingScheme == -1 ? null : BroadcastingScheme.values()[tmpBroadcastingScheme];
        this.isFirmwareUpToDate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.eddystoneNamespace = in.readString();
        this.eddystoneInstance = in.readString();
        this.eddystoneUrl = in.readString();
        this.secure = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    /**
     * Static CREATOR required by Android's Parcelable contract. BeaconInfo's readParcelable relies
     * on it to rebuild nested settings.
     */
    public static final Creator<BeaconInfoSettings> CREATOR = new Creator<BeaconInfoSettings>() {
        @Override
        public BeaconInfoSettings createFromParcel(Parcel source) {
            return new BeaconInfoSettings(source);
        }

        @Override
        public BeaconInfoSettings[] newArray(int size) {
            return new BeaconInfoSettings[size];
        }
    };
}
