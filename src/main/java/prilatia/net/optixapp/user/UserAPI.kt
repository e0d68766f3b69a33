/*
 * Implements the user remote data store over HTTP by turning each call into a request on the
 * Retrofit-generated Api interface, with the access token from AuthManager sent as the
 * access_token header. Most methods first check AuthManager.isLoggedIn() and return an
 * UnauthorizedException error without any network call when it is false. Responses wrapped in
 * RetrofitResponse go through unwrap(), and most chains then go through onNewThread(). Venue id
 * and currency symbol are read on each call from VenueManager and APIVenueService. Check-out and
 * status calls chain a second validate request, which adds a cost message to the returned CheckIn.
 */
package prilatia.net.optixapp.user

import android.graphics.Bitmap

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

import java.util.Locale

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.DeviceInformation
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.dataModels.NotificationSettings
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.Venue
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.UnauthorizedException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.CheckInCost
import prilatia.net.optixapp.user.model.EmptyTimelineKotlin
import prilatia.net.optixapp.user.model.TimelineItem
import prilatia.net.optixapp.user.model.UserNotification
import prilatia.net.optixapp.user.survey.SurveyQuestion
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.VenueManager

/**
 * The application object supplies the device id, package info, member id and the context for
 * building cost messages; AuthManager supplies the token, user id and login state.
 */
