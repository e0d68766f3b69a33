/*
 * Reads and writes an NDEF message stored across a fixed sequence of device registers, each
 * holding up to a set number of bytes. A write serializes the message without its begin and end
 * flags, writes an empty value to every register, and only from that step's success callback
 * writes the bytes chunk by chunk into the registers in order. A read starts at the first register
 * and requests the next one from each success callback until a stop condition, then rebuilds the
 * message through NfcUtils. All device access goes asynchronously through the connection's
 * property reads and writes.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.nfc.NdefMessage;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.CompoundWriteCallback;
import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

public class NfcReadWriteHandler implements CustomWriteHandler<EstimoteNdefMessage>,
    CustomReadHandler<EstimoteNdefMessage> {

  /**
   * Register ids in storage order; chunk i of the data goes to nfcRegisters[i].
   */
  private PropertyId[] nfcRegisters;
  private final int NUMBER_OF_REGISTERS;
  private final int REGISTER_SIZE_BYTES;
  /**
   * Total capacity; e.g. 4 registers of 16 bytes give 64 bytes.
   */
  private final int MAX_DATA_SIZE;


  public NfcReadWriteHandler(PropertyId[] nfcRegisters, int registerSize) {
    this.nfcRegisters = nfcRegisters;
    NUMBER_OF_REGISTERS = nfcRegisters.length;
    REGISTER_SIZE_BYTES = registerSize;
    MAX_DATA_SIZE = REGISTER_SIZE_BYTES * NUMBER_OF_REGISTERS;
  }

  @Override
  public void write(final DeviceConnectionInternal connection,
      PropertyDescriptor<EstimoteNdefMessage> property, EstimoteNdefMessage value,
      final CustomWriteHandlerCallback callback) {

    try {
      // Throws IllegalArgumentException when the serialized message is longer than MAX_DATA_SIZE,
      // which the catch below turns into a failure callback before any register is touched.
      final byte[] data = NfcUtils.wrapNdefMessage(value.toNdefMessage(), MAX_DATA_SIZE);

      // Data is written only after this reset reports success, so a failed reset skips the data
      // write and reports the reset's exception.
      resetAllRegisters(connection, NUMBER_OF_REGISTERS, new Protocol.WriteCallback() {

        @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {

          writeDataToRegisters(connection, data, REGISTER_SIZE_BYTES, new Protocol.WriteCallback() {

            @Override public void onSuccess(Set<Packet.StatusType> chunkStatuses) {
              callback.onSuccess();
            }

            @Override public void onFailure(DeviceConnectionException exception) {
              callback.onFailure(exception);
            }
          });
        }

        @Override public void onFailure(DeviceConnectionException exception) {
          callback.onFailure(exception);
        }
      });
    } catch (IllegalArgumentException e) {
      // most likely NdefMessage too large
      callback.onFailure(new DeviceConnectionException(e.getMessage()));
    }
  }

  @Override
  public void read(DeviceConnectionInternal connection,
      PropertyDescriptor<EstimoteNdefMessage> property, SettingCallback<EstimoteNdefMessage> callback) {
    // Only the first register is requested here; the returned callback chains the remaining reads
    // itself.
    connection.readProperty(nfcRegisters[0], createReadCallback(connection, callback));
  }

  private void resetAllRegisters(DeviceConnectionInternal connection, int numberOfRegisters,
      Protocol.WriteCallback callback) {
    // One callback instance is shared by all the writes issued below, built with their count.
    CompoundWriteCallback compoundCallback =
        new CompoundWriteCallback(numberOfRegisters, callback);

    for (int i = 0; i < numberOfRegisters; i++) {
      // Every register receives an empty value, not just those the new data will fill.
      connection.writeProperty(nfcRegisters[i], new byte[0], compoundCallback);
    }
  }

  private void writeDataToRegisters(DeviceConnectionInternal connection,
                                            byte[] dataToWrite,
                                            int sizeOfRegisters,
                                            Protocol.WriteCallback callback) {

    // Rounds up so a partial last chunk is written; e.g. 50 bytes with 16-byte registers gives 4
    // chunks of 16, 16, 16 and 2. Since wrapNdefMessage caps the data at MAX_DATA_SIZE, the count
    // never exceeds the number of registers.
    int numberOfChunks = (int) Math.ceil((double) dataToWrite.length / sizeOfRegisters);

    CompoundWriteCallback compoundCallback = new CompoundWriteCallback(numberOfChunks, callback);
    for (int i = 0; i < numberOfChunks; i++) {
      connection.writeProperty(nfcRegisters[i],
          NfcUtils.getChunkFromData(dataToWrite, i, sizeOfRegisters), compoundCallback);
    }
  }

  private Protocol.ReadCallback createReadCallback(final DeviceConnectionInternal connection,
      final SettingCallback<EstimoteNdefMessage> callback) {

    return new Protocol.ReadCallback() {
      // These fields live in the callback object, which passes itself to the next read, so they
      // accumulate across the whole chain of one read call.
      ByteBuffer buffer = ByteBuffer.allocate(MAX_DATA_SIZE);
      int readDataSize = 0;
      int currentRegisterNumber = 0;

      @Override public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }

      @Override public void onSuccess(byte[] data) {
        currentRegisterNumber++;
        readDataSize += data.length;
        // Register data is appended in order; readDataSize tracks how much of the buffer is
        // filled.
        buffer.put(data);

        // Stops at the first empty register, after the last register, or once capacity has been read.
        if (data.length != 0 && readDataSize < MAX_DATA_SIZE
            && currentRegisterNumber < NUMBER_OF_REGISTERS) {
          connection.readProperty(nfcRegisters[currentRegisterNumber], this);
        } else {
          // Only the filled prefix is parsed; the rest of the buffer is unused capacity.
          byte[] dataToConvert =
              Arrays.copyOfRange(this.buffer.array(), 0, readDataSize);

          NdefMessage ndefMessage = NfcUtils.toNdefMessage(dataToConvert);
          EstimoteNdefMessage estimoteNdefMessage = NfcUtils.toEstimoteNdefMessage(ndefMessage);
          callback.onSuccess(estimoteNdefMessage);
        }
      }
    };
  }
}
