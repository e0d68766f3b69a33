/*
 * Backs presence reporting, the venue presence lookup and beacon add, update, delete and
 * next-beacon calls with Retrofit endpoints. Each public method reads the access token at call
 * time, builds a form-field map where needed, calls the private Api interface and adapts the
 * reactive result. It may map the result to a Boolean, unwrap a response envelope, or log the raw
 * body. The venue id comes from VenueManager on every call, while the device id is fixed at
 * construction.
 */
package prilatia.net.optixapp.beacons.service;

import android.content.Context;
import android.location.Location;

import com.google.gson.Gson;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.model.Measurements;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.model.NextBeaconResponse;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.beacons.model.PresenceResponse;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.venue.VenueManager;

/**
 * API methods implementation responsible for managing the network traffic from the client, as well
 * as fetching the remote data.
 */
public class PresenceApi implements PresenceRemoteDataStore {
  /**
   * The application context is kept so this long-lived object does not hold an Activity; it is
   * used only to read the token.
   */
  private final Context context;
  private final Api api;
  private final Gson gson;
  /**
   * Read once at construction and sent with every presence report.
   */
  private final String deviceId;
  private final VenueManager venueManager;

  public PresenceApi(final Context context,
      final Retrofit retrofit, final Gson gson, VenueManager venueManager) {
    this.context = context.getApplicationContext();
    // Retrofit builds the Api implementation here; requests run only when the returned streams are
    // subscribed.
    this.api = retrofit.create(Api.class);
    this.gson = gson;
    this.deviceId = DeviceMetrics.getDeviceID(context);
    this.venueManager = venueManager;
  }

  @Override
  public Single<Boolean> report(Measurements measurements) {
    BeaconsLog.i("Reporting presence to the server - %s", measurements.toString());
    // doOnSuccess reads the body just to log it, and an OkHttp body can be read only once. The
    // result maps to isSuccessful, meaning an HTTP 2xx code; other codes arrive as false rather
    // than as an error, because the call returns Retrofit's Response wrapper.
    return api.report(getToken(), getReportParams(measurements))
        .doOnSuccess(new Consumer<Response<ResponseBody>>() {
          @Override
          public void accept(Response<ResponseBody> responseBodyResponse) throws Exception {
            // Unsuccessful responses carry no body
            if (responseBodyResponse.body() == null) {
              return;
            }
            try {
              BeaconsLog.i("Presence data successfully reported: %s",
                  responseBodyResponse.body().string());
            } catch (IOException e) {
              BeaconsLog.e("Error parsing presence report response: %s",
                  e.getMessage());
            }

          }
        })
        .map(new Function<Response<ResponseBody>, Boolean>() {
          @Override
          public Boolean apply(Response<ResponseBody> response) throws Exception {
            return response.isSuccessful();
          }
        });
  }

  @Override
  public Observable<Presence> presence() {
    // Unwraps the envelope's response field; subscribeOn(newThread) gives each subscription its
    // own thread.
    return api.presence(getToken(), venueManager.getVenueId())
        .map(new Function<PresenceResponse, Presence>() {
          @Override
          public Presence apply(@NonNull final PresenceResponse presenceResponse) throws Exception {
            return presenceResponse.response;
          }
        })
        .subscribeOn(Schedulers.newThread());
  }

  @Override
  public Flowable<NextBeacon> getNextBeacon() {
    return api.getNextBeacon(getToken(), venueManager.getVenueId())
        .map(new Function<NextBeaconResponse, NextBeacon>() {
          @Override
          public NextBeacon apply(@NonNull NextBeaconResponse beaconInfo) throws Exception {
            // A status code other than 200 inside the body becomes onError, even when the HTTP
            // call itself succeeded.
            if (beaconInfo.getStatus().getCode() != 200) {
              throw new Exception("Could not get next beacon information.");
            }
            NextBeacon beacon = beaconInfo.getNextBeacon();
            // Beacons returned here are marked enabled before they reach the caller.
            beacon.setBeaconEnabled(true);
            return beacon;
          }
        });
  }

  @Override
  public Flowable<Response<ResponseBody>> addBeacon(DashboardBeacon beacon) {
    // Logging consumes the body, so subscribers get the Response but can rely only on its status
    // and headers.
    return api.addBeacon(getToken(), getAddBeaconParams(beacon))
        .doOnNext(new Consumer<Response<ResponseBody>>() {
          @Override
          public void accept(@NonNull Response<ResponseBody> response) throws Exception {
            if (response.body() == null) {
              return;
            }
            try {
              BeaconsLog.d("Presence API response: %s", response.body().string());
            } catch (IOException e) {
              BeaconsLog.e("Error parsing response: %s", e.getMessage());
            }
          }
        });
  }

  @Override
  public Flowable<Response<ResponseBody>> deleteBeacon(int beaconId) {
    // Same body-consuming log as addBeacon.
    return api.deleteBeacon(getToken(), getDeleteBeaconParams(beaconId))
        .doOnNext(new Consumer<Response<ResponseBody>>() {
          @Override
          public void accept(@NonNull Response<ResponseBody> response) throws Exception {
            if (response.body() == null) {
              return;
            }
            try {
              BeaconsLog.d("Presence API response: %s", response.body().string());
            } catch (IOException e) {
              BeaconsLog.e("Error parsing response: %s", e.getMessage());
            }
          }
        });
  }

  @Override
  public Flowable<Response<ResponseBody>> updateBeacon(DashboardBeacon beacon) {
    // Same body-consuming log as addBeacon.
    return api.updateBeacon(getToken(), getUpdateBeaconParams(beacon))
        .doOnNext(new Consumer<Response<ResponseBody>>() {
          @Override
          public void accept(@NonNull Response<ResponseBody> response) throws Exception {
            if (response.body() == null) {
              return;
            }
            try {
              BeaconsLog.d("Presence API response: %s", response.body().string());
            } catch (IOException e) {
              BeaconsLog.e("Error parsing response: %s", e.getMessage());
            }
          }
        });
  }

