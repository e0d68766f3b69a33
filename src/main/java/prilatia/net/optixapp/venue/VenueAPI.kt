/*
 * Wraps the venue-related REST endpoints in Rx streams and turns their answers into app models.
 * Each public method calls one endpoint on the private Retrofit interface. It then parses the
 * answer in one of three ways: by hand from raw JSON, by unwrapping a response envelope, or by
 * mapping a Gson-bound response class. Most calls read the current venue id from venueManager and
 * an access token on each call. This means a signed-in user and a selected venue are needed first.
 * getVenue also writes the fetched venue into shared preferences, APIVenueService and several
 * settings stores, while it fetches profile options in parallel.
 */
package prilatia.net.optixapp.venue

import android.content.Context
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query
import prilatia.net.optixapp.Features
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.api.PlainJsonResponseConverter
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.FilterSettingsResponse
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.ProfileOptions
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.login.model.VenueListItem
import prilatia.net.optixapp.login.model.VenueListItemResponse
import prilatia.net.optixapp.plans.model.PlanKotlin
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.setString
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.convertToJsonArray
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.feedback.WorkspaceSelectorActivity
import prilatia.net.optixapp.venue.venueLocation.VenueInfo
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.venue.venueLocation.VenueLocationsResponse
import prilatia.net.optixapp.venue.venueLocation.VenueNetwork

/**
 * Retrofit is used only to build the Api proxy. venueManager is read on every call through the
 * venueId getter, so switching venue affects later calls without rebuilding this object.
 */
