/*
 * Turns register reads and writes into small binary packets and rebuilds incoming packets into
 * whole messages for per-register listeners. Outgoing data goes through createPacketChain, which
 * slices it into chunks built by assemblePacket and appends a CRC16 after the final one. Incoming
 * bytes enter dataReceived and are parsed by parsePacket. They are buffered until the chunk count
 * announced in the header has arrived; processPacketBuffer then joins the payloads, checks the CRC
 * and calls one listener. Register listeners are one-shot: after a result or an error, the
 * aggregate that was called is removed from the map, while the notifications listener stays.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.mgmtsdk.connection.protocol.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PacketProcessor {

    /**
     * A type/status byte, a two-byte little-endian register id, and one byte holding the chunk
     * index and the last-chunk index as nibbles.
     */
    private static final int HEADER_LENGTH = 4;
    private static final int CRC_LENGTH = 2;

    /**
     * Maximum payload bytes per outgoing chunk, not counting the header or the trailing CRC.
     */
    private static final int MAX_BYTES_PER_PACKET = 16;

    /**
     * Keyed by register id; each aggregate fans out to every listener added for that register.
     */
    private Map<Integer, AggregatedPacketListeners> packetListeners = new HashMap<>();

    /**
     * Parsed packets of the chain being received, in arrival order.
     */
    private List<Packet> packetBuffer = new ArrayList<>();

    private PacketListener notificationsListener;

    /**
     * Packet chunks will be delivered to either this listener or listener set using
     * {@link #setPacketListener} (depending on whether the packet is a notification).
     */
    public void setNotificationsListener(PacketListener packetListener) {
        this.notificationsListener = packetListener;
    }

    /**
     * Add a packet listener for a given register. If multiple listeners for the same register are
     * added, all of them will be notified when data is received. Listeners are notified in order
     * they were added.
     */
    public synchronized void setPacketListener(int registerId, PacketListener packetListener) {
        AggregatedPacketListeners aggregatedPacketListeners = packetListeners.get(registerId);
        if (aggregatedPacketListeners == null) {
            aggregatedPacketListeners = new AggregatedPacketListeners();
            packetListeners.put(registerId, aggregatedPacketListeners);
        }

        aggregatedPacketListeners.add(packetListener);
    }

    /**
     * Drops the whole aggregate, so every listener added for this register goes, not just one.
     */
    public synchronized void removePacketListener(int registerId) {
        packetListeners.remove(registerId);
    }

    public void reset() {
        packetListeners.clear();
        packetBuffer.clear();
    }

    byte[] assemblePacket(Packet.PacketType packetType, int registerId, byte chunkNumber, byte numberOfChunks, byte[] data, int offset, int length) {

        int payloadLength = Math.max(length, 0);
        ByteBuffer buff = ByteBuffer.allocate(HEADER_LENGTH + payloadLength);
        buff.order(ByteOrder.LITTLE_ENDIAN);

        // Packet type takes the top two bits; the low six bits, which carry the error code in
        // responses, are sent as zero.
        buff.put((byte) (packetType.id << 6));

        buff.putShort((short) registerId);

        // High nibble is this chunk's index, low nibble the index of the last chunk, both masked
        // to 0-15; e.g. chunk 1 of 2 (last index 1) gives 0x11.
        int chunks = ((chunkNumber & 0x0F) << 4) | (numberOfChunks & 0x0F);

        buff.put((byte) chunks);

        // The payload is copied only when the slice lies inside data; a read request passes an
        // empty array and length 0, giving just the 4-byte header.
        if (data.length > 0 && offset + length <= data.length && length > 0) {
            buff.put(data, offset, length);
        }
        return buff.array();
    }

    Packet parsePacket(byte[] data) {
        Packet packet = new Packet();

        ByteBuffer buff = ByteBuffer.wrap(data);
        buff.order(ByteOrder.LITTLE_ENDIAN);
        byte status = buff.get();

        byte type = (byte) ((status & 0b11000000) >>> 6);
        switch (type) {
            case 0:
                packet.type = Packet.PacketType.READ;
                break;
            case 1:
                packet.type = Packet.PacketType.WRITE;
                break;
            case 2:
                packet.type = Packet.PacketType.NOTIFY;
        }

        // Low six bits are the device status code; a null status skips the error branch in
        // processPacketBuffer and is not collected into the status set.
        packet.errorCode = (byte) (status & 0b00111111);
        packet.status = Packet.StatusType.fromErrorCode(packet.errorCode);

        packet.registerId = buff.getShort();

        // The byte is sign-extended, but the masks keep only its own bits, e.g. 0xF1 gives chunk
        // 15 and last chunk 1.
        int chunks = buff.get();

        packet.chunk = (byte) ((chunks & 0xF0) >>> 4);
        packet.lastChunk = (byte) (chunks & 0x0F);

        int dataLength = buff.remaining();
        packet.data = new byte[dataLength];

        buff.get(packet.data, 0, dataLength);

        return packet;
    }

    /**
     * Example: 10 bytes fit one chunk with room for the CRC, giving one 16-byte packet; 16 bytes
     * leave no room, so a second chunk carrying only the CRC is added.
     */
    List<byte[]> createPacketChain(Packet.PacketType packetType, int registerId, byte[] data) {
        List<byte[]> packets = new LinkedList<>();

        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(data);
        // The CRC covers the whole unsplit data, matching the check on the joined payloads in
        // processPacketBuffer.
        short crc = ProtocolUtils.calculateCrc16(data);

        int offset = 0;
        int length = byteBuffer.array().length;

        int chunkCount = (int) Math.ceil(length / ((double) MAX_BYTES_PER_PACKET));

        // Adds a chunk when the final one has fewer than two spare bytes, so the CRC never
        // straddles chunks; empty data therefore yields one header-plus-CRC packet.
        if (chunkCount * MAX_BYTES_PER_PACKET - data.length < CRC_LENGTH) {
            chunkCount++;
        }

        for (int chunk = 0; chunk < chunkCount; chunk++) {
            // The last-chunk nibble holds chunkCount - 1, so data of up to 254 bytes keeps every
            // index within 0-15.
            packets.add(assemblePacket(packetType, registerId, (byte) chunk, (byte) (chunkCount - 1), byteBuffer.array(), offset, Math.min(MAX_BYTES_PER_PACKET, length - offset)));
            offset += MAX_BYTES_PER_PACKET;
        }

        // The CRC goes little-endian after the final chunk's payload, where processPacketBuffer
        // reads it back.
        byte[] lastChunk = packets.remove(packets.size() - 1);
        packets.add(ByteBuffer.allocate(lastChunk.length + CRC_LENGTH).order(ByteOrder.LITTLE_ENDIAN).put(lastChunk).putShort(crc).array());

        return packets;
    }

    void dataReceived(byte[] data) {
        if (data == null || data.length < HEADER_LENGTH) {
            L.w("Received packet shorter than header, ignoring");
            return;
        }
        Packet packet = parsePacket(data);
        packetBuffer.add(packet);

        // Processes once the buffer holds lastChunk + 1 packets, e.g. lastChunk 1 triggers on the
        // second packet; completeness is judged by count, and chunks are joined in arrival order.
        if (packet.lastChunk <= packetBuffer.size() - 1) {
            processPacketBuffer();
        }
    }

    private synchronized void processPacketBuffer() {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        Integer registerId = null;
        short crc16 = 0;
        PacketListener listener = null;

        try {
            Set<Packet.StatusType> statusTypes = new HashSet<>();
            for (Packet packet : packetBuffer) {
                // The listener is picked per packet; the one picked for the last packet gets the
                // final result.
                if (packet.type == Packet.PacketType.NOTIFY) {
                    listener = notificationsListener;
                } else {
                    listener = packetListeners.get(packet.registerId);
                }

                // A register field of 0xFFFF, read by getShort as -1, falls back to the only
                // registered aggregate when exactly one exists.
                if (listener == null && packetListeners.size() == 1 && packet.registerId == -1) {
                    listener = packetListeners.values().iterator().next();
                }

                // A device error is reported to the chosen listener, which is then dropped along
                // with the whole chain.
                if (packet.status != null && packet.status.isError) {
                    if (listener != null) {
                        listener.onDeviceError(packet.registerId, packet.errorCode, packet.status);
                        packetListeners.values().remove(listener);
                        packetBuffer.clear();
                        return;
                    }
                } else {
                    if (listener == null) {
                        L.w(String.format("No listener for register %x", packet.registerId));
                        packetBuffer.clear();
                        return;
                    }
                }

                if (packet.status != null && !packet.status.isError) {
                    statusTypes.add(packet.status);
                }

                if (registerId != null && registerId != packet.registerId) {
                    listener.onPacketError(PacketError.INCONSICTENT_REGISTER);
                    packetListeners.values().remove(listener);
                    packetBuffer.clear();
                    return;
                }

                // The last chunk's final two bytes are its CRC; a last chunk with no payload
                // leaves crc16 at 0.
                if (packet.lastChunk == packet.chunk && packet.data.length > 0) {
                    if (packet.data.length < CRC_LENGTH) {
                        if (listener != null) {
                            listener.onPacketError(PacketError.INVALID_CHECKSUM);
                            packetListeners.values().remove(listener);
                        }
                        packetBuffer.clear();
                        return;
                    }
                    bout.write(packet.data, 0, packet.data.length - CRC_LENGTH);
                    ByteBuffer bb = ByteBuffer.allocate(CRC_LENGTH);
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    bb.put(packet.data, packet.data.length - CRC_LENGTH, CRC_LENGTH);
                    bb.rewind();
                    crc16 = bb.getShort();
                } else {
                    bout.write(packet.data);
                }

                registerId = packet.registerId;
            }

            byte[] dataBuffer = bout.toByteArray();

            // An empty joined payload, e.g. a last chunk holding only its two CRC bytes, skips the
            // comparison.
            if (dataBuffer.length > 0) {
                short checksum = ProtocolUtils.calculateCrc16(dataBuffer);

                if (crc16 != checksum) {
                    if (listener != null) {
                        listener.onPacketError(PacketError.INVALID_CHECKSUM);
                        packetListeners.values().remove(listener);
                    }
                    packetBuffer.clear();
                    return;
                }
            }

            if (listener != null) {
                listener.onPacketReceived(registerId, dataBuffer, statusTypes);

                // don't remove notifications listeners
                if (listener != notificationsListener) {
                    packetListeners.values().remove(listener);
                }
            } else {
                L.w(String.format("No listener set for register %x", registerId));
            }

        } catch (IOException e) {
            L.e(e.getMessage(), e);
        }

        packetBuffer.clear();

    }

    public interface PacketListener {
        void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses);

        void onDeviceError(int registerId, byte errorCode, Packet.StatusType error);

        void onPacketError(PacketError error);
    }

    /**
     * Passes each callback on to its listeners in insertion order; adding the same listener twice
     * has no effect because a set is used.
     */
    private class AggregatedPacketListeners implements PacketListener {

        Set<PacketListener> listeners = new LinkedHashSet<>();

        public void add(PacketListener packetListener) {
            listeners.add(packetListener);
        }

        @Override
        public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> chunkStatuses) {
            for (PacketListener packetListener : listeners) {
                packetListener.onPacketReceived(registerId, data, chunkStatuses);
            }
        }

        @Override
        public void onDeviceError(int registerId, byte errorCode, Packet.StatusType error) {
            for (PacketListener packetListener : listeners) {
                packetListener.onDeviceError(registerId, errorCode, error);
            }
        }

        @Override
        public void onPacketError(PacketError error) {
            for (PacketListener packetListener : listeners) {
                packetListener.onPacketError(error);
            }
        }
    }
}
