/*
 * Manages one beacon's configuration over a Bluetooth connection (BeaconNoCloudConnection) and
 * keeps the cloud record in step with it. authenticate() runs two stages in order: a cloud lookup
 * that caches beaconInfo and fires onAuthorized, then the device-level authentication, whose
 * outcome comes back through the callback built in createNoCloudConnection. That callback reads
 * the device settings, usually saves them to the cloud, and then fires onConnected. Each property
 * accessor wraps a device property in a CloudBeaconProperty whose decorate fills cloud builder
 * fields. PropertyChanger batches several such properties, sends one cloud update, and only then
 * writes each value to the device.
 */
package com.estimote.mgmtsdk.connection.api;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.api.EstimoteCloud;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconInfoSettings;
import com.estimote.coresdk.cloud.model.BeaconSecurity;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.feature.fu.ota.BeaconNoCloudConnection;
import com.estimote.mgmtsdk.feature.fu.ota.BeaconOta;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;
import com.estimote.mgmtsdk.feature.settings.mapping.CloudBeaconProperty;
import com.estimote.mgmtsdk.feature.settings.mapping.Property;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * This class serves as an interface for handling beacons from your applications.
 */
@Deprecated
public class BeaconConnection {

    private final MacAddress macAddress;
    /**
     * Created once in each constructor; every device read and write, and every connection state
     * query, goes through it.
     */
    private BeaconNoCloudConnection noCloudConnection;
    /**
     * Cloud-side record, null until authenticate, writeLocationName or a commit succeeds. The
     * decorate methods of proximityUuid, major and minor and the secureUUID paths read it, so a
     * successful authenticate() is expected before using them.
     */
    private BeaconInfo beaconInfo;
    /**
     * Insertion-ordered set: listeners are notified in the order they were added, and adding the
     * same instance twice keeps one entry.
     */
    private final Set<ConnectionCallback> connectionCallbacks;
    /**
     * Defaults to false. When true, onConnected receives the settings read from the device without
     * first saving them to the cloud.
     */
    private boolean disableSavingBeaconSettingsToCloudAfterConnect;
    private final Context context;

    public BeaconConnection(Context context, Beacon beacon, ConnectionCallback connectionCallback) {
        // Uses only the scanned beacon's MAC address; the other Beacon fields are not kept.
        this(context, beacon.getMacAddress(), connectionCallback);
    }

    public BeaconConnection(Context context, MacAddress macAddress, ConnectionCallback connectionCallback) {
        this.context = context;
        this.macAddress = macAddress;
        connectionCallbacks = new LinkedHashSet<>();
        // Registers the listener before the connection object exists, so it is in place for every
        // event that connection reports.
        addConnectionCallback(connectionCallback);
        noCloudConnection = createNoCloudConnection(context, macAddress);

    }

    /**
     * Starts with no listeners; add them with addConnectionCallback before calling authenticate,
     * or its results reach no one.
     */
    public BeaconConnection(Context context, MacAddress macAddress) {
        this.context = context;
        this.macAddress = macAddress;
        connectionCallbacks = new LinkedHashSet<>();
        noCloudConnection = createNoCloudConnection(context, macAddress);

    }

    public void addConnectionCallback(ConnectionCallback connectionCallback) {
        connectionCallbacks.add(connectionCallback);
    }

    public void removeConnectionCallback(ConnectionCallback connectionCallback) {
        connectionCallbacks.remove(connectionCallback);
    }

    public void clearCallbacks() {
        connectionCallbacks.clear();
    }

