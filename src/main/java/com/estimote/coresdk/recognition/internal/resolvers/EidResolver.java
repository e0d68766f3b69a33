/*
 * Turns an observed Eddystone-EID frame into an Eddystone packet by asking the Google proximity
 * beacon cloud which registered beacon the ephemeral ID belongs to. Lookups go through an
 * AsyncCache keyed by frame, and the cache's loader makes the getForObserved call. tryToResolve
 * does nothing unless the cloud reports a login or auth token. The loader's success path and
 * tryToResolve's failure path both build an Eddystone that carries only the MAC, power, RSSI, the
 * current time and an EddystoneEID, so the packet type comes out as EDDYSTONE_EID.
 */
package com.estimote.coresdk.recognition.internal.resolvers;

import com.estimote.coresdk.cloud.google.ProximityBeaconCloud;
import com.estimote.coresdk.cloud.google.model.Beacons;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.internal.utils.AsyncCache;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneEID;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.Callback;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;

import java.sql.Date;

public class EidResolver {

    /**
     * The loader builds the Eddystone for a frame key; the packet's timestamp is the time the
     * cloud answer arrives, not the time the frame was scanned.
     */
    private final AsyncCache<EddystoneEIDFrame, Eddystone> eidCache = new AsyncCache<>(
            new AsyncCache.Loader<EddystoneEIDFrame, Eddystone>() {
                @Override public void load(final EddystoneEIDFrame eidFrame,
                                           final AsyncCache.CacheCallback<Eddystone> callback) {
                    ProximityBeaconCloud.getInstance().getForObserved(eidFrame, new Callback<Beacons>() {
                        @Override public void success(final Beacons resolved, Response response) {
                            // With no matching beacon, the EID keeps its hex string and a null
                            // resolved beacon, so callers still get a packet rather than nothing.
                            if (resolved.beacons == null || resolved.beacons.isEmpty()) {
                                callback.onSuccess(new Eddystone(eidFrame.macAddress, eidFrame.calibratedTxPower,
                                        eidFrame.rssi, new Date(System.currentTimeMillis()),
                                        null, null, null, null, null, new EddystoneEID(eidFrame.eid.hex(), null)));
                            } else {
                                // When the cloud returns several beacons, only the first is
                                // attached.
                                callback.onSuccess(new Eddystone(eidFrame.macAddress, eidFrame.calibratedTxPower,
                                        eidFrame.rssi, new Date(System.currentTimeMillis()),
                                        null, null, null, null, null, new EddystoneEID(eidFrame.eid.hex(), resolved.beacons.get(0))));
                            }
                        }

                        // Network or HTTP errors become a cache failure, which tryToResolve turns
                        // into an unresolved packet.
                        @Override public void failure(RetrofitError error) {
                            callback.onFailure();
                        }
                    });
                }
            }
    );

    public void tryToResolve(final EddystoneEIDFrame eidFrame, final ResolveCallback callback) {
        // When not logged in, the callback is never invoked at all.
        if (isLoggedIn()) {
            eidCache.get(eidFrame, new AsyncCache.CacheCallback<Eddystone>() {
                @Override public void onSuccess(Eddystone eddystone) {
                    // A null cached value yields no callback.
                    if (eddystone != null) {
                        callback.onResolved(eddystone);
                    }
                }

                // Uses the one-argument EddystoneEID constructor, unlike the loader's no-match
                // case, which passes an explicit null beacon.
                @Override public void onFailure() {
                    callback.onResolved(new Eddystone(eidFrame.macAddress, eidFrame.calibratedTxPower,
                            eidFrame.rssi, new Date(System.currentTimeMillis()),
                            null, null, null, null, null, new EddystoneEID(eidFrame.eid.hex())));
                }
            });
        }
    }

    /**
     * Protected so a subclass can replace the cloud login check.
     */
    protected boolean isLoggedIn() {
        return InternalEstimoteCloud.getInstance().isLoggedInOrUsingAuthToken();
    }

    public interface ResolveCallback {
        void onResolved(Eddystone eddystone);
    }

}
