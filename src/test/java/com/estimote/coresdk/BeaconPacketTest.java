/*
 * Builds raw Bluetooth advertisement bytes by hand and feeds them to the beacon library's parsers
 * and recognizers under Robolectric. iBeacon packets go through BeaconParser as UnparsedScanRecord
 * objects, built with the library's own ScanRecord. The Eddystone and nearable packets go through
 * EstimoteScanResult, which wraps the platform's ScanRecord. The checks cover the parsed fields,
 * distance ordering, which frame type is recognized and a signed temperature reading.
 */
package com.estimote.coresdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.SystemClock;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.internal.estimators.caches.CacheType;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCacheBuilder;
import com.estimote.coresdk.recognition.internal.parsers.AbstractParser;
import com.estimote.coresdk.recognition.internal.parsers.BeaconParser;
import com.estimote.coresdk.recognition.internal.parsers.UnparsedScanRecord;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.scanning_sdk.packet_provider.parsers.EstimoteNearableParser;
import com.estimote.scanning_sdk.packet_provider.recognizers.EddystoneUidRecognizer;
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScanResult;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The beacon job: a scan packet is parsed into a beacon, and distance orders beacons. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconPacketTest {
    private static final UUID VENUE_UUID = UUID.fromString("3f1a6c2e-9b44-4d1e-8a57-0c2d9e4b7a10");

    /** Flags, then Apple manufacturer data holding an iBeacon frame. */
    private static byte[] iBeaconAdvertisement(UUID uuid, int major, int minor, int measuredPower) {
        // 30 bytes: 3 flag bytes, a 6-byte header, 16 for the UUID, 2 each for major and minor,
        // and 1 for measured power. ByteBuffer writes big-endian, and casting 60000 to short keeps
        // its 16 bits, so the packet still carries 60000 for the parser to read.
        return ByteBuffer.allocate(30)
                .put(new byte[]{0x02, 0x01, 0x06})
                .put(new byte[]{0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) measuredPower)
                .array();
    }

    private static Beacon parse(byte[] advertisement, int rssi, String mac) {
        Context context = RuntimeEnvironment.getApplication();
        // A remote device for the given MAC, so the parsed beacon can report that address.
        BluetoothDevice device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getRemoteDevice(mac);
        final List<Beacon> found = new ArrayList<>();
        // The collected beacons are filled in by the listener, and the test expects the parser to
        // report success for the packet.
        BeaconParser parser = new BeaconParser(new RssiCacheBuilder(CacheType.NO_CACHE).build(),
                new AbstractParser.Listener<Beacon>() {
                    @Override public void onParsed(Beacon beacon, long timestamp) {
                        found.add(beacon);
                    }
                });
        assertTrue(parser.parse(new UnparsedScanRecord(device, rssi, ScanRecord.parseFromBytes(advertisement),
                SystemClock.elapsedRealtime())));
        // This throws if the listener was never called.
        return found.get(0);
    }

    @Test
    public void scanPacketBecomesBeaconAndNearerBeaconComesFirst() {
        // Both beacons share the UUID, major and measured power but differ in minor, MAC and
        // signal. -61 is the stronger signal, so near must get the smaller distance estimate.
        Beacon near = parse(iBeaconAdvertisement(VENUE_UUID, 501, 60000, -59), -61, "D1:22:33:44:55:66");
        Beacon far = parse(iBeaconAdvertisement(VENUE_UUID, 501, 7, -59), -88, "D1:22:33:44:55:77");

        assertEquals(VENUE_UUID, near.getProximityUUID());
        assertEquals(501, near.getMajor());
        assertEquals(60000, near.getMinor());
        assertEquals(-59, near.getMeasuredPower());
        assertEquals(-61, near.getRssi());
        assertEquals("D1:22:33:44:55:66", near.getMacAddress().toString());

        assertTrue(RegionUtils.computeAccuracy(near) < RegionUtils.computeAccuracy(far));
    }

    /** Flags, the service list naming Eddystone (0xFEAA), and its service data holding one frame. */
    private static byte[] eddystoneAdvertisement(byte[] frame) {
        // 7 bytes of flags and service list plus a 4-byte service-data header. That header's
        // length byte counts its type byte, the 2-byte service id and the frame, hence
        // frame.length + 3.
        return ByteBuffer.allocate(11 + frame.length)
                .put(new byte[]{0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE})
                .put(new byte[]{(byte) (frame.length + 3), 0x16, (byte) 0xAA, (byte) 0xFE}).put(frame)
                .array();
    }

    private static EstimoteScanResult scanResult(byte[] advertisement) {
        BluetoothDevice device = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("D1:22:33:44:55:88");
        // One device and an RSSI of -70 serve every packet here, so only the advertisement bytes
        // differ between tests.
        return new EstimoteScanResult(device, -70, SystemClock.elapsedRealtimeNanos(),
                android.bluetooth.le.ScanRecord.parseFromBytes(advertisement));
    }

    @Test
    public void eddystoneUidScanSkipsUrlFrames() {
        byte[] urlFrame = {0x10, (byte) 0xEE, 0x03, 'o', 'p', 't', 'i', 'x', 0x07};
        byte[] uidFrame = new byte[20];

        // Both frames use the same wrapper. The recognizer must reject the URL frame and accept
        // the 20-byte one.
        assertFalse(new EddystoneUidRecognizer().recognize(scanResult(eddystoneAdvertisement(urlFrame))));
        assertTrue(new EddystoneUidRecognizer().recognize(scanResult(eddystoneAdvertisement(uidFrame))));
    }

    @Test
    public void nearableBelowZeroReadsNegativeTemperature() {
        byte[] frame = new byte[20];
        frame[0] = 1;
        // -2.5 degrees is -40 sixteenths, 0xFD8 in the 12 low bits of bytes 11 and 12 (little-endian).
        frame[11] = (byte) 0xD8;
        frame[12] = 0x0F;
        // 27 bytes: a 7-byte header of flags and manufacturer data, then the 20-byte frame.
        byte[] advertisement = ByteBuffer.allocate(27)
                .put(new byte[]{0x02, 0x01, 0x06, 0x17, (byte) 0xFF, 0x5D, 0x01}).put(frame).array();

        assertEquals(-2.5,
                new EstimoteNearableParser().parse(scanResult(advertisement)).getTemperature(), 0.001);
    }
}