class UserAPI(
  val retrofit: Retrofit,
  private val app: PrilatiaApplication,
  private val auth: AuthManager,
  private val venueManager: VenueManager
) : UserRemoteDataStore {

  /**
   * Created once per instance; every network method below goes through this proxy.
   */
  private val api: Api = retrofit.create(Api::class.java)

  //region Unimplemented
  override fun favoriteWorkspaces(): Flowable<List<Workspace>>
    = throw IllegalArgumentException("Not implemented yet!")

  override fun favoriteWorkspace(workspace: Workspace): Flowable<Boolean>
    = throw IllegalArgumentException("Not implemented yet!")

  override fun unfavoriteWorkspace(workspace: Workspace): Flowable<Boolean>
    = throw IllegalArgumentException("Not implemented yet!")
  //endregion

  override fun updateDeviceInformation(info: DeviceInformation): Single<Boolean> {
    // Values are typed Any because the map is sent as form fields, and Retrofit writes each value
    // with toString().
    val params = hashMapOf<String, Any>(
      "user_id" to auth.userId(),
      "venue_id" to venueId,
      "device_id" to info.deviceId,
      "device_type_id" to info.deviceTypeId,
      "bluetooth" to info.bluetoothStatus,
      "model" to info.model,
      "os_version" to info.osVersion,
      "app_version" to info.appVersion,
      "build" to info.appBuild,
      "package_name" to info.packageName)
    // A status of -1 leaves the location field out of the request entirely.
    if (info.locationStatus != -1) params["location"] = info.locationStatus
    // Firebase may have no token yet; the field is then left out, as login does.
    if (info.pushToken != null) params["push_notification_token"] = info.pushToken
    // Only the HTTP status is checked: isSuccessful is true for codes 200 to 299, and the body is
    // never read.
    return api.storeDevice(auth.accessToken(), params).map { it.isSuccessful }
  }

  /**
   * A response with no wrapper or no question completes the Maybe empty rather than with an error;
   * the non-null assertions in map depend on the filter before them.
   */
  override fun obtainSurveyQuestion(): Maybe<SurveyQuestion> {
    if (!auth.isLoggedIn()) return Maybe.error(UnauthorizedException())
    return api.getSurveyQuestion(auth.accessToken(), venueId)
        .filter { it.response?.question != null }
        .map { it.response!!.question!! }
  }

  override fun answerSurveyQuestion(
      question: SurveyQuestion,
      answer1: String,
      answer2: String,
      declined: Boolean
  ): Single<Boolean> {
    if (!auth.isLoggedIn()) return Single.error(UnauthorizedException())
    // declined goes out as 1 or 0, and the app version is read from this app's own package info at
    // call time.
    val params = hashMapOf<String, Any>(
        "question_id" to question.questionId,
        "venue_id" to venueId,
        "device_id" to DeviceMetrics.getDeviceID(app),
        "app_version" to app.packageManager.getPackageInfo(app.packageName, 0).versionName,
        "answer1" to answer1,
        "answer2" to answer2,
        "declined" to (if (declined) 1 else 0))
    return api.answerSurveyQuestion(auth.accessToken(), params).map { it.isSuccessful }
  }

  override fun checkIn(locationId: Int): Single<CheckIn> {
    return if (auth.isLoggedIn()) {
      // Api.checkIn is called without its confirmed argument, so its default of 1 is sent; the
      // returned CheckIn gets the requested location id rather than whatever the server put there.
      api.checkIn(auth.accessToken(), locationId)
          .unwrap()
          .withLocationId(locationId)
          .onNewThread()
    }
    else return Single.error(UnauthorizedException())
  }

  override fun checkOut(locationId: Int): Single<CheckIn> {
    return if (auth.isLoggedIn()) {
      // After cancelling, a second request fetches the cost of the stay, so the result carries a
      // cost message.
      api.cancelCheckIn(auth.accessToken(), locationId)
          .unwrap()
          .withLocationId(locationId)
          .onNewThread()
          .flatMap { status -> status.withCheckInCosts() }
    }
    else Single.error(UnauthorizedException())
  }

  override fun checkInStatus(locationId: Int): Single<CheckIn> {
    if (!auth.isLoggedIn()) return Single.error(UnauthorizedException())
    // Costs are fetched only when the status says not checked in; a checked-in status is passed
    // through unchanged with no second request.
    return api.checkInStatus(auth.accessToken(), locationId)
        .unwrap()
        .withLocationId(locationId)
        .flatMap { if (!it.checkedIn) it.withCheckInCosts() else Single.just(it) }
        .onNewThread()
  }

  /**
   * Uses this CheckIn's locationId for the validate call and copies it with the cost message built
   * from the response; when no venue is loaded, the currency symbol passed is empty.
   */
  private fun CheckIn.withCheckInCosts(): Single<CheckIn> {
    return api.verifyCheckIn(auth.accessToken(), locationId)
        .unwrap()
        .map { costs -> copy(locationId, checkedIn, costs.getCostMessage(app, venue?.currencySymbol ?: "")) }
        .onNewThread()
  }

  override fun timelineItems(): Single<List<TimelineItem>> {
    if (auth.isLoggedIn()) {
      // The member id comes from APIAuthService and is sent as a string. dropWhile removes only
      // leading EmptyTimelineKotlin entries: [Empty, Empty, A, Empty] becomes [A, Empty].
      return api.timelineItems(auth.accessToken(), APIAuthService.getMemberId(app).toString())
          .unwrap()
          .map { it.timeline.dropWhile { it is EmptyTimelineKotlin } }
    }
    else return Single.error(UnauthorizedException())
  }

  override fun getUserUpdates(deviceId: String): Single<UserNotification> {
    // Unlike getOrganization, this chain is not passed through onNewThread().
    if (auth.isLoggedIn()) return api.getUserNotifications(auth.accessToken(), deviceId).unwrap()
    else return Single.error(UnauthorizedException())
  }

  override fun getOrganization(teamId: String): Single<Organization> {
    if (!auth.isLoggedIn()) return Single.error(UnauthorizedException())
    return api.getOrganization(auth.accessToken(), teamId)
        .unwrap()
        .onNewThread()
  }

  /**
   * Replaces the location id in each emitted CheckIn with the one the caller asked for and keeps
   * its checkedIn flag.
   */
  private fun Single<CheckIn>.withLocationId(locationId: Int) = map { it.copy(locationId, it.checkedIn) }

  /**
   * Retrofit endpoint definitions; every method takes the token as the access_token header.
   */
  interface Api {
    @GET("surveys/getQuestion/")
    fun getSurveyQuestion(
        @Header("access_token") token: String,
        @Query("venue_id") venueId: Int
    ): Single<SurveyQuestionResponse>
    @FormUrlEncoded
    @POST("users/devices/store/")
    fun storeDevice(
      @Header("access_token") token: String,
      @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Single<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("surveys/addAnswer/")
    fun answerSurveyQuestion(
        @Header("access_token") token: String,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): Single<Response<ResponseBody>>

    @FormUrlEncoded
    @POST("members/checkin/create/")
    fun checkIn(
        @Header("access_token") token: String,
        @Field("location_id") locationId: Int,
        @Field("confirmed") confirmed: Int = 1
    ): Single<RetrofitResponse<CheckIn>>

    @FormUrlEncoded
    @POST("members/checkin/cancel/")
    fun cancelCheckIn(
        @Header("access_token") token: String,
        @Field("location_id") locationId: Int
    ): Single<RetrofitResponse<CheckIn>>

    @GET("members/checkin/status/")
    fun checkInStatus(
        @Header("access_token") token: String,
        @Query("location_id") locationId: Int
    ): Single<RetrofitResponse<CheckIn>>

    /**
     * Returns the CheckInCost that withCheckInCosts turns into a message.
     */
    @FormUrlEncoded
    @POST("members/checkin/validate/")
    fun verifyCheckIn(
        @Header("access_token") token: String,
        @Field("location_id") locationId: Int
    ): Single<RetrofitResponse<CheckInCost>>

    @GET("members/mobile/timeline/")
    fun timelineItems(@Header("access_token") token: String, @Query("member_id") memberId: String): Single<RetrofitResponse<TimelineResponse>>

    @GET("other/getNotifications/")
    fun getUserNotifications(@Header("access_token") token: String, @Query("device_id") deviceId: String): Single<RetrofitResponse<UserNotification>>

    @GET("organizations/get/{id}")
    fun getOrganization(@Header("access_token") token: String, @Path("id") teamId: String): Single<RetrofitResponse<Organization>>

    /**
     * The language header is filled from the default Locale by searchUserSkills.
     */
    @GET("users/availableSkills")
    fun searchUserSkills(@Header("access_token") token: String,
                         @Header("Accept-Language") language: String,
                         @QueryMap params: Map<String, String>): Single<RetrofitResponse<List<Skill>>>

    @GET("properties/display/")
    fun getSimpleCustomProperties(@Header("access_token") token: String,
                   @QueryMap values: HashMap<String, String>): Single<RetrofitResponse<List<CustomPropertySimple>>>

    @GET("properties/values/")
    fun getCustomProperties(@Header("access_token") token: String,
                                  @QueryMap values: HashMap<String, String>): Single<RetrofitResponse<List<CustomProperty>>>

    /**
     * Returns the raw body; getMember below turns it into JSON and builds a Member from it.
     */
    @GET("members/get/{id}")
    fun getMember(@Header("access_token") token: String,
                  @Path("id") memberId: String,
                  @Query("scope") scope: String): Single<ResponseBody>

    /**
     * The raw body is reduced to a Boolean by convertToBoolean in setCustomProperties.
     */
    @FormUrlEncoded
    @POST("properties/saveValue/")
    fun setCustomProperties(@Header("access_token") token: String, @FieldMap values: MutableMap<String, Any>): Single<ResponseBody>
  }

  /**
   * Mirrors a body shaped as response then question; both levels are nullable, so a missing key
   * yields null, which obtainSurveyQuestion filters out.
   */
  class SurveyQuestionResponse(
      @Expose @SerializedName("response") val response: Wrapper?
  ) {
    class Wrapper(
        @Expose @SerializedName("question") val question: SurveyQuestion?
    )
  }
    data class TimelineResponse(
    @Expose
    val timeline: List<TimelineItem> = arrayListOf()
  )

  /**
   * Read anew on each access and may be null, which withCheckInCosts allows for.
   */
  private val venue: Venue?
    get() = APIVenueService.venue

  /**
   * Read from VenueManager on every access, so a change of venue is picked up by the next request.
   */
  private val venueId: Int
    get() = venueManager.getVenueId()

    override fun getUserStatusByEmail(
        loginUserStatus: LoginUserStatus,
        email: String
    ): Flowable<LoginUserStatus> {
        TODO("not implemented")
    }

    override fun getUserDetail(userId: Int): Flowable<UserDetail> {
        TODO("not implemented")
    }

    override fun getUserByEmail(
        loginUserStatus: LoginUserStatus,
        email: String
    ): Flowable<LoginUserStatus> {
        TODO("not implemented")
    }

    override fun loginWithSocial(socialLoginUserInfo: SocialLoginUserInfo?): Flowable<User> {
        TODO("not implemented")
    }

    override fun updateUserInfo(
        firstname: String,
        lastname: String,
        city: String,
        phone: String,
        company: String,
        title: String
    ): Flowable<Boolean> {
        TODO("not implemented")
    }

    override fun updateMember(
        memberId: Int,
        memberStatus: Int,
        anonymousTracking: Int,
        listOnDirectory: Int
    ): Flowable<Member> {
        TODO("not implemented")
    }

    override fun getNotificationSettings(): Flowable<NotificationSettings> {
        TODO("not implemented")
    }

    override fun updateNotificationSettings(
        notificationTypeId: Int,
        status: NotificationSettingItem.NotificationStatus
    ): Flowable<Int> {
        TODO("not implemented")
    }

    override fun updateExtendedUserProfile(userDetail: UserDetail): Flowable<Boolean> {
        TODO("not implemented")
    }

    override fun setProfilePic(bitmap: Bitmap): Flowable<Boolean> {
        TODO("not implemented")
    }

    override fun getMember(memberId: Int, includeFullInfo: Boolean): Flowable<Member> {
        // Full info asks for these four scopes; otherwise the scope parameter is sent as an empty
        // string.
        val queryString  = if (includeFullInfo)
            "membership_status,member_plans,organizations,plan_usage" else ""

        // The Member is built with the venue id current when the response arrives.
        return api.getMember(auth.accessToken(), memberId.toString(), queryString).convertToJson()
            .map { jsonObject -> Member(jsonObject, venueManager.getVenueId()) }
            .toFlowable()
            .onNewThread()
    }

    override fun getSimpleCustomProperties(
        venueId: Int,
        referenceType: String,
        referenceId: Int,
        isPublic: Boolean
    ): Single<Optional<List<CustomPropertySimple>>> {
        // All query values are strings, and is_public is sent as "1" or "0".
        val params = hashMapOf(
            "venue_id" to venueId.toString(),
            "reference_type" to referenceType,
            "reference_id" to referenceId.toString(),
            "is_public" to (if(isPublic) 1 else 0).toString())
        // onErrorReturn sits after unwrap, onNewThread and map, so an error from any of them
        // reaches the subscriber as Optional.empty() instead of an error.
        return api.getSimpleCustomProperties(auth.accessToken(), params)
            .unwrap()
            .onNewThread()
            .map {
                Optional.of(it)
            }.onErrorReturn {
                return@onErrorReturn Optional.empty()
            }
    }

    override fun getCustomProperties(venueId: Int,
                                    referenceType: String,
                                    referenceId: Int,
                                    isPublic: Boolean,
                                    isRequired: Boolean?
    ): Single<List<CustomProperty>> {
        // Same query as the simple variant, but errors here propagate to the subscriber.
        val params = hashMapOf(
            "venue_id" to venueId.toString(),
            "reference_type" to referenceType,
            "reference_id" to referenceId.toString(),
            "is_public" to (if(isPublic) 1 else 0).toString())
        // required is sent only when a value is given, as "true" or "false"; null omits the
        // filter.
        isRequired?.let {
            params["required"] = isRequired.toString()
        }
        return api.getCustomProperties(auth.accessToken(), params)
            .unwrap()
            .onNewThread()
    }

    override fun setCustomProperties(propertyId: Int,
                                     referenceId: Int,
                                     propertyOptionList: ArrayList<Int>,
                                     valueList: ArrayList<String>): Single<Boolean> {
        // The loop runs once per entry in valueList; extra option ids beyond its length are
        // ignored. Example: propertyId 7, referenceId 3, options [12], values ["a", "b"] gives
        // values[0][property_option_id]=12 and values[1][value]=b, each with property_id 7 and
        // reference_id 3.
        val params = hashMapOf<String, Any>()
        params["property_id"] = propertyId

        valueList.forEachIndexed { index, value ->
            val optionId = propertyOptionList.getOrNull(index) ?: -1
            params["values[$index][property_id]"] = propertyId
            params["values[$index][reference_id]"] = referenceId
            // A missing, zero or negative option id sends the free-text value instead of an option
            // reference.
            if (optionId > 0) {
                params["values[$index][property_option_id]"] = optionId
            } else {
                params["values[$index][value]"] = value
            }
        }
        return api.setCustomProperties(auth.accessToken(), params).convertToBoolean()
    }

    override fun searchUserSkills(search: String, addSearch: Boolean): Single<List<Skill>> {
        // Results are limited to 20 skills already in use at the current venue.
        val params = hashMapOf(
            "search" to search,
            "only_used" to 1.toString(),
            "venue_id" to venueId.toString(),
            "limit" to 20.toString())
        return api.searchUserSkills(auth.accessToken(),
                Locale.getDefault().toString(),
                params)
            .unwrap()
            .map {
                val listWithSearchedItem = it.toMutableList()
                // The typed text is put first only when no result matches it exactly
                // (case-sensitive), it is non-empty and addSearch is set. For example, searching
                // "Kotlin" with results [Java] gives [Kotlin, Java], while a result named Kotlin
                // leaves the list unchanged.
                if (it.lastOrNull { it.skill == search } == null && search.isNotEmpty() && addSearch) { // add user's input if not matched from suggestion list
                    listWithSearchedItem.add(0, Skill(search, 1))
                }
                listWithSearchedItem.toList()
            }
            .onNewThread()
    }
}
