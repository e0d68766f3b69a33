/*
 * Carries register reads and writes over a GATT service with two characteristics: packets go out
 * through writeChar, and replies come back as notifications on readChar, which are fed to a
 * PacketProcessor. processServices must succeed before any read or write, since it finds both
 * characteristics, subscribes to readChar and installs the listener for device-initiated NOTIFY
 * packets. Reads send a single header-only READ packet, while writes send a chained WRITE one
 * packet at a time. Either way the result arrives later through a one-shot listener for the
 * property's register, and a failed GATT write removes that listener and fails the callback.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.repackaged.guava.Objects;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

@TargetApi(18)
public class PacketProtocol implements Protocol<Short> {

    private static final UUID ESTIMOTE_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID READ_CHAR_UUID = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
    private static final UUID WRITE_CHAR_UUID = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");

    private PacketProcessor packetProcessor = new PacketProcessor();
    private BluetoothGattCharacteristic readChar;
    private BluetoothGattCharacteristic writeChar;
    /**
     * Callbacks for device-initiated NOTIFY packets, one per register id; entries survive
     * onDisconnected.
     */
    private Map<Short, ReadCallback> notifications = new HashMap<>();

    @Override
    public boolean processServices(final BlueRock blueRock, List<BluetoothGattService> services) {
        // Stays false unless the service, both characteristics and blueRock are all present.
        boolean success = false;
        BluetoothGattService service = null;
        // Only the first service with the matching UUID is used.
        for (BluetoothGattService srv : services) {
            if (Objects.equal(ESTIMOTE_SERVICE, srv.getUuid())) {
                service = srv;
                break;
            }
        }
        if (service == null) {
            L.w("Estimote Service not found on device");
        } else {
            readChar = service.getCharacteristic(READ_CHAR_UUID);
            if (readChar == null) {
                L.w("Read characteristic not found");
            } else {
                writeChar = service.getCharacteristic(WRITE_CHAR_UUID);
                if (writeChar == null) {
                    L.w("Write characteristic not found");
                } else {
                    if (blueRock == null) {
                        L.w("BlueRock is null. DeviceConnection was probably closed.");
                    } else {
                        blueRock.disableAllNotifications(readChar);
                        // Every notified value goes to dataReceived, which buffers chunks until a
                        // message is complete.
                        blueRock.notifyCharacteristic(readChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                            @Override
                            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                                packetProcessor.dataReceived(characteristic.getValue());
                            }

                            @Override
                            public void onFailure(GattError error, int errorCode) {
                                L.e("Unable to register for READ characteristic", new BluetoothException(error, errorCode));
                            }
                        });

                        // NOTIFY packets with no callback in notifications are dropped; errors are
                        // only logged because no caller is waiting on them.
                        packetProcessor.setNotificationsListener(new PacketProcessor.PacketListener() {
                            @Override
                            public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
                                // The register arrives as int, so it is narrowed to match the
                                // Short keys.
                                ReadCallback readCallback = notifications.get((short) registerId);
                                if (readCallback != null) {
                                    readCallback.onSuccess(data);
                                }
                            }

                            @Override
                            public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
                                L.e("Device status " + error + " code=" + errorCode);
                            }

                            @Override
                            public void onPacketError(PacketError error) {
                                L.e("Packet status " + error);
                            }
                        });
                        success = true;
                    }
                }
            }
        }

        return success;
    }

    @Override
    public void onDisconnected(BlueRock blueRock) {
        blueRock.disableAllNotifications(readChar);
        // Drops pending response listeners and any half-received chain so they do not carry over
        // to the next connection; the notifications listener and property callbacks remain.
        packetProcessor.reset();
    }

    @Override
    public boolean isAvailable(PropertyId<Short> property) {
        return true;
    }

    @Override
    public void writeProperty(final BlueRock blueRock, final PropertyId<Short> property, byte[] data, final WriteCallback callback) {
        Preconditions.checkNotNull(data, "Data cannot be null");
        Preconditions.checkNotNull(property, "Property cannot be null");

        // Example: 20 bytes become two packets, 16 payload bytes, then 4 bytes plus the CRC.
        List<byte[]> packets = packetProcessor.createPacketChain(Packet.PacketType.WRITE,  property.id, data);
        final Queue<byte[]> packetQueue = new LinkedList<>(packets);

        // The listener is registered before the first packet is sent, so any response finds it;
        // success reports the chunk statuses, not data.
        packetProcessor.setPacketListener(property.id, new PacketProcessor.PacketListener() {
            @Override
            public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
                callback.onSuccess(chunkStatuses);
            }

            @Override
            public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
                callback.onFailure(new OperationException(error, registerId));
            }

            @Override
            public void onPacketError(PacketError error) {
                callback.onFailure(new PacketException(error, property.id));
            }
        });

        // Returning here only means sending has started; the callback fires later from the
        // listener or from a failed write.
        sendPacket(blueRock, property.id, packetQueue, callback);
    }

    /**
     * Writes packets strictly one after another: the next setValue on the shared writeChar happens
     * only after the previous write reports success. An empty queue ends the chain without any
     * callback.
     */
    private void sendPacket(final BlueRock blueRock, final int registerId, final Queue<byte[]> packetQueue, final WriteCallback callback) {
        if (!packetQueue.isEmpty()) {
            byte[] data = packetQueue.poll();
            writeChar.setValue(data);
            blueRock.writeCharacteristicNoResponse(writeChar,
                    new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic characteristic) {
                            sendPacket(blueRock, registerId, packetQueue, callback);
                        }

                        @Override
                        public void onFailure(GattError error, int errorCode) {
                            // A failed write abandons the remaining packets and removes every
                            // listener for the register.
                            packetProcessor.removePacketListener(registerId);
                            callback.onFailure(new BluetoothException(error, errorCode));
                        }
                    });
        }
    }

    @Override
    public void readProperty(BlueRock blueRock, final PropertyId<Short> property, final ReadCallback callback) {
        // A READ request is a bare header: chunk 0 with last-chunk index 0 and no payload or CRC.
        byte[] packetData = packetProcessor.assemblePacket(Packet.PacketType.READ, property.id, (byte) 0, (byte) 0, new byte[]{}, 0, 0);
        // writeChar is only set by processServices.
        writeChar.setValue(packetData);

        // Registered before the write, so the response notification finds it; PacketProcessor
        // removes it after one result.
        packetProcessor.setPacketListener(property.id, new PacketProcessor.PacketListener() {
            @Override
            public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
                callback.onSuccess(data);
            }

            @Override
            public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
                L.e("Device status " + error + " code = " + errorCode);
                callback.onFailure(new OperationException(error, registerId));
            }

            @Override
            public void onPacketError(PacketError error) {
                L.e("Packet status " + error);
                callback.onFailure(new PacketException(error, property.id));
            }
        });

        blueRock.writeCharacteristicNoResponse(writeChar, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            // Nothing to do on write success; the value arrives through the listener above.
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
            }

            @Override
            public void onFailure(GattError error, int errorCode) {
                packetProcessor.removePacketListener(property.id);
                callback.onFailure(new BluetoothException(error, errorCode));
            }
        });

    }

    @Override
    public void setPropertyListener(BlueRock blueRock, final PropertyId<Short> property, final ReadCallback listener) {
        // Replaces any earlier callback for this register; only NOTIFY packets reach it, never
        // responses to readProperty.
        notifications.put(property.id, listener);
    }

    @Override
    public void removePropertyListener(BlueRock blueRock, PropertyId<Short> property) {
        notifications.remove(property.id);
    }

}