  private Map<String, Object> getReportParams(Measurements measurements) {
    // Every value must be non-null, because Retrofit's @FieldMap rejects null map values; each
    // value is sent in string form.
    Map<String, Object> params = new HashMap<>();
    params.put("timestamp", measurements.getCreatedAt());
    params.put("venue_id", venueManager.getVenueId());
    params.put("device_id", deviceId);
    params.put("push_notification_token", measurements.getPushToken());
    params.put("battery_level", measurements.getBatteryLevel());
    // The boolean is sent as 1 or 0.
    params.put("bluetooth", (measurements.isBluetoothEnabled() ? 1 : 0));

    // wifi_name is left out when isValidWifiNetwork rejects the SSID.
    if (DeviceMetrics.isValidWifiNetwork(measurements.getWifiSSID())) {
      params.put("wifi_name", measurements.getWifiSSID());
    }

    final Location loc = measurements.getLocation();
    if (loc != null) {
      params.put("gps_latitude", loc.getLatitude());
      params.put("gps_longitude", loc.getLongitude());
      params.put("gps_accuracy", loc.getAccuracy());
      params.put("gps_altitude", loc.getAltitude());
    }

    // With a ranging event, its timestamp replaces createdAt under the same key, and each beacon
    // becomes one indexed field of Gson JSON. Two beacons give beacons[0] and beacons[1], and an
    // empty list adds none.
    if (measurements.getRangingEvent() != null) {
      params.put("timestamp",  measurements.getRangingEvent().getTimestamp());
      List<BeaconInfo> infos = measurements.getRangingEvent().getBeaconInfos();
      for (int i = 0; i < infos.size(); i++) {
        params.put("beacons[" + i + "]", gson.toJson(infos.get(i)));
      }
    }
    return params;
  }

  private Map<String, Object> getAddBeaconParams(DashboardBeacon beacon) {
    Map<String, Object> params = new HashMap<>();
    params.put("ws_id", beacon.getWorkspaceId());
    params.put("uuid", beacon.getUuid());
    params.put("description", beacon.getName());
    params.put("major", beacon.getMajor());
    params.put("minor", beacon.getMinor());
    params.put("beacon_range", beacon.getRange());
    // Coordinates are sent only with a floor plan id above zero, and each only when above -1, so 0
    // is a valid coordinate. For example, floor plan 4 with x 0 and y -1 sends floorplan_id and
    // location_x only.
    if (beacon.getFloorPlanId() > 0) {
      params.put("floorplan_id", beacon.getFloorPlanId());
      if (beacon.getLocationX() > -1)
        params.put("location_x", beacon.getLocationX());
      if (beacon.getLocationY() > -1)
        params.put("location_y", beacon.getLocationY());
    }
    return params;
  }

  private Map<String, Object> getDeleteBeaconParams(int beaconId) {
    Map<String, Object> params = new HashMap<>();
    params.put("beacon_id", beaconId);
    return params;
  }

  private Map<String, Object> getUpdateBeaconParams(DashboardBeacon beacon) {
    Map<String, Object> params = new HashMap<>();
    params.put("beacon_id", beacon.getBeaconId());
    params.put("uuid", beacon.getUuid());
    params.put("description", beacon.getName());
    params.put("major", beacon.getMajor());
    params.put("minor", beacon.getMinor());
    params.put("beacon_range", beacon.getRange());
    // Unlike add, ws_id, the MAC address and the floor plan are optional here, and coordinates are
    // sent whether or not a floor plan id is set.
    if (beacon.getWorkspaceId() > 0)
      params.put("ws_id", beacon.getWorkspaceId());
    if (beacon.getMacAddress() != null && beacon.getMacAddress().length() > 0)
      params.put("mac_address", beacon.getMacAddress());
    if (beacon.getFloorPlanId() > 0)
      params.put("floorplan_id", beacon.getFloorPlanId());
    if (beacon.getLocationX() > -1)
      params.put("location_x", beacon.getLocationX());
    if (beacon.getLocationY() > -1)
      params.put("location_y", beacon.getLocationY());
    return params;
  }

  private String getToken() {
    // Read on every call, so a token stored or replaced after construction is used by the next
    // request.
    return context.getSharedPreferences(
        "prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE).getString("auth_accessToken","");
  }

  /**
   * Every endpoint carries the token in the access_token header. POSTs send the parameter maps as
   * form fields, and the GETs pass the venue id as a query parameter.
   */
  private interface Api {
    @FormUrlEncoded
    @POST("presence/store/")
    Single<retrofit2.Response<ResponseBody>> report(@Header("access_token") String token,
                                            @FieldMap Map<String, Object> params);

    @GET("presence/whereami/")
    Observable<PresenceResponse> presence(@Header("access_token") String token,
                                          @Query("venue_id") int venueId);

    @GET("workspaces/beacons/next/")
    Flowable<NextBeaconResponse> getNextBeacon(@Header("access_token") String token,
                                              @Query("venue_id") int venueId);

    @FormUrlEncoded
    @POST("workspaces/beacons/add/")
    Flowable<Response<ResponseBody>> addBeacon(@Header("access_token") String token,
                                               @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("workspaces/beacons/delete/")
    Flowable<Response<ResponseBody>> deleteBeacon(@Header("access_token") String token,
                                                  @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("workspaces/beacons/update/")
    Flowable<Response<ResponseBody>> updateBeacon(@Header("access_token") String token,
                                                  @FieldMap Map<String, Object> params);
  }
}
