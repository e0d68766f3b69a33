/*
 * Decodes proximity frames found in service data under a fixed service UUID into EstimoteLocation
 * packets. tryParse smooths the RSSI through rssiCache before calling parse. parse reads a header
 * byte; its upper nibble (the protocol version) selects an 8- or 16-byte device id and how power
 * and channel are laid out.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.UUID;

public class EstimoteLocationParser extends AbstractParser<EstimoteLocation> {

	private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

	public EstimoteLocationParser(RssiCache rssiCache, Listener<EstimoteLocation> listener) {
		super(rssiCache, listener);
	}

	@Override
	protected EstimoteLocation tryParse(UnparsedScanRecord unparsedScanRecord) {
		// The rssi handed to parse is rssiCache's estimate built from the device, raw rssi and
		// timestamp, not the raw reading.
		return parse(unparsedScanRecord.scanRecord,
				rssiCache.getEstimatedRssiForDevice(unparsedScanRecord.device, unparsedScanRecord.rssi, unparsedScanRecord.timestamp),
				unparsedScanRecord.getTime());
	}

	private static boolean isProximity(ScanRecord scanRecord) {
		// Frame type is the low nibble of the first service data byte, and 1 marks a proximity
		// frame.
		return scanRecord 		  != null
				&& scanRecord.getServiceData() 			  != null
				&& scanRecord.getServiceData().size() 	  != 0
				&& scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null
				&& (scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0] & 0x0F) == 0x01;
	}

	/**
	 * Index 0 maps to 0 and indices 1–3 map to 37, 38 and 39. The channel is masked with 0x03
	 * before lookup, so the index always stays in range.
	 */
	private static int[] chanelMap = new int[] {
			0,
			37,
			38,
			39
	};

	public EstimoteLocation parse(ScanRecord scanRecord, int rssi, Date timestamp) {
		if (!isProximity(scanRecord))
			return null;

		byte[] data = scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);
		ByteBuffer buffer = ByteBuffer.wrap(data);
		byte protocolAndVersion = buffer.get();
		// Example: header 0x21 gives version 2 and frame type 1, so a 16-byte id is read.
		int protocolVersion = (protocolAndVersion & 0xF0) >> 4;

		byte[] deviceIdBytes = new byte[protocolVersion == 0 ? 8 : 16];
		// ByteBuffer.get throws BufferUnderflowException if the service data is shorter than the
		// id being read.
		buffer.get( deviceIdBytes );
		DeviceId deviceId = DeviceId.fromBytes(deviceIdBytes);

		byte powerAndChannel = buffer.get();

		byte txPower;

		byte channel;

		if (protocolVersion == 0) {
			// lower 4 bits are the power level, upper 4 bits are the channel
			txPower = (byte) parseBroadcastingPower(powerAndChannel).powerInDbm;
			// Shifting a signed byte sign-extends it, which is why the result is masked to 4 bits.
			// Example: 0x23 gives channel 2, which maps to 38, and power code 3, which gives
			// LEVEL_4.
			channel = (byte) (((byte) (powerAndChannel >> 4)) & 0x0F);
		}
		else {
			// one byte power, followed by one byte channel
			txPower = powerAndChannel;
			channel = buffer.get();
		}

		return new EstimoteLocation(
				deviceId,
				rssi,
				txPower,
				chanelMap[channel & 0x03],
				timestamp
		);
	}

	private BroadcastingPower parseBroadcastingPower(byte input) {
		// Codes 0–7 map to LEVEL_1–LEVEL_8 and codes 8–15 fall back to LEVEL_4.
		byte power = (byte)(input & 0xf);
		switch (power) {
			case (0): return BroadcastingPower.LEVEL_1;
			case (1): return BroadcastingPower.LEVEL_2;
			case (2): return BroadcastingPower.LEVEL_3;
			case (3): return BroadcastingPower.LEVEL_4;
			case (4): return BroadcastingPower.LEVEL_5;
			case (5): return BroadcastingPower.LEVEL_6;
			case (6): return BroadcastingPower.LEVEL_7;
			case (7): return BroadcastingPower.LEVEL_8;
			default: return BroadcastingPower.LEVEL_4;
		}
	}
}
