/*
 * Fills in the color and type of a scanned Nearable from the Estimote cloud, using an AsyncCache
 * keyed by the Nearable. Each time the cache's loader runs, it starts a fetchNearableDetails
 * request and then, without waiting, pushes the nearable's broken-sensor flags to the cloud with
 * syncNearable. tryToResolve writes the result into the passed Nearable itself and calls back on
 * every path: resolved values on success, UNKNOWN color and type otherwise.
 */
package com.estimote.coresdk.recognition.internal.resolvers;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.AsyncCache;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.utils.DeviceId;

public class NearableResolver {

    /**
     * Cache from scanned packet to cloud details; the loader reports cloud errors as a null value
     * rather than as a failure.
     */
    private final AsyncCache<Nearable, NearableInfo> nearableCache = new AsyncCache<>(
            new AsyncCache.Loader<Nearable, NearableInfo>() {
                @Override public void load(final Nearable nearable,
                                           final AsyncCache.CacheCallback<NearableInfo> callback) {
                    InternalEstimoteCloud.getInstance().fetchNearableDetails(nearable.identifier,
                            new CloudCallback<NearableInfo>() {
                                @Override public void success(NearableInfo nearableInfo) {
                                    callback.onSuccess(nearableInfo);
                                }

                                @Override public void failure(EstimoteCloudException serverException) {
                                    // Mapping failure to success(null) sends tryToResolve into its
                                    // UNKNOWN branch.
                                    callback.onSuccess(null);
                                }
                            });
                    // Runs right after the fetch is started, not after it completes, and
                    // regardless of its outcome.
                    patchNearableData(nearable);
                }

            }
    );

    /**
     * Mutates the caller's nearable in place before handing that same object back, so the caller
     * sees the new color and type on its own reference.
     */
    public void tryToResolve(final Nearable nearable, final ResolveCallback callback) {
        nearableCache.get(nearable, new AsyncCache.CacheCallback<NearableInfo>() {
            @Override public void onSuccess(NearableInfo value) {
                if (value != null) {
                    nearable.color = value.color;
                    nearable.type = value.type;
                    callback.onResolved(nearable);
                } else {
                    nearable.color = Color.UNKNOWN;
                    nearable.type = NearableType.UNKNOWN;
                    callback.onResolved(nearable);
                }
            }

            @Override public void onFailure() {
                nearable.color = Color.UNKNOWN;
                nearable.type = NearableType.UNKNOWN;
                callback.onResolved(nearable);
            }
        });
    }

    /**
     * Builds a partial NearableInfo holding only the identifier and the broken flags; a flag is
     * set only when true and otherwise keeps its default.
     */
    private void patchNearableData(final Nearable nearable) {
        NearableInfo nearableInfo = new NearableInfo();
        nearableInfo.identifier = nearable.identifier;
        if (nearable.isTemperatureBroken()) {
            nearableInfo.brokenTemperature = true;
        }
        if (nearable.isMotionBroken()) {
            nearableInfo.brokenMotion = true;
        }
        // The sync result is discarded: both callbacks are empty, so failures go unnoticed.
        InternalEstimoteCloud.getInstance().syncNearable(
                DeviceId.fromString(nearable.identifier), nearableInfo, new CloudCallback<NearableInfo>() {

                    @Override public void success(NearableInfo nearableInfo) {

                    }

                    @Override public void failure(EstimoteCloudException serverException) {

                    }
                });
    }

    public interface ResolveCallback {
        void onResolved(Nearable nearable);
    }

}
