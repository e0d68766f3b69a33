/*
 * Wraps Estimote SDK callbacks in RxJava streams for the beacon set-up flow. connectObservable
 * must be subscribed and its manager ready before findDevice can discover devices, since both use
 * the beaconManager field. connectToDevice opens the BeaconConnection held in the connection
 * field, and readDeviceSettings, syncSettings and updateDeviceSettings then work on it. deviceName
 * is set from the cloud info on connect and again after a successful name write. The Flowables use
 * the LATEST backpressure strategy, so a slow subscriber gets only the newest item.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.content.Context;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.feature.settings.mapping.Property;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function3;

import java.util.List;
import java.util.UUID;

import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

/**
 * Manages beacon devices through the Estimote management SDK: discovery through its
 * BeaconManager, one device connection at a time through BeaconConnection.
 */
public final class EstimoteManagementDelegate implements ManagementDelegate {

    /**
     * Comes from EstimoteConfiguration, which holds the application context.
     */
    private final Context context;

    /**
     * Set only once a connectObservable subscription reports its service ready, and cleared when
     * that subscription is cancelled.
     */
    private BeaconManager beaconManager;
    /**
     * The single open device connection; connectToDevice closes any earlier one before it opens a
     * new one.
     */
    private BeaconConnection connection;
    /** The name the cloud holds for the connected beacon. */
    private String deviceName;

    private EstimoteManagementDelegate(Context context) {
        this.context = context;
    }

    /**
     * The context is taken from the configuration, so the instance holds the application context.
     */
    public static ManagementDelegate create(Context app, EstimoteConfiguration configuration) {
        return new EstimoteManagementDelegate(configuration.getContext());
    }

