/*
 * Reuses BeaconParser's decoding and keeps only beacons that EstimoteBeacons.isSecureUUID accepts.
 * Any other result, including a beacon the base parser decoded successfully, is turned into null.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;

public class SecureBeaconParser extends BeaconParser {

  public SecureBeaconParser(RssiCache rssiCache, Listener<Beacon> listener) {
    super(rssiCache, listener);
  }

  @Override
  public Beacon tryParse(UnparsedScanRecord unparsedScanRecord) {
    Beacon beacon = super.tryParse(unparsedScanRecord);
    if (!EstimoteBeacons.isSecureUUID(beacon)) {
      return null;
    }
    return beacon;
  }
}