    /**
     * Stage one of connecting: ownership is checked in the cloud before any Bluetooth work starts,
     * and a cloud failure ends the sequence with no device connection attempt.
     */
    public void authenticate() {
        L.d("Verifying ownership of beacon");
        EstimoteCloud.getInstance().fetchBeaconDetails(macAddress, new CloudCallback<BeaconInfo>() {
            @Override
            public void success(BeaconInfo beaconInfo) {
                // Cached before listeners run, so an onAuthorized handler can already rely on the
                // proximity and security properties.
                BeaconConnection.this.beaconInfo = beaconInfo;
                for (ConnectionCallback callback : connectionCallbacks) {
                    callback.onAuthorized(beaconInfo);
                }
                // The Bluetooth stage starts only after the cloud lookup succeeded. Its success or
                // failure reaches listeners through the callbacks in createNoCloudConnection.
                noCloudConnection.authenticate();
            }

            @Override
            public void failure(EstimoteCloudException e) {
                // Error mapping: a cloud 404 becomes ERROR_CODE_BEACON_NOT_AUTHORIZED. Any other
                // code, for example 500, becomes ERROR_CODE_SERVER_GENERIC with the cloud
                // exception kept as the cause.
                if (e.errorCode == 404) {
                    for (ConnectionCallback callback : connectionCallbacks) {
                        callback.onAuthenticationError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_BEACON_NOT_AUTHORIZED));
                    }
                } else {
                    for (ConnectionCallback callback : connectionCallbacks) {
                        callback.onAuthenticationError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, e));
                    }
                }
            }
        });

    }

    public void close() {
        noCloudConnection.close();
    }

    public boolean isConnected() {
        return noCloudConnection.isConnected();
    }

    public MacAddress getMacAddress() {
        return macAddress;
    }

    /**
     * Can be null; beaconInfoFromCharacteristics treats null as an unknown battery level and
     * leaves that field unset.
     */
    public Integer getBatteryPercent() {
        return noCloudConnection.getBatteryPercent();
    }

    public String getSoftwareVersion() {
        return noCloudConnection.getSoftwareVersion();
    }

    public String getHardwareVersion() {
        return noCloudConnection.getHardwareVersion();
    }

    /**
     * Each call builds a new wrapper around the device property. decorate only sets the matching
     * cloud field, and the device write is done by the wrapped property.
     */
    public Property<BroadcastingPower> broadcastingPower() {
        return new CloudBeaconProperty<BroadcastingPower>(noCloudConnection.broadcastingPower()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, BroadcastingPower newValue) {
                settingsBuilder.setBroadcastingPower(newValue);
            }
        };
    }

    public Property<Integer> advertisingIntervalMillis() {
        return new CloudBeaconProperty<Integer>(noCloudConnection.advertisingIntervalMillis()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Integer newValue) {
                settingsBuilder.setAdvertisingIntervalMillis(newValue);
            }
        };
    }

    /**
     * The cloud update always carries a full UUID, major and minor triple. Fields not being edited
     * are filled from the cached beaconInfo. Example: a commit that changes only the UUID, with
     * cached major 1 and minor 2, sends the new UUID with 1 and 2. If major is also in the same
     * commit, its later setMajor overwrites the cached value, so the order of the queued edits
     * does not matter.
     */
    public Property<UUID> proximityUuid() {
        return new CloudBeaconProperty<UUID>(noCloudConnection.proximityUuid()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, UUID newValue) {
                infoBuilder.setUuid(newValue);
                if (infoBuilder.major == null) {
                    infoBuilder.setMajor(beaconInfo.major);
                }
                if (infoBuilder.minor == null) {
                    infoBuilder.setMinor(beaconInfo.minor);
                }
            }
        };
    }

    /**
     * Same filling rule as proximityUuid: the UUID and minor come from the cached beaconInfo
     * unless another queued edit already set them.
     */
    public Property<Integer> major() {
        return new CloudBeaconProperty<Integer>(noCloudConnection.major()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Integer newValue) {
                infoBuilder.setMajor(newValue);
                if (infoBuilder.uuid == null) {
                    infoBuilder.setUuid(beaconInfo.uuid);
                }
                if (infoBuilder.minor == null) {
                    infoBuilder.setMinor(beaconInfo.minor);
                }
            }
        };
    }


    /**
     * Same filling rule again, with the UUID and major taken from the cache when absent.
     */
    public Property<Integer> minor() {
        return new CloudBeaconProperty<Integer>(noCloudConnection.minor()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Integer newValue) {
                infoBuilder.setMinor(newValue);
                if (infoBuilder.uuid == null) {
                    infoBuilder.setUuid(beaconInfo.uuid);
                }
                if (infoBuilder.major == null) {
                    infoBuilder.setMajor(beaconInfo.major);
                }
            }
        };
    }


    public Property<Boolean> basicPowerMode() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.basicPowerMode()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean newValue) {
                settingsBuilder.setBasicPowerMode(newValue);
            }
        };
    }

    public Property<Boolean> smartPowerMode() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.smartPowerMode()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean newValue) {
                settingsBuilder.setSmartPowerMode(newValue);
            }
        };
    }

    public Property<ConditionalBroadcasting> conditionalBroadcasting() {
        return new CloudBeaconProperty<ConditionalBroadcasting>(noCloudConnection.conditionalBroadcasting()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, ConditionalBroadcasting newValue) {
                settingsBuilder.setConditionalBroadcasting(newValue);
            }
        };
    }

    /**
     * Temperature is never sent to the cloud; the empty decorate leaves both builders untouched.
     */
    public Property<Float> temperature() {
        return new CloudBeaconProperty<Float>(noCloudConnection.temperature()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Float newValue) {

            }

            @Override
            public void getAsync(final Property.Callback<Float> callback) {
                // Fails at once, with no Bluetooth traffic, when disconnected or when the device
                // property reports it is unavailable.
                if (BeaconConnection.this.isConnected() && noCloudConnection.temperature().isAvailable()) {
                    BluetoothGattCharacteristic characteristic = noCloudConnection.estimoteService.getTemperatureReadTriggerCharacteristic();
                    // Writes the read-trigger characteristic first and reads the value only after
                    // that write succeeds; a failed trigger write means onFailure and no read.
                    noCloudConnection.blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic successValue) {
                            noCloudConnection.temperature().getAsync(callback);
                        }

                        @Override
                        public void onFailure(GattError error, int status) {
                            callback.onFailure();
                        }
                    });
                } else {
                    callback.onFailure();
                }
            }
        };
    }

    /**
     * Device-only setting; decorate adds nothing to the cloud update.
     */
    public Property<Float> temperatureCalibration() {
        return new CloudBeaconProperty<Float>(noCloudConnection.temperatureCalibration()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Float newValue) {

            }
        };
    }

    /**
     * Maps onto the device's accelerometerEnabled property and is kept out of the cloud update.
     */
    public Property<Boolean> motionDetectionEnabled() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.accelerometerEnabled()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean newValue) {

            }
        };
    }

    /**
     * Wraps accelerometerState; setMotionListener registers indications on the same device
     * property.
     */
    public Property<MotionState> motionState() {
        return new CloudBeaconProperty<MotionState>(noCloudConnection.accelerometerState()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, MotionState newValue) {

            }
        };
    }

    /**
     * Overrides set so the cloud is contacted before the device. When the requested value equals
     * the current one, the caller gets onSuccess with no cloud or device write.
     */
    public Property<Boolean> secureUUID() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.secureUuid()) {
            @Override
            public void set(final Boolean newValue, final WriteCallback callback) {
                if (newValue != get()) {
                    getInternalEstimoteCloud().setBeaconSecurity(beaconInfo.macAddress, newValue, new CloudCallback<BeaconSecurity>() {
                        @Override
                        public void success(BeaconSecurity event) {
                            // Enabling takes three steps in order: cloud security on, which
                            // returns a real ID, then that ID is written to the device, then the
                            // device's secure flag is set. Each device step is wrapped so that a
                            // failure switches cloud security back off before the error is
                            // reported.
                            if (newValue) {
                                // A null or zero real ID counts as missing; the cloud flag is
                                // rolled back and the caller gets a generic server error.
                                if (event.realId == null || event.realId == 0) {
                                    wrapSecureUUIDRollback(callback).onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, "Missing real ID from Cloud"));
                                } else {
                                    noCloudConnection.realId().set(event.realId, wrapSecureUUIDRollback(new WriteCallback() {
                                        @Override
                                        public void onSuccess() {
                                            noCloudConnection.secureUuid().set(newValue, wrapSecureUUIDRollback(callback));
                                        }

                                        @Override
                                        public void onError(EstimoteDeviceException e) {
                                            callback.onError(e);
                                        }
                                    }));
                                }
                            } else {
                                // Disabling needs no real ID: after the cloud accepts, only the
                                // device flag is written, with no rollback wrapper.
                                noCloudConnection.secureUuid().set(newValue, callback);
                            }
                        }

                        @Override
                        public void failure(EstimoteCloudException e) {
                            // Cloud refusal leaves the device untouched; only the exception's
                            // message text is passed on, not the exception itself.
                            callback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, e.getMessage()));
                        }

                    });
                } else {
                    callback.onSuccess();
                }
            }

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean newValue) {
                // Sets the secure field directly; a commit therefore records the flag in the cloud
                // settings as well.
                settingsBuilder.secure = newValue;
            }
        };
    }

    /**
     * Adds a rollback to error reporting: on failure it sets cloud security to false and then
     * reports the original device error, whether or not that reset succeeded. onSuccess passes
     * straight through.
     */
    private WriteCallback wrapSecureUUIDRollback(final WriteCallback callback) {
        return new WriteCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(final EstimoteDeviceException e) {
                getInternalEstimoteCloud().setBeaconSecurity(beaconInfo.macAddress, false, new CloudCallback<BeaconSecurity>() {
                    @Override
                    public void success(BeaconSecurity beaconSecurity) {
                        callback.onError(e);
                    }

                    @Override
                    public void failure(EstimoteCloudException serverException) {
                        callback.onError(e);
                    }
                });
            }

        };

    }

    /**
     * Requires a live connection even though only the cloud is changed. The update carries just
     * the name, and on success the cached beaconInfo is replaced by the cloud's full reply.
     */
    public void writeLocationName(String name, final WriteCallback writeCallback) {
        if (!isConnected()) {
            writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, "Not connected to beacon. Discarding changing location."));
            return;
        }
        BeaconInfo beaconInfo = new BeaconInfo.Builder().setName(name).build();
        //update beacon name
        getInternalEstimoteCloud().updateBeacon(macAddress, beaconInfo, new CloudCallback<BeaconInfo>() {
            @Override
            public void success(BeaconInfo beaconInfo) {
                BeaconConnection.this.beaconInfo = beaconInfo;
                writeCallback.onSuccess();
            }

            @Override
            public void failure(EstimoteCloudException e) {
                L.e("Cloud status", e);
                writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, e));
            }
        });
    }

    /**
     * Each check ends in exactly one CheckFirmwareCallback method. It needs a connection because
     * the beacon's hardware and software versions come from the device.
     */
    public void checkFirmwareUpdate(final CheckFirmwareCallback callback) {
        if (!noCloudConnection.isConnected()) {
            callback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, "Not connected to beacon. Could not check firmware status."));
            return;
        }
        InternalEstimoteCloud.getInstance().getFirmwareV1(macAddress, new CloudCallback<List<Firmware>>() {
            @Override
            public void success(List<Firmware> firmwareList) {
                Firmware firmware = findLatestFirmware(firmwareList);
                if (firmware == null) {
                    callback.onError(new EstimoteException("Could not find firmware for your beacon"));
                } else {
                    // The first character is dropped from both version strings before
                    // ComparableVersion parses them. Example: if the trimmed cloud string is 4.1.0
                    // and the beacon's is 4.0.0, compareTo is positive and onBeaconNeedsUpdate
                    // fires; an equal or older cloud version counts as up to date.
                    final ComparableVersion firmwareVersion = new ComparableVersion(firmware.software.substring(1));
                    ComparableVersion beaconFirmwareVersion = new ComparableVersion(getSoftwareVersion().substring(1));
                    if (firmwareVersion.compareTo(beaconFirmwareVersion) <= 0) {
                        callback.onBeaconUpToDate(firmware);
                    } else {
                        callback.onBeaconNeedsUpdate(firmware);
                    }
                }
            }

            @Override
            public void failure(EstimoteCloudException e) {
                callback.onError(new EstimoteException("Could not check firmware status"));
            }
        });
    }

    public Property<BroadcastingScheme> broadcastingScheme() {
        return new CloudBeaconProperty<BroadcastingScheme>(noCloudConnection.broadcastingScheme()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, BroadcastingScheme newValue) {
                settingsBuilder.setBroadcastingScheme(newValue);
            }
        };
    }

    public Property<String> eddystoneNamespace() {
        return new CloudBeaconProperty<String>(noCloudConnection.eddystoneNamespace()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, String newValue) {
                settingsBuilder.setEddystoneNamespace(newValue);
            }
        };
    }

    public Property<String> eddystoneInstance() {
        return new CloudBeaconProperty<String>(noCloudConnection.eddystoneInstance()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, String newValue) {
                settingsBuilder.setEddystoneInstance(newValue);
            }
        };
    }

    public Property<String> eddystoneUrl() {
        return new CloudBeaconProperty<String>(noCloudConnection.eddystoneUrl()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, String newValue) {
                settingsBuilder.setEddystoneUrl(newValue);
            }
        };
    }

    /**
     * Triggers a beacon software update.
     *
     * @param callback status callback.
     */
    public void updateBeacon(BeaconOta.Callback callback) {
        // The current Bluetooth connection is closed before BeaconOta starts for the same address.
        close();
        new BeaconOta(context, macAddress,
                new BeaconOta.Callback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                        authenticate();
                    }

                    @Override
                    public void onProgress(float progress, String message) {
                        callback.onProgress(progress, message);
                    }

                    @Override
                    public void onFailure(EstimoteException e) {
                        callback.onFailure(e);
                        authenticate();
                    }
                }
        ).start();
    }

    /**
     * Returns the first list entry whose hardware string equals the beacon's. It depends on the
     * cloud's list order and compares no versions; it returns null when nothing matches.
     */
    private Firmware findLatestFirmware(List<Firmware> firmwareList) {
        for (Firmware firmware : firmwareList) {
            if (firmware.hardware.equals(getHardwareVersion())) {
                return firmware;
            }
        }
        return null;
    }

    /**
     * Protected so it can be overridden. It turns device-level events into ConnectionCallback
     * notifications for every registered listener.
     */
    protected BeaconNoCloudConnection createNoCloudConnection(Context context, final MacAddress macAddress) {
        return new BeaconNoCloudConnection(context, macAddress, new BeaconNoCloudConnection.Callback() {

            @Override
            public void onAuthenticated(BlueRock blueRock) {
                // Snapshot of the values just read from the device, built through this class's own
                // property accessors.
                BeaconInfo beaconInfo = beaconInfoFromCharacteristics();

                if (disableSavingBeaconSettingsToCloudAfterConnect) {
                    for (ConnectionCallback callback : connectionCallbacks) {
                        callback.onConnected(beaconInfo);
                    }
                } else {
                    // Saves the snapshot to the cloud, and listeners receive the cloud's reply
                    // rather than the local snapshot. If the save fails, listeners get
                    // onAuthenticationError even though the Bluetooth authentication itself
                    // succeeded.
                    getInternalEstimoteCloud().updateBeacon(macAddress, beaconInfo, new CloudCallback<BeaconInfo>() {
                        @Override
                        public void success(BeaconInfo beaconInfo) {
                            for (ConnectionCallback callback : connectionCallbacks) {
                                callback.onConnected(beaconInfo);
                            }
                        }

                        @Override
                        public void failure(EstimoteCloudException e) {
                            L.e("Cloud status", e);
                            for (ConnectionCallback callback : connectionCallbacks) {
                                callback.onAuthenticationError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, e));
                            }
                        }
                    });
                }
            }

            @Override
            public void onAuthenticationError(EstimoteDeviceException e) {
                for (ConnectionCallback callback : connectionCallbacks) {
                    // Device-level errors reach listeners wrapped as
                    // ERROR_CODE_BEACON_CONNECTION_FAILED, with the original kept as the cause.
                    callback.onAuthenticationError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_BEACON_CONNECTION_FAILED, e));
                }
            }

            @Override
            public void onDisconnected() {
                for (ConnectionCallback callback : connectionCallbacks) {
                    callback.onDisconnected();
                }
            }
        });
    }

    /**
     * Protected hook used by the write paths. authenticate and checkFirmwareUpdate call the
     * singletons directly instead.
     */
    protected InternalEstimoteCloud getInternalEstimoteCloud() {
        return InternalEstimoteCloud.getInstance();
    }

    /**
     * Hardware and firmware versions are always set. Interval, power and battery are set only when
     * available. The two power-mode flags become false when their property is unavailable.
     */
    private BeaconInfo beaconInfoFromCharacteristics() {
        BeaconInfoSettings.Builder builder = new BeaconInfoSettings.Builder()
                .setHardware(getHardwareVersion())
                .setFirmware(getSoftwareVersion());
        BeaconInfo.Builder builderBeaconInfo = new BeaconInfo.Builder();

        if (advertisingIntervalMillis().isAvailable())
            builder.setAdvertisingIntervalMillis(advertisingIntervalMillis().get());
        if (broadcastingPower().isAvailable())
            builder.setBroadcastingPower(broadcastingPower().get());
        if (getBatteryPercent() != null)
            builder.setBatteryLevel(getBatteryPercent());
        builder.setBasicPowerMode(basicPowerMode().isAvailable() && basicPowerMode().get());
        builder.setSmartPowerMode(smartPowerMode().isAvailable() && smartPowerMode().get());

        // The scheme and Eddystone fields are read only when broadcastingPower is available.
        // Otherwise only the scheme is set, to ESTIMOTE_DEFAULT.
        if (broadcastingPower().isAvailable()) {
            builder.setBroadcastingScheme(broadcastingScheme().get());
            builder.setEddystoneInstance(eddystoneInstance().get());
            builder.setEddystoneNamespace(eddystoneNamespace().get());
            builder.setEddystoneUrl(eddystoneUrl().get());
        } else {
            builder.setBroadcastingScheme(BroadcastingScheme.ESTIMOTE_DEFAULT);
        }

        // The outer BeaconInfo carries only settings, with no UUID, major, minor or name, so the
        // post-connect save sends device settings only.
        return builderBeaconInfo.setSettings(builder.build()).build();
    }

    public void setMotionListener(Property.Callback<MotionState> callback) {
        // A null callback skips this guard and is passed on to setIndicationListener unchanged. A
        // non-null callback gets onFailure when the connection is closed or the property is
        // unavailable.
        if ((!isConnected() || !noCloudConnection.accelerometerState().isAvailable()) && callback != null) {
            L.w("Callback was not registered because connection is closed or property is not available for this firmware.");
            callback.onFailure();
            return;
        }

        noCloudConnection.accelerometerState().setIndicationListener(callback);
    }

    /**
     * Returns a fresh batch each call; queued values have no effect until commit.
     */
    public PropertyChanger edit() {
        return new PropertyChanger();
    }

    /**
     * Helper class to edit multiple properties at once.
     */
    public class PropertyChanger {
        /**
         * Kept in insertion order with duplicates allowed, and never cleared, so calling commit
         * again replays the same cloud update and device writes.
         */
        private List<Pair<CloudBeaconProperty<Object>, Object>> properties = new ArrayList<>();

        public <K> PropertyChanger set(Property<K> property, K newValue) {
            // Only CloudBeaconProperty instances are accepted, because commit needs their decorate
            // and isValid. Any other Property fails this check at once.
            Preconditions.checkArgument(property instanceof CloudBeaconProperty, "Property isn't BeaconConnection's property");

            CloudBeaconProperty<Object> cloudProperty = (CloudBeaconProperty<Object>) property;

            properties.add(Pair.create(cloudProperty, (Object) newValue));
            return this;
        }

        /**
         * Every queued value is validated before anything is sent. The first invalid one stops the
         * commit with ERROR_CODE_INVALID_VALUE and its expected format, and nothing reaches the
         * cloud or the device.
         */
        public void commit(final WriteCallback writeCallback) {
            BeaconInfo.Builder builder = new BeaconInfo.Builder();
            BeaconInfoSettings.Builder settingsBuilder = new BeaconInfoSettings.Builder();

            for (Pair<CloudBeaconProperty<Object>, Object> property : properties) {
                if (!property.first.isValid(property.second)) {
                    writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_INVALID_VALUE, property.first.getExpectedFormat()));
                    return;
                }
                property.first.decorate(builder, settingsBuilder, property.second);
            }

            // One cloud update carries every decorated field. Device writes start only after the
            // cloud accepts it; on cloud failure no device write happens.
            getInternalEstimoteCloud().updateBeacon(macAddress, builder.setSettings(settingsBuilder.build()).build(), new CloudCallback<BeaconInfo>() {
                @Override
                public void success(BeaconInfo beaconInfo) {
                    BeaconConnection.this.beaconInfo = beaconInfo;
                    // Combines the per-property results. The counter starts at the number of
                    // queued properties and counts down on each success. The caller's onSuccess
                    // fires only at zero, and only the first error is forwarded. Example: three
                    // properties, two succeed and one fails; the counter stops at 1, so the caller
                    // gets one onError and never onSuccess.
                    WriteCallback catchAllCallback = new WriteCallback() {
                        int counter = properties.size();
                        boolean didSendError;

                        @Override
                        public void onSuccess() {
                            counter--;
                            if (counter == 0) {
                                writeCallback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(EstimoteDeviceException e) {
                            if (!didSendError) {
                                didSendError = true;
                                writeCallback.onError(e);
                            }
                        }
                    };
                    for (Pair<CloudBeaconProperty<Object>, Object> pair : properties) {
                        pair.first.set(pair.second, catchAllCallback);
                    }
                    // With an empty batch the counter starts at zero and is never decremented, so
                    // success is reported here, after an otherwise empty cloud update.
                    if (properties.isEmpty()) {
                        writeCallback.onSuccess();
                    }
                }

                @Override
                public void failure(EstimoteCloudException e) {
                    writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, e));
                }
            });
        }
    }


    /**
     * Exactly one of these methods is called per checkFirmwareUpdate call: not connected, no
     * matching hardware and cloud failure all lead to onError.
     */
    public interface CheckFirmwareCallback {
        void onBeaconUpToDate(Firmware firmware);

        void onBeaconNeedsUpdate(Firmware newFirmwareAvailable);

        void onError(EstimoteException e);
    }

    /**
     * Completion callback for cloud and device writes. PropertyChanger calls onSuccess once for
     * the whole batch, not once per property.
     */
    public interface WriteCallback {
        void onSuccess();

        void onError(EstimoteDeviceException e);
    }

    /**
     * On a successful connection the order is onAuthorized after the cloud lookup, then
     * onConnected after device authentication and the optional cloud save. onAuthenticationError
     * can replace either step.
     */
    public interface ConnectionCallback {
        void onConnected(BeaconInfo beaconInfo);

        void onDisconnected();

        void onAuthorized(BeaconInfo beaconInfo);

        void onAuthenticationError(EstimoteDeviceException e);

    }
}
