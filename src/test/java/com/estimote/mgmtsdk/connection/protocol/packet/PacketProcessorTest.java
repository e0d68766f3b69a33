/*
 * Four tests with reflection-built fakes: a WRITE packet chain fed back into the same
 * PacketProcessor must reassemble to the original payload; stopping a syncable-devices scan must
 * drop its subscription; a failed settings-version confirmation must not stop later ones; a failed
 * mesh-list request must be repeated only once virtual time passes 30 seconds. The fake helper
 * answers every call on an interface through one InvocationHandler. The scanner helper builds on
 * it a scanner whose launcher captures the packet-found action in a list. The settings test then
 * calls that captured action by hand, as if packets had been scanned.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.legacy_settings.LegacySettingsManager;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity;
import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager;
import com.estimote.managemet_sdk.configuration_manager.ManagementSDK;
import com.estimote.managemet_sdk.configuration_manager.SyncableDevice;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.InMemoryLocalDataStorage;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.SingleSubject;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;

/** The beacon settings job: a payload written in chunks is put together again as it was sent. */
public class PacketProcessorTest {

    @Test
    public void payloadLongerThanOneChunkReassemblesUnchanged() {
        byte[] payload = "https://optix.app/venue".getBytes();
        final List<byte[]> received = new ArrayList<>();
        PacketProcessor processor = new PacketProcessor();
        // The listener is registered for register 0x42, the same id the chain is built for below;
        // any device or packet error fails the test at once instead of leaving received empty.
        processor.setPacketListener(0x42, new PacketProcessor.PacketListener() {
            @Override public void onPacketReceived(int registerId, byte[] data,
                    Set<Packet.StatusType> chunkStatuses) {
                received.add(data);
            }

            @Override public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
                fail("device error " + error);
            }

            @Override public void onPacketError(PacketError error) {
                fail("packet error " + error);
            }
        });

        // The payload is 23 ASCII bytes, so with at most 16 payload bytes per packet the chain
        // needs at least two packets, for example 16 and 7. Each one is handed back to
        // dataReceived in order, as if it had arrived over the air.
        for (byte[] packet : processor.createPacketChain(Packet.PacketType.WRITE, 0x42, payload)) {
            // 4 header bytes and at most 16 payload bytes: one BLE write of 20 bytes.
            assertTrue(packet.length <= 20);
            processor.dataReceived(packet);
        }
        // get(0) throws if the listener never fired, so the test also fails when the last chunk
        // does not complete the payload.
        assertArrayEquals(payload, received.get(0));
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler answer) {
        // Every method of the proxy, including ones a test never expects, is routed to answer; the
        // cast is unchecked but holds because the proxy implements exactly type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, answer);
    }

    /** A scanner whose scans hand their packet action to packetFound. */
    @SuppressWarnings("unchecked")
    private static BluetoothScanner scanner(List<Function1<Object, Unit>> packetFound) {
        // Any call on the scanner returns a launcher. Builder calls on the launcher return the
        // launcher itself so chains keep working, and withOnPacketFoundAction also records its
        // action. start returns a handler whose every method does nothing and returns null.
        return fake(BluetoothScanner.class, (scanner, scan, none) -> fake(BluetoothScanner.ScanLauncher.class,
                (launcher, method, args) -> {
                    if (method.getName().equals("withOnPacketFoundAction")) packetFound.add((Function1<Object, Unit>) args[0]);
                    return method.getName().equals("start")
                            ? fake(BluetoothScanner.ScanHandler.class, (handler, stop, no) -> null) : launcher;
                }));
    }

    private static EstimoteConnectivity connectivity(String deviceId) {
        // Every method of this connectivity packet returns deviceId, so whichever getter the code
        // under test reads gets that string.
        return fake(EstimoteConnectivity.class, (packet, method, args) -> deviceId);
    }

    @Test
    public void stoppedSyncableDevicesScanIsReleased() {
        // The scan source given to ManagementSDK.initialize is this subject; hasObservers on it
        // shows afterwards whether anyone is still subscribed to the scan.
        SingleSubject<Collection<EstimoteConnectivity>> scan = SingleSubject.create();
        ManagementSDK.initialize(fake(ManagementCloud.class, (c, m, a) -> null),
                fake(LegacySettingsManager.class, (l, m, a) -> null), () -> scan);

        // The scan is stopped before the subject emits anything, so either callback firing means
        // results leaked past stop.
        new ConfigurationManager().scanForSyncableDevices(new ConfigurationManager.SyncableDevicesScanCallback() {
            @Override public void onSyncableDevicesFound(Collection<? extends SyncableDevice> devices) { fail("found after stop"); }
            @Override public void onSyncableDevicesScanError(Throwable cause) { fail("error after stop"); }
        }).stop();
        assertFalse(scan.hasObservers());
    }

    @Test
    public void failedSettingsConfirmationLeavesLaterOnesConfirmed() {
        InMemoryLocalDataStorage store = new InMemoryLocalDataStorage();
        // The stored ids are the first eight characters of the connectivity ids used below, with
        // versions 2 and 3 waiting to be confirmed.
        store.setToBeConfirmedDeviceIdToSettingsVersionMapping("aaaaaaaa", 2);
        store.setToBeConfirmedDeviceIdToSettingsVersionMapping("bbbbbbbb", 3);
        List<Object> requests = new ArrayList<>();
        // Each cloud call records its first argument. The first call fails with an IOException and
        // every later one succeeds, so only the request for the first device hits an error.
        ManagementCloud cloud = fake(ManagementCloud.class, (c, method, args) -> {
            requests.add(args[0]);
            return requests.size() == 1
                    ? Observable.error(new IOException("offline")) : Observable.just(ManagementCloud.RequestStatus.SUCCESS);
        });
        List<Function1<Object, Unit>> packetFound = new ArrayList<>();
        // execute starts a scan through the fake scanner, which leaves the packet-found action at
        // index 0 of packetFound.
        new ConfirmSettingsVersionBasedOnScannedConnectivityPackets(scanner(packetFound), store, cloud).execute();

        packetFound.get(0).invoke(connectivity("aaaaaaaa11112222"));
        packetFound.get(0).invoke(connectivity("bbbbbbbb33334444"));
        // Two requests mean the packet for the second device was still handled after the first
        // request failed.
        assertEquals(2, requests.size());
    }

    @Test
    public void failedMeshListIsAskedAgainOnlyAfterTheSyncInterval() {
        TestScheduler time = new TestScheduler();
        // Routing the computation scheduler to a TestScheduler stops timers until advanceTimeBy
        // moves virtual time. The reset in finally restores the real schedulers for other tests.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        try {
            int[] calls = new int[1];
            // defer counts each subscription. The first fails, and later ones never emit or end,
            // so a retry cannot fail again and trigger more calls.
            ManagementCloud cloud = fake(ManagementCloud.class, (c, method, args) -> Observable.defer(() -> ++calls[0] == 1
                    ? Observable.error(new IOException("offline")) : Observable.never()));
            new ReadMeshReportUseCase(scanner(new ArrayList<>()), cloud, new InMemoryLocalDataStorage()).execute();
            assertEquals(1, calls[0]);

            // Advancing 30 virtual seconds must produce exactly one more request. Together with
            // the count of 1 right after execute, this shows the retry waits for the interval.
            time.advanceTimeBy(30, TimeUnit.SECONDS);
            assertEquals(2, calls[0]);
        } finally {
            RxJavaPlugins.reset();
        }
    }
}
