/*
 * Retrofit client for venue floor-plan endpoints. It posts a beacon's x/y position onto a floor
 * plan, removes a beacon from one, and fetches the floor plans for a venue and location. Each
 * request reads the access token from shared preferences at call time and takes the venue id from
 * VenueManager. The two POST calls subscribe on the io scheduler and log their responses.
 * getFloorPlans sets no scheduler and drops plans that lack a name or file URL.
 */
package prilatia.net.optixapp.beacons.floorPlan;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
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

import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.venue.VenueManager;

public class FloorPlanApiService {

    private final Context context;
    private final Api api;
    private final VenueManager venueManager;

    public FloorPlanApiService(final Context context, final Retrofit retrofit, final VenueManager venueManager) {
        // Keeps the application context, so this long-lived service does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.api = retrofit.create(Api.class);
        this.venueManager = venueManager;
    }


    /**
     * Sends the form fields built by getAddBeaconFloorPlanParams. There is no observeOn, so
     * subscribers receive results on an io thread.
     */
    public Flowable<Response<ResponseBody>> addBeaconToFloorPlan(int floorId, int beaconId, float x, float y) {
        return api.addBeaconToFloorPlan(getToken(), getAddBeaconFloorPlanParams(floorId, beaconId, x, y))
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) throws Exception {
                        try {
                            // string() consumes the body, so subscribers get a Response whose body
                            // has already been read. For a non-2xx response body() is null, so
                            // only the status code is logged.
                            if (response.body() != null) {
                                BeaconsLog.i("Presence API response: %s", response.body().string());
                            } else {
                                BeaconsLog.i("Presence API response code: %s", response.code());
                            }
                        } catch (IOException e) {
                            // A read failure is only logged; the response still continues
                            // downstream.
                            BeaconsLog.e("Error parsing response: %s", e.getMessage());
                        }
                    }
                });
    }

    /**
     * Same flow as addBeaconToFloorPlan but without coordinates. Logging here also reads the body
     * through string(), so subscribers get an already consumed body.
     */
    public Flowable<Response<ResponseBody>> deleteBeaconToFloorPlan(int floorId, int beaconId) {
        return api.deleteBeaconToFloorPlan(getToken(), getDeleteBeaconFloorPlanParams(floorId, beaconId))
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> response) throws Exception {
                        try {
                            if (response.body() != null) {
                                BeaconsLog.i("Presence API response: %s", response.body().string());
                            } else {
                                BeaconsLog.i("Presence API response code: %s", response.code());
                            }
                        } catch (IOException e) {
                            BeaconsLog.e("Error parsing response: %s", e.getMessage());
                        }
                    }
                });
    }


    /**
     * No subscribeOn here, so the request runs on whatever thread subscribes. Callers must
     * schedule it themselves.
     */
    public Flowable<List<FloorPlan>> getFloorPlans(int locationId) {
        return api.getFloorPlans(getToken(), venueManager.getVenueId(), locationId)
                .map(new Function<FloorPlanResponse, List<FloorPlan>>() {

                    @Override
                    public List<FloorPlan> apply(@NonNull final FloorPlanResponse response) throws Exception {

                        // Copied into a new list so removals don't change the deserialized
                        // response, whose list may be the immutable empty list from getFloorPlans.
                        final List<FloorPlan> floorPlans = new ArrayList<>(response.response.getFloorPlans());

                        Iterator<FloorPlan> iterator = floorPlans.iterator();

                        while (iterator.hasNext()) {
                            FloorPlan floor = iterator.next();
                            // A plan with name "Ground" and an empty URL is removed, as is one
                            // with a URL but a null name. Only plans with both are returned.
                            if (TextUtils.isEmpty(floor.name) || TextUtils.isEmpty(floor.fileUrl)) {
                                iterator.remove();
                            }
                        }

                        return floorPlans;
                    }
                });
    }


    /**
     * Float coordinates go into the form as their string form; for example, x = 12.5f is sent as
     * location_x=12.5.
     */
    private Map<String, Object> getAddBeaconFloorPlanParams(int floorId, int beaconId, float x, float y) {
        final Map<String, Object> params = new HashMap<>();
        params.put("venue_id", venueManager.getVenueId());
        params.put("floorplan_id", floorId);
        params.put("beacon_id", beaconId);
        params.put("location_x", x);
        params.put("location_y", y);
        return params;
    }

    private Map<String, Object> getDeleteBeaconFloorPlanParams(int floorId, int beaconId) {
        final Map<String, Object> params = new HashMap<>();
        params.put("venue_id", venueManager.getVenueId());
        params.put("floorplan_id", floorId);
        params.put("beacon_id", beaconId);
        return params;
    }



    /**
     * Read fresh on every request, so a changed token applies at once. A missing token gives "",
     * which is still sent as the header.
     */
    private String getToken() {
        return context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE).getString("auth_accessToken", "");
    }

    private interface Api {

        @FormUrlEncoded
        @POST("venues/floorplans/addBeacon/")
        Flowable<Response<ResponseBody>> addBeaconToFloorPlan(
                @Header("access_token") String accessToken,
                @FieldMap final Map<String, Object> params);

        @FormUrlEncoded
        @POST("venues/floorplans/deleteBeacon/")
        Flowable<Response<ResponseBody>> deleteBeaconToFloorPlan(
                @Header("access_token") String accessToken,
                @FieldMap final Map<String, Object> params);

        /**
         * venue_id and location_id are sent as query parameters on a GET, not as form fields.
         */
        @GET("venues/floorplans/get/")
        Flowable<FloorPlanResponse> getFloorPlans(
                @Header("access_token") final String accessToken,
                @Query("venue_id") int venueId,
                @Query("location_id") int locationId);
    }

    /**
     * Mirrors the JSON shape {"response": {"floorplans": [...]}}.
     */
    public static final class FloorPlanResponse {

        @Expose
        @SerializedName("response")
        private final Wrapper response;


        public FloorPlanResponse(Wrapper response) {
            this.response = response;
        }


        public static final class Wrapper {

            @Expose
            @SerializedName("floorplans")
            private final List<FloorPlan> floorPlans;


            public Wrapper(List<FloorPlan> floorPlans) {
                this.floorPlans = floorPlans;
            }


            /**
             * A missing "floorplans" key gives an empty list, so callers never get null from here.
             */
            public List<FloorPlan> getFloorPlans() {
                return floorPlans == null ? Collections.<FloorPlan>emptyList() : floorPlans;
            }
        }
    }
}
