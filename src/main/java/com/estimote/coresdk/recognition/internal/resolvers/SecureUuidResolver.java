/*
 * Replaces the scrambled identity of a secure-UUID iBeacon-style packet with its real UUID, major
 * and minor, looked up in the Estimote cloud through an AsyncCache keyed by Beacon. tryToResolve
 * ignores beacons that are not secure and only logs a warning when no app credentials are set. On
 * a successful lookup it emits a new Beacon that combines the resolved identifiers with the
 * observed MAC, power, RSSI and timestamp. A 404 from the cloud and any other error both end
 * without a callback.
 */
package com.estimote.coresdk.recognition.internal.resolvers;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.AsyncCache;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;

public class SecureUuidResolver {

    /**
     * The loader separates "unknown to the cloud" (null value) from other errors (failure).
     */
    private final AsyncCache<Beacon, BeaconInfo> secureBeaconCache = new AsyncCache<>(
            new AsyncCache.Loader<Beacon, BeaconInfo>() {
                @Override public void load(final Beacon beacon,
                                           final AsyncCache.CacheCallback<BeaconInfo> callback) {
                    getEstimoteCloud().resolveSecureUuid(beacon.getProximityUUID(),
                            beacon.getMajor(),
                            beacon.getMinor(),
                            new CloudCallback<BeaconInfo>() {
                                @Override public void success(BeaconInfo beaconInfo) {
                                    callback.onSuccess(beaconInfo);
                                }

                                @Override public void failure(EstimoteCloudException serverException) {
                                    // 404 means the cloud has no mapping for this
                                    // UUID/major/minor, which is reported as a null success.
                                    if (serverException.errorCode == 404) {
                                        callback.onSuccess(null);
                                    } else {
                                        callback.onFailure();
                                    }
                                }
                            });
                }

            }
    );

    public void tryToResolve(final Beacon beacon, final ResolveCallback callback) {
        if (EstimoteBeacons.isSecureUUID(beacon)) {
            if (!isLoggedIn()) {
                L.w("SecureBeaconRegion used without AppID and AppToken being set. " +
                        "See EstimoteSDK#initialize in order to resolve Secure UUID beacons");
            } else {
                secureBeaconCache.get(beacon, new AsyncCache.CacheCallback<BeaconInfo>() {
                    @Override public void onSuccess(BeaconInfo beaconInfo) {
                        if (beaconInfo != null) {
                            // Identity comes from the cloud; the signal readings and timestamp
                            // come from the scanned packet.
                            Beacon resolvedBeacon = new Beacon(beaconInfo.uuid, beacon.getMacAddress(),
                                    beaconInfo.major, beaconInfo.minor, beacon.getMeasuredPower(),
                                    beacon.getRssi(), beacon.getTimestamp());
                            callback.onResolved(resolvedBeacon);
                        }
                    }

                    // The caller's callback is never invoked on failure.
                    @Override public void onFailure() {
                        // failures are ignored; the beacon is left unresolved
                    }
                });
            }
        }
    }

    protected boolean isLoggedIn() {
        return InternalEstimoteCloud.getInstance().isLoggedInOrUsingAuthToken();
    }

    /**
     * Protected accessor so a subclass can supply a different cloud instance for the lookup.
     */
    protected InternalEstimoteCloud getEstimoteCloud() {
        return InternalEstimoteCloud.getInstance();
    }

    public interface ResolveCallback {
        void onResolved(Beacon beacon);
    }

}
