/*
 * Talks to the booking server for searching workspace availability, pricing, creating, updating
 * and cancelling bookings, listing them and answering invitations. Each public method builds a map
 * of string parameters from its arguments, turning second timestamps into server date strings
 * through secondsToString, and calls the matching method of the nested Retrofit interface Api.
 * Every call sends the token from AuthManager in the access_token header. The response body is
 * either unwrapped into a typed object or converted to JSON and parsed by hand into model objects,
 * and every returned Rx stream ends in onNewThread. The only state the methods share is the Api
 * proxy and the date formatter, both set when the object is built.
 */
package prilatia.net.optixapp.bookings

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.reactivex.Flowable
import io.reactivex.Single

import java.text.DateFormat
import java.util.Calendar
import java.util.TimeZone

import javax.inject.Inject

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.filterNonNulls
import prilatia.net.optixapp.utilities.toStringNullable
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.venue.VenueManager

/**
 * BookingsRemoteStorage backed by the server's REST endpoints; the Retrofit instance is only used
 * here to create the Api proxy, while VenueManager supplies the venue id for the list queries.
 */
class BookingAPI @Inject constructor(retrofit: Retrofit, private val app: PrilatiaApplication, private val auth: AuthManager, private val venueManager: VenueManager) : BookingsRemoteStorage {

    private val api: Api = retrofit.create(Api::class.java)
    /**
     * The server date format from AppUtil; every date string this class sends comes from this one
     * formatter.
     */
    private val dateFormatter: DateFormat = AppUtil.SERVER_DATE_FORMATTER

    /**
     * Formats a time given in seconds with the server date format, or returns null for no time
     */
    private fun secondsToString(timeInSecond: Int?): String? {
        if (timeInSecond != null) {
            val cal = AppUtil.getCalendarInstance(app)
            // Multiplying by the Long literal makes the product a Long, so second values past the
            // Int range of milliseconds do not overflow; for example 90 seconds becomes 90000 ms.
            cal.timeInMillis = timeInSecond * 1000L

            return dateFormatter.format(cal.time)
        } else {
            return null
        }
    }

    /**
     * Searches free desks or rooms between two timestamps. Nullable filters stay as null entries
     * in the map and are passed through filterNonNulls before sending. For desks with no groupId,
     * the result lists the booking groups first and the single workspaces after them.
     */
    override fun getWorkspacesAvailability(organizationId: Int, venueId: Int, bookingType: String,
                                           fromInSeconds: Int, toInSeconds: Int,
                                           durationInSeconds: Int?, capacity: Int?, groupId: Int?, wsId: Int?, amenities: ArrayList<Int>?,
                                           lowHourlyPrice: Int?, highHourlyPrice: Int?,
                                           searchTitle: String?, onlyFavorite: Boolean?): Single<List<ResourceAvailability>> {
        // organizationId is sent as venue_id and venueId as location_id; duration and the hourly
        // price bounds are optional.
        val params = hashMapOf<String, String?>(
            "venue_id" to organizationId.toString(),
            "location_id" to venueId.toString(),
            "start" to secondsToString(fromInSeconds),
            "end" to secondsToString(toInSeconds),
            "duration" to durationInSeconds?.toString(),
            "price_hour_gte" to lowHourlyPrice?.toString(),
            "price_hour_lte" to highHourlyPrice?.toString()
        )

        // Desk searches without a group ask the server to group by booking_group, with capacity
        // sent as available_workspaces. With a groupId, the search is limited to that group and
        // capacity is not sent at all. Room searches send capacity as is.
        if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            if (groupId == null) {
                params["group_by"] = "booking_group"
                params["available_workspaces"] = capacity?.toString()
            } else {
                params["booking_group_id"] = groupId.toString()
            }
            params["booked_as"] = "desk"
        } else {
            params["capacity"] = capacity?.toString()
            params["booked_as"] = "room"
        }

