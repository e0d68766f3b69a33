/*
 * Reports a failed device protocol operation with its Packet status type and the register
 * involved.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.connection.protocol.packet.Packet;

public class OperationException extends DeviceConnectionException {
  private Packet.StatusType register;
  private Packet.StatusType error;

  /**
   * The register appears only in the message, formatted in hex: register 26 shows as "1a".
   */
  public OperationException(Packet.StatusType error, int register) {
    super(String.format("Error %s  ,register=%x)", error.toString(), register));

    this.error = error;
  }

  public Packet.StatusType getError() {
    return error;
  }
}