class VenueAPI(private val app: PrilatiaApplication, retrofit: Retrofit,
                    private val venueManager: VenueManager,
                    private val authManager: AuthManager) : VenueRemoteDataStore {

    /**
     * Created once at construction, so all calls share the base URL and converters of the given
     * Retrofit instance.
     */
    private val api = retrofit.create<Api>(Api::class.java)

    /**
     * Endpoints return one of three shapes. Raw ResponseBody is parsed by hand through
     * convertToJson or convertToJsonArray. RetrofitResponse envelopes are opened with unwrap or
     * through .response. Gson-mapped response classes are read directly.
     */
    private interface Api {

        @GET("locations/")
        fun getVenueLocations(@Query("venue_id") venueId: Int, @Query("scope") scope: String): Flowable<VenueLocationsResponse>

        @GET("locations/get/{locationId}/")
        fun getVenueLocation(@Path("locationId") locationId: String, @Query("scope") scope: String): Flowable<VenueLocationResponse>

        @GET("workspaces/filters/")
        fun getWorkspaceFilters(
            @Header("access_token") token: String, @Query("location_id") venueId: String,
            @Query("booked_as") bookingType: String): Single<RetrofitResponse<FilterSettingsResponse>>

        @Multipart
        @POST("venues/issues/create/")
        fun reportIssue(@Header("access_token") token: String, @PartMap params: HashMap<String, RequestBody>,
                        @Part file: MultipartBody.Part?): Flowable<ResponseBody>

        @GET("workspaces/")
        fun getWorkspaces(@Header("access_token") token: String, @Query("venue_id") venueId: String): Single<ResponseBody>

        @GET("amenities/workspace/")
        fun getWorkspaceAmenities(@Header("access_token") token: String): Single<RetrofitResponse<List<Amenity>>>

        // hasOptix and onboardable default to 1, and no caller here overrides them, so every venue
        // search sends both filters.
        @GET("venues/")
        fun getVenueList(@Header("access_token") token: String, @Query("search_strict") name: String,
                         @Query("scope") scope: String, @Query("has_optix") hasOptix: Int = 1,
                         @Query("onboardable") onboardable: Int = 1
        ): Single<RetrofitResponse<List<VenueListItem>>>

        // A null scope is left out of the query string by Retrofit. portal is always sent as "1"
        // unless a caller overrides it.
        @GET("venues/get/{venueId}/")
        fun getVenue(@Path("venueId") venueId: String,
                     @Query("scope") scope: String?,
                     @Query("portal") portal: String = "1"): Single<ResponseBody>

        @GET("venues/options/profileFields/")
        fun getVenueProfileSettings(@Query("venue_id") venueId: String): Single<ResponseBody>

        @GET("plans/")
        fun getAllPlans(@Header("access_token") token: String, @Query("venue_id") venueId: Int):
                Single<RetrofitResponse<List<PlanKotlin>>>

        @GET("members/memberships/")
        fun getUserVenueList(@Header("access_token") token: String, @Query("email") email: String,
                             @Query("scope") scope: String): Flowable<VenueListItemResponse>


        @GET("networks/venue/")
        fun getVenueNetwork(@Query("venue_id") venueId: String,
                            @Query("scope") scope: String): Single<ResponseBody>

    }

    /**
     * Unlike the other authenticated calls, this one takes its token from authManager rather than
     * from the token property.
     */
    override fun getWorkspaces(): Single<List<Workspace>> {
        val res = api.getWorkspaces(authManager.accessToken(), venueId.toString())
            .convertToJsonArray()
            .map { jsonArr ->
                (0 until jsonArr.length()).map {
                    // Builds one Workspace per array index, so an array of 3 entries yields a list
                    // of 3 workspaces in server order.
                    Workspace(jsonArr.optJSONObject(it))
                }.toList()
            }
        return res.onNewThread()
    }

    /**
     * Re-read from APIAuthService on every access, so a refreshed token is used by the next
     * request.
     */
    private val token: String get() = APIAuthService.getAccessToken(app)

    /**
     * Every plain form field is sent as its own multipart part, carrying this media type.
     */
    private fun createTextBody(text: String): RequestBody =
        RequestBody.create(MediaType.parse("multipart/form-data"), text)

    override fun reportIssue(category: String, subcategory: String, locationId: Int,
                             workspaceId: Int, note: String?, imageFile: File?): Flowable<Boolean> {
        // Categories are lower-cased before sending, so "Cleaning" goes out as "cleaning".
        val map: HashMap<String, RequestBody> = hashMapOf(
            "venue_id" to createTextBody(venueId.toString()),
            "location_id" to createTextBody(locationId.toString()),
            "category1" to createTextBody(category.lowercase()),
            "category2" to createTextBody(subcategory.lowercase())
        )
        // A null note leaves the field out entirely, but an empty note is still sent as an empty
        // part.
        if (note != null) {
            map["notes"] = createTextBody(note)
        }
        // The workspace id is sent only when it differs from the selector's default value, so a
        // report without a chosen workspace carries no ws_id.
        if (workspaceId != WorkspaceSelectorActivity.DEFAULT_SELECTED_WORKSPACE) {
            map["ws_id"] = createTextBody(workspaceId.toString())
        }

        val part = imageFile?.let { file ->
            val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/*"), file)
            MultipartBody.Part.createFormData("image", "image.jpg", requestBody)
        }

        // A failing HTTP status or a failing status in the answer's envelope reaches onError, so
        // the result is true only for an accepted report.
        return api.reportIssue(token, map, part).map { PlainJsonResponseConverter(it).convertAsBoolean() }
    }

    /**
     * The scope list sets which nested sections the server includes for each location. Errors are
     * logged before the envelope is unwrapped to its list.
     */
    override fun getVenueLocations(): Flowable<List<VenueLocation>> =
            api.getVenueLocations(venueId, "hours,map,wifi_ip,gallery,amenities,host").logErrors().map { it.venueLocations }

    override fun getVenueLocation(locationId: Int): Flowable<VenueLocation> =
        api.getVenueLocation(locationId.toString(), "hours,map,wifi_ip,gallery,amenities,host").logErrors().map { it.venueLocation }

    /**
     * unwrap opens the RetrofitResponse envelope and yields the plan list carried inside it.
     */
    override fun getAllPlans(): Single<List<PlanKotlin>> = api.getAllPlans(token, venueId).unwrap()

    override fun getUserVenueList(email: String): Flowable<List<VenueListItem>> =
            api.getUserVenueList(token, email, "locations").map { it.venues }

    /**
     * An empty search makes no request and yields an empty list. A name of only spaces is not
     * empty, so it still queries the server.
     */
    override fun getVenueList(name: String): Single<List<VenueListItem>> =
        if (name.isEmpty()) Single.just(arrayListOf())
        else api.getVenueList(token, name, "locations").unwrap()

    override fun getWorkspaceAmenities(): Single<List<Amenity>> = api.getWorkspaceAmenities(token).unwrap()

    /**
     * The location id is sent as the location_id query. The result is the filters object taken
     * from inside the envelope.
     */
    override fun getWorkspaceFilters(venueLocationId: Int,
                                     bookingType: String): Single<FilterSettings>
        = api.getWorkspaceFilters(token, venueLocationId.toString(), bookingType).onNewThread().map { it.response.filters }

    /**
     * The venueId parameter shadows the property, so this fetches the given venue rather than
     * venueManager's current one.
     */
    override fun getVenue(venueId: Int): Single<Venue> {
                val venue = api.getVenue(
                    venueId.toString(), "full," +
                    "organizations,membership,sign_on_methods,payout_methods," +
                    "app_links,payment_gateway,integrations"
                )
            .convertToJson()
            .doOnSuccess {
                // The raw JSON is stored under "venue" before it is parsed, so the cache is
                // written even if building the Venue model then fails.
                val editor = app.getSharedPreferences("venue", Context.MODE_PRIVATE).edit()
                editor.setString("venue" to it.toString())
                editor.apply()
            }
            .map { Venue(it) }
            .doOnSuccess { venue ->
                APIVenueService.venue = venue

                // Runs only after the model is built, so settings are written from the parsed
                // venue rather than from raw JSON.
                VenueSettings.with(app).writeSettings(venue)

                // With no membership section, features and specialities from membership are left
                // as they were.
                venue.membership?.let { membership ->
                    Features.with(app).writeFeatures(membership)
                    // The profile-options stream below also calls writeSpecialities, and zip does
                    // not fix which of the two writes runs last.
                    Specialities.with(app).writeSpecialities(membership)
                }
            }

        // Fetched without an access token, in parallel with the venue request once the zipped
        // Single is subscribed.
        val settings = api.getVenueProfileSettings(venueId.toString())
            .convertToJson()
            .map { ProfileOptions(it) }
            .doOnSuccess { settings -> Specialities.with(app).writeSpecialities(settings) }


        // Both requests must succeed; an error from either fails the result. Side effects already
        // done by the stream that succeeded are not undone. Only the venue is passed on.
        return Single.zip(venue, settings, BiFunction { v, _ -> v })
    }


    /**
     * Queries the venue given by the literal id, regardless of venueManager. It yields false when
     * the venue has no appConfig.
     */
    override fun getIsNetwork(): Single<Boolean> = api.getVenue(venueId = 14368.toString(), scope = "basic,membership")
        .convertToJson()
        .map { Venue(it) }
        .map { it.appConfig?.isNetwork() ?: false }


    override fun getVenueNetwork(venueId: Int): Single<VenueNetwork> =
        api.getVenueNetwork(venueId.toString(), "venues,locations,membership,gallery")
            .convertToJson()
            .map { json ->
                val networkJson = json.optJSONObject("network")
                // A missing id falls back to -1 and a missing name to "".
                val networkId = networkJson.optInt("network_id", -1)
                val networkName = networkJson.optString("name", "")
                val venueInfoArrayList = ArrayList<VenueInfo>()
                // Example: two venues with 3 and 1 locations give two VenueInfo entries holding 3
                // and 1 VenueLocation objects.
                val venueJsonArray = networkJson.optJSONArray("venues")
                for (i in 0 until venueJsonArray.length()) {
                    val venueJson = venueJsonArray.getJSONObject(i)
                    val venueLocationJsonArray = venueJson.optJSONArray("locations")
                    val venueLocationArrayList = ArrayList<VenueLocation>()
                    for (j in 0 until venueLocationJsonArray.length()) {
                        venueLocationArrayList.add(VenueLocation(venueLocationJsonArray.getJSONObject(j)))
                    }
                    // The Venue is built from the same JSON object that also holds its locations
                    // array.
                    venueInfoArrayList.add(VenueInfo(Venue(venueJson), venueLocationArrayList))
                }
                VenueNetwork(networkId, networkName, venueInfoArrayList)
            }
            .onNewThread()

    // Types
    class VenueLocationResponse(@SerializedName("response") @Expose val venueLocation: VenueLocation)

    /**
     * Read from venueManager on each use rather than cached, so it always reflects the currently
     * selected venue.
     */
    private val venueId: Int get() = venueManager.venueId
}