        // Amenities go out as indexed keys, so [3, 7] becomes amenity_id[0]=3 and amenity_id[1]=7;
        // a null or empty list adds nothing.
        if (amenities != null && amenities.size > 0) {
            for ((index, value) in amenities.withIndex()) {
                params["amenity_id[${index}]"] = value.toString()
            }
        }
        if (searchTitle != null && searchTitle.isNotEmpty()) {
            params["title"] = searchTitle
        }
        // The flag is sent as 1 or 0. When it is null the key is left out, so favourites do not
        // filter the search.
        if (onlyFavorite != null) {
            params["favourite"] = if (onlyFavorite) 1.toString() else 0.toString()
        }

        return (api.getWorkspacesAvailability(
            auth.accessToken(),
            debugHeaders(fromInSeconds, durationInSeconds, toInSeconds),
            params.filterNonNulls()
        ).unwrap()
            .map { response ->
                if (bookingType == Workspace.BOOKING_TYPE_DESK && groupId == null) {
                    // The areas list comes first in the copy and the workspaces are appended after
                    // it, so the order is groups first, then workspaces.
                    val receiver = ArrayList(response.areas)
                    receiver.addAll(response.workspaces)
                    receiver.toList()
                } else {
                    response.workspaces
                }
            }
            ).onNewThread()
    }

    /**
     * Asks the server for the price of a planned booking or of a change to an existing one. The
     * caller must give a start time or a booking id, otherwise the Single fails right away without
     * any request. The result holds one BookingCost per returned invoice, plus the available
     * plans.
     */
    override fun validateBooking(workspacesIds: List<Int>, startInSeconds: Int?, bookingId: Int?, durationInSecond: Int, planId: Int?, planType: MemberPlan.Type?, useBestPlan: Int?): Single<BookingCosts> {
        if (startInSeconds == null && bookingId == null) {
            return Single.error(IllegalArgumentException("You must pass either start time or booking ID"))
        }

        // When only bookingId is given, start maps to null, and when only startInSeconds is given,
        // booking_id maps to null.
        val params = hashMapOf<String, String?>(
            "start" to secondsToString(startInSeconds),
            "booking_id" to bookingId.toStringNullable(),
            "duration" to durationInSecond.toString()
        )
        for ((index, value) in workspacesIds.withIndex()) {
            params["ws_id[${index}]"] = value.toStringNullable()
        }
        // A plan is sent only when both its id and its type are known and the type is not NO_PLAN.
        // MEMBER maps to "member" and every other remaining type maps to "organization".
        if (planId != null && planType != null && planType != MemberPlan.Type.NO_PLAN) {
            params["plan_id"] = planId.toString()
            params["plan_type"] = if (planType == MemberPlan.Type.MEMBER) "member" else "organization"
        }
        if (useBestPlan != null) {
            params["use_best_plan"] = useBestPlan.toString()
        }

        return (api.validateBooking(auth.accessToken(),
            debugHeaders(startInSeconds, durationInSecond), params.filterNonNulls()).convertToJson()
            .map {
                val costs = ArrayList<BookingCost>()

                // The server's plan usage object, if the response has one; each invoice's cost is
                // read together with it.
                var planUsageObject: JSONObject? = null
                if (it.has("plan")) {
                    planUsageObject = it.getJSONObject("plan")
                }

                // getJSONArray throws if invoices is missing, and inside map that exception turns
                // the Single into an error.
                val invoicesArray = it.getJSONArray("invoices")
                for (i in 0 until invoicesArray.length()) {
                    val invoiceObject = invoicesArray.getJSONObject(i)
                    // Invoices are paired with workspace ids by position, so the i-th invoice is
                    // priced for workspacesIds[i]. If there are more invoices than ids, the index
                    // error also ends the Single with an error. A booking checked only by id gets
                    // a start of -1.
                    val info = BookingCost(workspacesIds[i], startInSeconds
                        ?: -1, durationInSecond)
                    BookingCost.JsonDeserializer.deserializeCosts(
                        info,
                        invoiceObject,
                        planUsageObject
                    )
                    costs.add(info)
                }

                // available_plans is read before the plan check, so the response must contain it
                // even when no plan object is present.
                val planArray = it.getJSONArray("available_plans")
                var bestPlan: MemberPlan? = null
                val availablePlanList = ArrayList<MemberPlan>()
                // Plans are parsed only when a plan object was returned; otherwise bestPlan stays
                // null and the list stays empty.
                if (planUsageObject != null) {
                    for (i in 0 until planArray.length()) {
                        val plan = MemberPlan(planArray.getJSONObject(i))
                        // The first plan in the server's order becomes bestPlan; it is also kept
                        // in the full list.
                        if (i == 0) {
                            bestPlan = plan
                        }
                        availablePlanList.add(plan)
                    }
                }

                BookingCosts(costs.toList(), bestPlan, availablePlanList)
            }
            ).onNewThread()
    }

    /**
     * Creates a booking for one or more workspaces. The server's reply is parsed with
     * APIBookingService.parseMyBookings and wrapped in BookingInfos.
     */
    override fun createBooking(workspacesIds: List<Int>, startInSeconds: Int, durationInSecond: Int?,
                               planId: Int?, planType: MemberPlan.Type?, invoiceType: Invoice.Type?,
                               title: String?, notes: String?, participants: List<String>?, skypeMeeting: Boolean?): Single<BookingInfos> {
        // create_online_meeting is always sent: 1 only when skypeMeeting is true, and 0 for false
        // or null. Null title, notes or duration are left out.
        val params = hashMapOf<String, String?>(
            "start" to secondsToString(startInSeconds),
            "duration" to durationInSecond?.toString(),
            "title" to title,
            "body" to notes,
            "create_online_meeting" to (if (skypeMeeting == true) 1 else 0).toString()
        )
        for ((index, value) in workspacesIds.withIndex()) {
            params["ws_id[${index}]"] = value.toString()
        }
        // Each participant string becomes an indexed participants[i] field, for example two
        // entries give participants[0] and participants[1].
        if (participants != null) {
            for ((index, value) in participants.withIndex()) {
                params["participants[${index}]"] = value
            }
        }
        if (planId != null && planType != null && planType != MemberPlan.Type.NO_PLAN) {
            params["plan_id"] = planId.toString()
            params["plan_type"] = if (planType == MemberPlan.Type.MEMBER) "member" else "organization"
        }
        // invoice_type carries the enum's stringValue and is left out when no type is given.
        if (invoiceType != null) {
            params["invoice_type"] = invoiceType.stringValue
        }

        return (api.createBooking(auth.accessToken(),
            debugHeaders(startInSeconds, durationInSecond), params.filterNonNulls()).convertToJson()
            .map { APIBookingService.parseMyBookings(it) }
            .map { BookingInfos(it) }
            ).onNewThread()
    }

    /**
     * Changes an existing booking. Only booking_id is required, and each other field is sent only
     * when it is not null. end_now is sent as the Boolean text "true" or "false", unlike the 1/0
     * flags used elsewhere.
     */
    override fun updateBooking(bookingId: Int, startInSeconds: Int?, durationInSecond: Int?, endNow: Boolean?,
                               planId: Int?, planType: MemberPlan.Type?, title: String?, notes: String?, participants: List<String>?): Single<BookingInfos> {
        val params = hashMapOf<String, String?>(
            "booking_id" to bookingId.toString(),
            "start" to secondsToString(startInSeconds),
            "duration" to durationInSecond?.toString(),
            "title" to title,
            "body" to notes,
            "end_now" to endNow?.toString()
        )
        if (participants != null) {
            for ((index, value) in participants.withIndex()) {
                params["participants[${index}]"] = value
            }
        }
        if (planId != null && planType != null && planType != MemberPlan.Type.NO_PLAN) {
            params["plan_id"] = planId.toString()
            params["plan_type"] = if (planType == MemberPlan.Type.MEMBER) "member" else "organization"
        }
        val nonNulls = params.filterNonNulls()
        return (api.updateBooking(auth.accessToken(),
            debugHeaders(startInSeconds, durationInSecond), nonNulls).convertToJson()
            .map { APIBookingService.parseMyBookings(it) }
            .map { BookingInfos(it) }
            ).onNewThread()
    }

    /**
     * Lists the current user's bookings in the current venue, including ones the user is invited
     * to, filtered to desks or rooms. Status codes 4 and 5 are excluded.
     */
    override fun getBookings(category: APIBookingService.MyBookingsCategory, timeFilter: APIBookingService.MyBookingsTimeFilter): Single<List<BookingInfo>> {
        val params = hashMapOf<String, String?>(
            "user_id" to auth.userId().toString(),
            "venue_id" to venueManager.getVenueId().toString(),
            "exclude_status[1]" to "4",
            "exclude_status[2]" to "5",
            "booked_as" to if (category == APIBookingService.MyBookingsCategory.DESK) "desk" else "room",
            "invited" to 1.toString(),
            "scope" to "plan,plan_usage,workspace,online_meeting,invitation_status"
        )
        // Only ACTIVE, PAST and NOW add a time_filter; any other value sends no time filter.
        when (timeFilter) {
            APIBookingService.MyBookingsTimeFilter.ACTIVE -> params["time_filter"] = "active"
            APIBookingService.MyBookingsTimeFilter.PAST -> params["time_filter"] = "past"
            APIBookingService.MyBookingsTimeFilter.NOW -> params["time_filter"] = "now"
            else -> { }
        }

        // Every value in this map is non-null, so it is sent without filterNonNulls.
        return (api.getBookings(auth.accessToken(), params).convertToJson()
                .map { APIBookingService.parseMyBookings(it) }
                ).onNewThread()
    }

    /**
     * Emits true once the server call succeeds; the body is ignored, and a failed call reaches the
     * caller as an error.
     */
    override fun cancelBooking(bookingId: Int): Single<Boolean> {
        return (api.cancelBooking(auth.accessToken(), bookingId.toString()).map {true }
        ).onNewThread()
    }

    override fun getBestMemberPlans(workspace: Workspace, checkinTime: Int, checkoutTime: Int, plans: ArrayList<MemberPlan>, multiplier: Int): Flowable<MemberPlan> {
        throw IllegalStateException("Not implemented yet.")
    }

    /**
     * Lists one workspace's bookings whose check-in falls on the calendar day of
     * timestampInSeconds in the given time zone. Statuses 4 and 5 are excluded, as in getBookings.
     */
    override fun getBookingsForWorkspace(workspaceId: Int, timestampInSeconds: Int, timeZone: TimeZone): Single<List<BookingInfoWithUserInfo>> {
        // The day limits are worked out in the caller's time zone, not the app's, so the same
        // timestamp can fall on different days in different zones.
        val cal = AppUtil.getCalendarInstance(timeZone)
        cal.timeInMillis = timestampInSeconds * 1000L
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val startTime = (cal.timeInMillis / 1000).toInt()
        // Seconds and milliseconds are still 0 from the steps above, so the end is 23:59:00. On a
        // day with no clock change that is the start plus 86340 seconds.
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        val endTime = (cal.timeInMillis / 1000).toInt()

        val params = HashMap<String, String>()
        params["venue_id"] = venueManager.getVenueId().toString()
        params["ws_id"] = workspaceId.toString()
        params["utc_check_in_timestamp_from"] = startTime.toString()
        params["utc_check_in_timestamp_to"] = endTime.toString()
        params["exclude_status[1]"] = 4.toString()
        params["exclude_status[2]"] = 5.toString()
        return api.getBookingsForWorkspace(auth.accessToken(), params).convertToJson()
            .map {
                // Each entry of the bookings array is turned into a BookingInfoWithUserInfo,
                // keeping the server's order.
                val bookings = ArrayList<BookingInfoWithUserInfo>()
                val jsonBookings = it.getJSONArray("bookings")
                if (jsonBookings != null) {
                    for (i in 0 until jsonBookings.length()) {
                        bookings.add(BookingInfoWithUserInfo(jsonBookings.getJSONObject(i)))
                    }
                }
                bookings.toList()
            }.onNewThread()
    }

    /**
     * Loads one booking by id with the same scope as getBookings, so it carries plan, workspace,
     * online meeting and invitation details.
     */
    override fun getBooking(id: Int): Single<BookingInfo> {
        val params = hashMapOf<String, String>("scope" to "plan,plan_usage,workspace,online_meeting,invitation_status")
        return api.getBookingInfo(auth.accessToken(), id, params).convertToJson()
            .map { BookingInfo(it) }
            .onNewThread()
    }

    /**
     * Answers an invitation. It emits true when the call succeeds, and the response body is not
     * read.
     */
    override fun acceptBookingInvitation(bookingId: Int): Single<Boolean> {
        return (api.acceptBookingInvitation(auth.accessToken(), bookingId.toString()).map { true }
        ).onNewThread()
    }

    /**
     * Same pattern as acceptBookingInvitation, using the decline endpoint.
     */
    override fun declineBookingInvitation(bookingId: Int): Single<Boolean> {
        return (api.declineBookingInvitation(auth.accessToken(), bookingId.toString()).map { true }
        ).onNewThread()
    }

    /**
     * Same pattern as acceptBookingInvitation, using the maybe endpoint.
     */
    override fun maybeBookingInvitation(bookingId: Int): Single<Boolean> {
        return (api.maybeBookingInvitation(auth.accessToken(), bookingId.toString()).map { true }
        ).onNewThread()
    }

    private fun debugHeaders(startTime: Int?, durationInSeconds: Int? = null, endTime: Int? = null): Map<String, String> {
        return emptyMap()
    }

    /**
     * Gson shape of the availability search payload. The JSON key booking_groups fills areas, and
     * both lists default to empty.
     */
    data class AvailabilityDataResponse(
        @Expose
        @SerializedName("booking_groups")
        val areas: List<ResourceAvailability> = emptyList(),
        @Expose
        val workspaces: List<ResourceAvailability> = emptyList()
    )

    /**
     * Retrofit endpoint definitions. POST endpoints send form-encoded fields and GET endpoints
     * send query parameters. Each one returns a Single of the raw body, except the availability
     * search, which is deserialized into RetrofitResponse.
     */
    interface Api {

        @FormUrlEncoded
        @POST("bookings/validate/")
        fun validateBooking(@Header("access_token") token: String,
                            @HeaderMap debug: Map<String, String>,
                            @FieldMap params: Map<String, String?>): Single<ResponseBody>

        @FormUrlEncoded
        @POST("bookings/create/")
        fun createBooking(@Header("access_token") token: String,
                          @HeaderMap debug: Map<String, String>,
                          @FieldMap params: Map<String, String?>): Single<ResponseBody>

        @FormUrlEncoded
        @POST("bookings/update/")
        fun updateBooking(@Header("access_token") token: String,
                          @HeaderMap debug: Map<String, String>,
                          @FieldMap params: Map<String, String?>): Single<ResponseBody>

        @GET("bookings/participants/accept/")
        fun acceptBookingInvitation(@Header("access_token") token: String,
                                    @Query("booking_id") bookingId: String): Single<ResponseBody>

        @GET("bookings/participants/decline/")
        fun declineBookingInvitation(@Header("access_token") token: String,
                                     @Query("booking_id") bookingId: String): Single<ResponseBody>

        @GET("bookings/participants/maybe/")
        fun maybeBookingInvitation(@Header("access_token") token: String,
                                   @Query("booking_id") bookingId: String): Single<ResponseBody>

        @GET("bookings/")
        fun getBookings(@Header("access_token") token: String, @QueryMap params: Map<String, String?>): Single<ResponseBody>

        @FormUrlEncoded
        @POST("bookings/cancel/")
        fun cancelBooking(@Header("access_token") token: String,
                          @Field("booking_id") bookingId: String): Single<ResponseBody>

        /**
         * The only endpoint deserialized by Retrofit itself; getWorkspacesAvailability calls
         * unwrap on its result.
         */
        @GET("workspaces/availability/search/")
        fun getWorkspacesAvailability(@Header("access_token") token: String,
                                      @HeaderMap debug: Map<String, String>,
                                      @QueryMap params: Map<String, String?>): Single<RetrofitResponse<AvailabilityDataResponse>>

        /**
         * Same path as getBookings, but typed with non-null values for the per-workspace day
         * query.
         */
        @GET("bookings/")
        fun getBookingsForWorkspace(@Header("access_token") token: String, @QueryMap params: Map<String, String>): Single<ResponseBody>

        @GET("bookings/get/{id}/")
        fun getBookingInfo(@Header("access_token") token: String, @Path("id") id: Int, @QueryMap params: Map<String, String>): Single<ResponseBody>
    }
}
