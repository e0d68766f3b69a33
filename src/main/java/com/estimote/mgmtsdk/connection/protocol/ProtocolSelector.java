/*
 * Works out which protocol family a connected device speaks from its discovered GATT services,
 * then builds a bundle of matching parts: the Protocol, authenticator, firmware updater, cloud
 * sync engine and property descriptor list. The packet service is checked first, then the
 * nearables service, then the Estimote or OTA service; null is returned when none match. The
 * bundle later filters its descriptors by firmware version and by what its protocol reports as
 * available.
 */
package com.estimote.mgmtsdk.connection.protocol;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CharacteristicsPropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CharacteristicsProtocol;
import com.estimote.mgmtsdk.connection.protocol.characteristic.ClassicAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearableCloudSyncEngine;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablePropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablesAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearablesProtocol;
import com.estimote.mgmtsdk.connection.protocol.packet.DeviceCloudSyncEngine;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketAuthenticator;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketPropertyDescriptors;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketProtocol;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;
import com.estimote.mgmtsdk.feature.fu.dfu.DeviceFirmwareUpdaterAdapter;
import com.estimote.mgmtsdk.feature.fu.dfu.NearableFirmwareUpdater;
import com.estimote.mgmtsdk.feature.fu.ota.BeaconOtaAdapter;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BluetoothGattService arrived in API 18. This annotation only quiets lint and does not guard
 * calls on older versions.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ProtocolSelector {

    private static final UUID NEARABLES_GENERIC_SERVICE = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
    /**
     * The packet protocol is chosen only when this service carries both characteristics below and
     * no auth service is present.
     */
    private static final UUID ESTIMOTE_PACKET_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");

    private static final UUID READ_CHAR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID WRITE_CHAR_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");

    /**
     * Passed to every cloud sync engine and to some authenticators and firmware updaters; no
     * Protocol instance receives it.
     */
    private Context context;

    public ProtocolSelector(Context context) {
        this.context = context;
    }

    /**
     * Returns the first service whose UUID equals the one given, or null when none does, including
     * for an empty list.
     */
    private BluetoothGattService getService(List<BluetoothGattService> services, UUID uuid) {
        for(BluetoothGattService service : services) {
            if(service.getUuid().equals(uuid)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Returns null when no known service is found, so callers must check the result before using
     * it.
     */
    public ProtocolBundle detectProtocol(DeviceId deviceId,
                                         ConfigurableDevice configurableDevice,
                                         List<BluetoothGattService> services) {
        ProtocolBundle protocolBundle = null;

        BluetoothGattService estimoteAuthService = getService(services, EstimoteUuid.AUTH_SERVICE);
        BluetoothGattService estimotePacketService = getService(services, ESTIMOTE_PACKET_SERVICE);
        // Example: a device with the packet service, both characteristics and also the auth
        // service fails this test and moves on to the nearables and classic checks.
        if(estimotePacketService != null &&
           estimotePacketService.getCharacteristic(WRITE_CHAR_UUID) != null &&
           estimotePacketService.getCharacteristic(READ_CHAR_UUID) != null &&
           estimoteAuthService == null) {
            protocolBundle = createProtocolBundle(deviceId, configurableDevice, ProtocolType.PACKET);
        } else {
            BluetoothGattService estimoteNearablesService = getService(services, NEARABLES_GENERIC_SERVICE);
            // Nearables come before the classic services, so a device exposing both the nearables
            // and the Estimote service gets the nearable bundle.
            if(estimoteNearablesService != null) {
                protocolBundle = createProtocolBundle(deviceId, configurableDevice, ProtocolType.NEARABLE);
            } else {
                BluetoothGattService estimoteService = getService(services, EstimoteUuid.ESTIMOTE_SERVICE);
                BluetoothGattService otaService = getService(services, EstimoteUuid.OTA_SERVICE);
                // Either the Estimote service or the OTA service alone is enough to select the
                // characteristic protocol.
                if(estimoteService != null || otaService != null) {
                    protocolBundle = createProtocolBundle(deviceId, configurableDevice, ProtocolType.CHARACTERISTIC);
                }
            }
        }
        return protocolBundle;
    }

    /**
     * Each call builds new collaborators, while the descriptor lists are static fields shared by
     * every bundle of the same type.
     */
    private ProtocolBundle createProtocolBundle(DeviceId deviceMacAddress,
                                                ConfigurableDevice configurableDevice,
                                                ProtocolType protocolType) {
        switch (protocolType) {
            case CHARACTERISTIC:
                ProtocolBundle characteristicsProtocolBundle = new ProtocolBundle();
                characteristicsProtocolBundle.protocolType = ProtocolType.CHARACTERISTIC;
                characteristicsProtocolBundle.protocol = new CharacteristicsProtocol();
                // The classic authenticator takes a MacAddress, so the id's bytes are converted
                // here; the packet and nearable authenticators take the DeviceId directly.
                characteristicsProtocolBundle.authenticator = new ClassicAuthenticator(context, MacAddress.fromBytes(deviceMacAddress.toBytes()));
                characteristicsProtocolBundle.firmwareUpdater = new BeaconOtaAdapter(context);
                characteristicsProtocolBundle.cloudSyncEngine = new DeviceCloudSyncEngine(context, configurableDevice, InternalEstimoteCloud.getInstance());
                characteristicsProtocolBundle.propertyDescriptors = CharacteristicsPropertyDescriptors.descriptors;
                return characteristicsProtocolBundle;
            case PACKET:
                ProtocolBundle packetsProtocolBundle = new ProtocolBundle();
                packetsProtocolBundle.protocolType = ProtocolType.PACKET;
                packetsProtocolBundle.protocol = new PacketProtocol();
                packetsProtocolBundle.authenticator = new PacketAuthenticator(deviceMacAddress);
                packetsProtocolBundle.firmwareUpdater = new DeviceFirmwareUpdaterAdapter(context);
                packetsProtocolBundle.cloudSyncEngine = new DeviceCloudSyncEngine(context, configurableDevice, InternalEstimoteCloud.getInstance());
                packetsProtocolBundle.propertyDescriptors = PacketPropertyDescriptors.propertyDescriptorList;
                return packetsProtocolBundle;
            case NEARABLE:
                ProtocolBundle nearablesProtocolBundle = new ProtocolBundle();
                nearablesProtocolBundle.protocolType = ProtocolType.NEARABLE;
                nearablesProtocolBundle.protocol = new NearablesProtocol();
                nearablesProtocolBundle.authenticator = new NearablesAuthenticator(context, deviceMacAddress);
                nearablesProtocolBundle.firmwareUpdater = new NearableFirmwareUpdater();
                nearablesProtocolBundle.cloudSyncEngine = new NearableCloudSyncEngine(context, configurableDevice);
                nearablesProtocolBundle.propertyDescriptors = NearablePropertyDescriptors.propertyDescriptorList;
                return nearablesProtocolBundle;
            // Only the type is set here; the collaborators and the descriptor list stay null, so
            // getDescriptorsForVersion on this bundle throws NullPointerException.
            default:
                ProtocolBundle unknownProtocolBundle = new ProtocolBundle();
                unknownProtocolBundle.protocolType = ProtocolType.UNKNOWN;
                return unknownProtocolBundle;
        }
    }

    public static class ProtocolBundle {
        public ProtocolType protocolType;
        public Protocol protocol;
        public DeviceAuthenticator authenticator;
        public FirmwareUpdater firmwareUpdater;
        public CloudSyncEngine cloudSyncEngine;
        public List<PropertyDescriptor> propertyDescriptors;

        /**
         * Keeps a descriptor only if the firmware version compares at or above its availableFrom
         * version and the protocol reports its property available. A descriptor whose
         * availableFrom is newer than the firmware is dropped.
         */
        public Map<SettingId, PropertyDescriptor> getDescriptorsForVersion(Version firmwareVersion) {
            Map<SettingId, PropertyDescriptor> filteredDescriptors = new HashMap<>();
            for (PropertyDescriptor descriptor : propertyDescriptors) {
                if (firmwareVersion.compareTo(descriptor.availableFrom) >= 0 && protocol.isAvailable(descriptor.propertyId)) {
                    // Results are keyed by setting id, so when two descriptors share an id, the
                    // later one in the list replaces the earlier.
                    filteredDescriptors.put(descriptor.id, descriptor);
                }
            }
            return filteredDescriptors;
        }
    }

    public static enum ProtocolType {
        NEARABLE, CHARACTERISTIC, PACKET, UNKNOWN
    }
}
