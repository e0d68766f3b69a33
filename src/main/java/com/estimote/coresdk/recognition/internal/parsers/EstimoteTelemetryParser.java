/*
 * Assembles each device's telemetry packet from several separate advertisements. One advertisement
 * must be an id frame carrying a 16-byte id: either a service frame, or a proximity frame with
 * version above 0. Two telemetry frames, subframe A and subframe B, each carry an 8-byte id. All
 * three are matched through the telemetryPackets map, keyed by the first 8 id bytes. tryParse
 * returns null until one entry has all three parts, then takeIfComplete removes that entry and
 * returns its packet.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Duration;
import com.estimote.coresdk.recognition.utils.Vector;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EstimoteTelemetryParser extends AbstractParser<EstimoteTelemetry> {

	private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

	/**
	 * Values of the low nibble of the first service data byte.
	 */
	private static final int SERVICE_FRAME   = 0x00;
	private static final int PROXIMITY_FRAME = 0x01;
	private static final int TELEMETRY_FRAME = 0x02;

	/**
	 * Values of the low two bits of the byte that follows the 8-byte id in telemetry frames.
	 */
	private static final int TELEMETRY_SUBFRAME_A = 0x0;
	private static final int TELEMETRY_SUBFRAME_B = 0x1;

    /**
     * Partially assembled {@link EstimoteTelemetry} packets, keyed by short device id.
     */
    private HashMap<DeviceId, TelemetryEntry> telemetryPackets = new HashMap<>();

	public EstimoteTelemetryParser(RssiCache rssiCache, Listener<EstimoteTelemetry> listener) {
		super(rssiCache, listener);
	}

	@Override
	public EstimoteTelemetry tryParse(UnparsedScanRecord unparsedScanRecord) {
		if (unparsedScanRecord.scanRecord == null ||
				unparsedScanRecord.scanRecord.getServiceData() == null ||
				unparsedScanRecord.scanRecord.getServiceData().size() == 0 ||
				unparsedScanRecord.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) == null)
			return null;

		byte[] data = unparsedScanRecord.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);
		if (data == null)
			return null;

		ByteBuffer buffer = ByteBuffer.wrap(data);
		byte protocolAndVersion = buffer.get();
		// Example: header 0x22 gives frame type 2 and protocol version 2.
		int frameType = protocolAndVersion & 0x0F;
		int protocolVersion = (protocolAndVersion & 0xF0) >> 4;

		byte[] deviceIdBytes;
		DeviceId payloadDeviceId;
		DeviceId telemetryId;

		if (frameType == SERVICE_FRAME || (frameType == PROXIMITY_FRAME && protocolVersion > 0)) {
            deviceIdBytes = new byte[16];
            buffer.get(deviceIdBytes);

            // The key is only the first 8 id bytes, so the id frame and the 8-byte telemetry
            // frames find the same entry.
            telemetryId = DeviceId.fromBytes(deviceIdBytes, 0, 8);
            TelemetryEntry telemetryEntry = getTelemetry(telemetryId);

            telemetryEntry.telemetry.deviceId = DeviceId.fromBytes(deviceIdBytes);
            telemetryEntry.hasId = true;

            return takeIfComplete(telemetryId, telemetryEntry);
        } else if (frameType == TELEMETRY_FRAME) {
            deviceIdBytes = new byte[8];
            buffer.get(deviceIdBytes);
            payloadDeviceId = DeviceId.fromBytes(deviceIdBytes);

			telemetryId = payloadDeviceId;

			// Subframe values 2 and 3 fall through to null. By that point the entry has already
			// been created and its rssi and timestamp updated.
			int tf = buffer.get();
			int subframe = tf & 0x3;

            TelemetryEntry telemetryEntry = getTelemetry(telemetryId);
            EstimoteTelemetry telemetry = telemetryEntry.telemetry;
            // This must be set before the subframe parsers run, because both branch on
            // protocolVersion.
            telemetry.protocolVersion = protocolVersion;
            telemetry.rssi = unparsedScanRecord.rssi;
            // Treats the scan timestamp as milliseconds on the elapsedRealtime clock and shifts it
            // to wall-clock time. Example: wall time 1,000,000, elapsed 50,000 and scan 49,000
            // give 999,000.
            telemetry.timestamp =
                    new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + unparsedScanRecord.timestamp);

            if (subframe == TELEMETRY_SUBFRAME_A) {
				parseSubframeA(telemetry, buffer);
                telemetryEntry.hasFrameA = true;

                return takeIfComplete(telemetryId, telemetryEntry);
            } else if (subframe == TELEMETRY_SUBFRAME_B) {
				parseSubframeB(telemetry, buffer);
                telemetryEntry.hasFrameB = true;

                return takeIfComplete(telemetryId, telemetryEntry);
            }
		}
		return null;
	}

    public EstimoteTelemetry takeIfComplete(DeviceId telemetryId, TelemetryEntry telemetryEntry) {
        // Removing the entry means the next frames for this key start a fresh packet.
        if (telemetryEntry.hasId && telemetryEntry.hasFrameA && telemetryEntry.hasFrameB) {
            telemetryPackets.remove(telemetryId);
            Preconditions.checkNotNull(telemetryEntry.telemetry.deviceId);
            return telemetryEntry.telemetry;
        } else {
            return null;
        }
    }

	/**
	 * Each acceleration value is a signed byte scaled by 2/127, so 64 gives about 1.008. The extra
	 * bytes after the flags depend on the version. Version 1 reads an error byte. Version 2 and
	 * above take the error bits from flag bits 2–3 and read a 4-byte pressure. Version 0 reads
	 * nothing further.
	 */
	private void parseSubframeA(EstimoteTelemetry telemetry, ByteBuffer buffer) {
		//Acceleration x, -2 to 2 G
		double x = buffer.get() * 2.0 / 127.0;
		//Acceleration y, -2 to 2 G
		double y = buffer.get() * 2.0 / 127.0;
		//Acceleration z, -2 to 2 G
		double z = buffer.get() * 2.0 / 127.0;

		telemetry.accelerometer = new Vector(x, y, z);

		//Previous motion duration
		telemetry.previousMotionDuration = parseDuration(buffer.get());

		//Current motion duration
		telemetry.motionDuration = parseDuration(buffer.get());

		//flags
		byte flags = buffer.get();

		//lower two bits indicate moving
		telemetry.motionState = (flags & 0x03) > 0;


		//upper four bits are the GPIO states
		telemetry.GPIO = new boolean[]{
				(flags & 0x10) > 0,
				(flags & 0x20) > 0,
				(flags & 0x40) > 0,
				(flags & 0x80) > 0
		};

		if (telemetry.protocolVersion == 1) {
			byte errors = buffer.get();
			telemetry.applicationError = (errors & 0b00000001) > 0;
			telemetry.rtcError = (errors & 0b00000010) > 0;
		}
		if (telemetry.protocolVersion >= 2) {
			telemetry.applicationError = ((flags & 0b00000100) >> 2) > 0;
			telemetry.rtcError = ((flags & 0b00001000) >> 3) > 0;
			byte[] b = new byte[4];
			buffer.get(b);
			// Little-endian 24.8 fixed point: bytes 00 10 8A 01 form 0x018A1000, which divided by
			// 256 gives 100880.0.
			long pressure = (b[0] & 0xFF) + ((b[1] & 0xFF) << 8) + ((b[2] & 0xFF) << 16) + ((b[3] & 0xFF) << 24); // little endian
			telemetry.pressure = pressure / 256.0;
		}
		else
			telemetry.pressure = 0.0;
	}

	/**
	 * Magnetometer values are signed bytes divided by 128, so they fall between -1.0 and about
	 * 0.992. Example for ambient light: byte 0x35 gives 0.72 × 2³ × 5 = 28.8.
	 */
	private void parseSubframeB(EstimoteTelemetry telemetry, ByteBuffer buffer) {
		//Magnetometer x
		double x = buffer.get() / 128.0;
		//Magnetometer y
		double y = buffer.get() / 128.0;
		//Magnetometer z
		double z = buffer.get() / 128.0;

		telemetry.magnetometer = new Vector(x, y, z);

		//Ambient light
		byte ambientLight = buffer.get();

		// lux = 0.72 * (2^high_4bits) * low_4bits
		telemetry.ambientLight = 0.72 * Math.pow(2.0, (ambientLight & 0xF0) >>> 4) * (ambientLight & 0x0F);

		short uptime = 0;
		byte[] uptimeArr = new byte[2];
		buffer.get(uptimeArr, 0, 2);
		// This 16-bit little-endian field packs three things. Bits 0–11 hold the uptime value and
		// bits 12–13 its unit. Bits 14–15 hold the low two bits of the temperature, so they are
		// masked off next.
		uptime = (short) ((uptimeArr[0] & 0xFF) + ((uptimeArr[1] & 0xFF) << 8));

		uptime = (short) (uptime & 0b0011111111111111);
		byte uptimeUnit = (byte) ((uptime & 0b0011000000000000) >> 12);
		int uptimeValue = (uptime & 0b0000111111111111);

		// Example: bytes 2C 11 form 0x112C, giving unit 1 and value 300, so 300 minutes. Weeks are
		// disabled here, so unit 3 always means plain days.
		telemetry.uptime = parseDuration(uptimeUnit, uptimeValue, false);

		int temp1 = (uptimeArr[1] & 0xC0) >>> 6;

		int temp2 = buffer.get() & 0xFF;

		int temp3 = buffer.get() & 0xFF;

		// The 12-bit temperature is assembled from 2 + 8 + 2 bits and divided by 16. Results of
		// 128 or more wrap negative. Example: temp2 0x90 with the other bits zero gives 36.0,
		// while 0xFF0 gives 255.0, which becomes -1.0.
		short temp15 = (short) (temp1 | (temp2 << 2) | ((temp3 & 0x03) << 10));
		double temperature = temp15 / 16.0;
		if (temperature >= 128) {
			temperature = temperature - 256;
		}
		telemetry.temperature = temperature;


		int volt1 = buffer.get();
		int volt2 = (temp3 & 0xFF) >> 2;

		// Example: volt1 0x30 and temp3 0xB8 give (48 << 6) | 46, which is 3118.
		short voltage = (short) ((volt1 << 6) | volt2);
		telemetry.batteryVoltage = voltage;

		// Version 1 and above send a battery percentage, with 255 meaning unknown (null). Version
		// 0 sends error flags in this position instead.
		if (telemetry.protocolVersion > 0) {
			int batteryPercentage = buffer.get() & 0xFF;
			if (batteryPercentage != 255) {
				telemetry.batteryPercentage = batteryPercentage;
			}
			else {
				telemetry.batteryPercentage = null;
			}
		}
		else {
			byte flags = buffer.get();
			telemetry.applicationError = (flags & 0b00000001) > 0;
			telemetry.rtcError = (flags & 0b00000010) > 0;
		}
	}

	public Duration parseDuration(byte input) {
		// Example: 0x45 gives unit 1 and value 5, so 5 minutes.
		int unit = (input & 0b11000000) >> 6;
		int duration = (input & 0b00111111);
		return parseDuration((byte) unit, duration, true);
	}

	public Duration parseDuration(byte unit, int duration, boolean enableWeeks) {
		switch (unit) {
			case (0): return new Duration(TimeUnit.SECONDS, duration);
			case (1): return new Duration(TimeUnit.MINUTES, duration);
			case (2): return new Duration(TimeUnit.HOURS, duration);
			// With weeks enabled, values below 32 are days and values of 32 or more are multiplied
			// by 7, so 40 gives 280 days. Unit values outside 0–3 return null.
			case (3): return enableWeeks ?
					duration < 32 ? new Duration(TimeUnit.DAYS, duration) : new Duration(TimeUnit.DAYS, duration * 7)
					: new Duration(TimeUnit.DAYS, duration);
			default: return null;
		}
	}

	private TelemetryEntry getTelemetry(DeviceId deviceId) {
		// Get-or-create: the first frame seen for a key creates its entry.
		TelemetryEntry entry = telemetryPackets.get(deviceId);
		if (entry == null) {
			entry = new TelemetryEntry();
			telemetryPackets.put(deviceId, entry);
		}
		return entry;
	}


	/**
	 * Tracks which of the three parts have arrived for one key, with the packet object that all of
	 * them fill.
	 */
	private static class TelemetryEntry {
        public boolean hasId;
        public boolean hasFrameA;
        public boolean hasFrameB;

        public EstimoteTelemetry telemetry = new EstimoteTelemetry();

        public TelemetryEntry() {}
	}
}