    @Override
    public Flowable<BeaconManager> connectObservable() {
        return Flowable.create(new FlowableOnSubscribe<BeaconManager>() {
            @Override
            public void subscribe(final FlowableEmitter<BeaconManager> e) {
                // Each subscription creates and connects its own BeaconManager, which is stored
                // and emitted only in the ready callback; the stream never completes on its own.
                final BeaconManager manager = new BeaconManager(context);
                manager.connect(new BeaconManager.ServiceReadyCallback() {
                    @Override
                    public void onServiceReady() {
                        BeaconsLog.i("Estimote beacon manager ready");
                        beaconManager = manager;
                        e.onNext(manager);
                    }
                });
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        // Clears the field only while it still points to this subscription's
                        // manager, so cancelling an older subscription leaves a newer manager in
                        // place; this manager is disconnected either way.
                        if (beaconManager == manager) {
                            beaconManager = null;
                        }
                        manager.disconnect();
                    }
                });
            }
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<List<ConfigurableDevice>> findDevice() {
        return Flowable.create(new FlowableOnSubscribe<List<ConfigurableDevice>>() {
            @Override
            public void subscribe(final FlowableEmitter<List<ConfigurableDevice>> e) {
                // Fails at once when no ready manager has been delivered yet, rather than waiting
                // for one.
                if (beaconManager == null) {
                    e.onError(new IllegalStateException("Beacon manager is not connected"));
                    return;
                }
                // Each discovery batch is emitted as one list; a later subscription replaces the
                // listener that an earlier one set on the same manager.
                beaconManager.setConfigurableDevicesListener(new BeaconManager.ConfigurableDevicesListener() {
                    @Override
                    public void onConfigurableDevicesFound(List<ConfigurableDevice> configurableDevices) {
                        e.onNext(configurableDevices);
                    }
                });
                beaconManager.startConfigurableDevicesDiscovery();
            }
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public void stopFindingDevice() {
        if (beaconManager != null) {
            beaconManager.stopConfigurableDevicesDiscovery();
        }
    }

    @Override
    public Flowable<ConfigurableDevice> connectToDevice(final ConfigurableDevice device) {
        return Flowable.create(new FlowableOnSubscribe<ConfigurableDevice>() {
            @Override
            public void subscribe(final FlowableEmitter<ConfigurableDevice> e) {
                // Closes any earlier connection first, so only one device is connected at a time.
                stopDeviceConnection();
                connection = new BeaconConnection(context, device.macAddress, new BeaconConnection.ConnectionCallback() {
                    @Override
                    public void onAuthorized(BeaconInfo beaconInfo) {
                        BeaconsLog.i("Beacon authorized: " + device.macAddress);
                    }

                    @Override
                    public void onConnected(BeaconInfo beaconInfo) {
                        // Kept for readDeviceSettings, which puts it into the NextBeacon it
                        // builds; null when the SDK gives no beacon info.
                        deviceName = beaconInfo == null ? null : beaconInfo.name;
                        e.onNext(device);
                    }

                    @Override
                    public void onAuthenticationError(EstimoteDeviceException exception) {
                        e.onError(exception);
                    }

                    @Override
                    public void onDisconnected() {
                        // A disconnect completes the stream, while an authentication error ends it
                        // with that exception.
                        e.onComplete();
                    }
                });
                // The connection callbacks above fire only after authentication has been started
                // here.
                connection.authenticate();
            }
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public void stopDeviceConnection() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public Flowable<NextBeacon> readDeviceSettings() {
        // The connection is captured when the method is called, so a missing connection gives an
        // error stream at once, and a later reconnect doesn't change which connection the returned
        // stream reads.
        final BeaconConnection current = connection;
        if (current == null) {
            return Flowable.error(new IllegalStateException("No beacon connected"));
        }
        // Combines the three reads once all have arrived; the first read that fails fails the
        // whole stream.
        return Single.zip(read(current.proximityUuid()), read(current.major()), read(current.minor()),
                new Function3<UUID, Integer, Integer, NextBeacon>() {
                    @Override
                    public NextBeacon apply(UUID uuid, Integer major, Integer minor) {
                        return new NextBeacon(uuid.toString(), major, minor, deviceName);
                    }
                }).toFlowable();
    }

    @Override
    public Flowable<NextBeacon> updateDeviceSettings(ConfigurableDevice device, NextBeacon beacon) {
        // Performs the same write as syncSettings.
        return syncSettings(beacon);
    }

    /**
     * The identifiers and the power that the beacon's range needs go to the device and the cloud
     * in one edit; the name goes to the cloud after it.
     */
    @Override
    public Flowable<NextBeacon> syncSettings(final NextBeacon beacon) {
        // Captured at call time, as in readDeviceSettings.
        final BeaconConnection current = connection;
        if (current == null) {
            return Flowable.error(new IllegalStateException("No beacon connected"));
        }
        return Flowable.create(new FlowableOnSubscribe<NextBeacon>() {
            @Override
            public void subscribe(final FlowableEmitter<NextBeacon> e) {
                // UUID.fromString throws for a string that isn't a UUID, and Flowable.create turns
                // that throw into an error on the stream. The beacon's range goes through
                // NextBeacon.getPowerTx to a dBm value for the broadcasting power.
                current.edit()
                        .set(current.proximityUuid(), UUID.fromString(beacon.getUUID()))
                        .set(current.major(), beacon.getMajor())
                        .set(current.minor(), beacon.getMinor())
                        .set(current.broadcastingPower(),
                                BroadcastingPower.fromDbm(NextBeacon.getPowerTx(beacon.getRange())))
                        .commit(new BeaconConnection.WriteCallback() {
                            @Override
                            public void onSuccess() {
                                // The name write starts only after the settings commit succeeds,
                                // so a failed commit never writes the name.
                                current.writeLocationName(beacon.getName(), new BeaconConnection.WriteCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Set only after both writes succeed; the stream then
                                        // emits the beacon once and completes.
                                        deviceName = beacon.getName();
                                        e.onNext(beacon);
                                        e.onComplete();
                                    }

                                    @Override
                                    public void onError(EstimoteDeviceException exception) {
                                        e.onError(exception);
                                    }
                                });
                            }

                            @Override
                            public void onError(EstimoteDeviceException exception) {
                                e.onError(exception);
                            }
                        });
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Turns one asynchronous property read into a Single; a failed read gives an
     * IllegalStateException, since the failure callback carries no cause.
     */
    private static <T> Single<T> read(final Property<T> property) {
        return Single.create(new SingleOnSubscribe<T>() {
            @Override
            public void subscribe(final SingleEmitter<T> e) {
                property.getAsync(new Property.Callback<T>() {
                    @Override
                    public void onValueReceived(T value) {
                        e.onSuccess(value);
                    }

                    @Override
                    public void onFailure() {
                        e.onError(new IllegalStateException("Could not read beacon setting"));
                    }
                });
            }
        });
    }
}
