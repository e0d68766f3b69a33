/*
 * Single-method contract that ParsersChain calls with each scan record it processes.
 */
package com.estimote.coresdk.recognition.internal.parsers;

public interface Parser {

  boolean parse(UnparsedScanRecord unparsedScanRecord);

}
