// Stands in for the core SDK's internal Estimote Cloud client (an outside service): nobody is logged in and every request fails as unavailable.
package com.estimote.coresdk.cloud.internal;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconSecurity;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.Telemetry;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSyntaxException;
import com.google.gson.Gson;
import java.util.List;

public class InternalEstimoteCloud {
    private static final InternalEstimoteCloud INSTANCE = new InternalEstimoteCloud();

    public static InternalEstimoteCloud getInstance() {
        return INSTANCE;
    }

    public static CommonGson createCommonGsonAdapter() {
        return new CommonGson();
    }

    /** JSON of cloud models through the served gson; malformed text is reported as JsonSyntaxException. */
    public static final class CommonGson {
        private final Gson gson = new Gson();

        public String toJson(Object src) {
            return gson.toJson(src);
        }

        public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
            try {
                return gson.fromJson(json, classOfT);
            } catch (com.google.gson.JsonParseException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    public boolean isLoggedInOrUsingAuthToken() {
        return false;
    }

    public void fetchNearableDetails(String identifier, CloudCallback<NearableInfo> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    public void syncNearable(DeviceId deviceId, NearableInfo nearableInfo, CloudCallback<NearableInfo> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    /**
     * Telemetry passed here is dropped silently: no request is made and no error is raised, unlike
     * the other calls in this stub, which report failure. The real client sends telemetry to the
     * Estimote Cloud.
     */
    public void updateTelemetry(List<Telemetry> telemetries) {
    }

    public void getBeaconAuthorization(MacAddress macAddress, String challenge, CloudCallback<BeaconAuthorization> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    public void getFirmwareV1(MacAddress macAddress, CloudCallback<List<Firmware>> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    public void getFirmwareV2(DeviceId deviceId, CloudCallback<DeviceFirmware> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    public void setBeaconSecurity(MacAddress macAddress, boolean enable, CloudCallback<BeaconSecurity> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    public void resolveSecureUuid(java.util.UUID proximityUuid, int major, int minor, CloudCallback<BeaconInfo> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }

    public void updateBeacon(MacAddress macAddress, BeaconInfo beaconInfo, CloudCallback<BeaconInfo> callback) {
        callback.failure(new EstimoteCloudException(-1, "Estimote Cloud is not available"));
    }
}
