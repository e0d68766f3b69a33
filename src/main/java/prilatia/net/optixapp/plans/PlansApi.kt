/*
 * Implements PlansRemoteDataStore over HTTP through the private Api interface, which it builds
 * from the injected Retrofit instance. Each public method calls one endpoint and attaches the
 * AuthManager access token where the endpoint takes one. It passes the body through convertToJson
 * and maps the parsed object into MemberPlan lists or an Invoice before applying onNewThread. The
 * POST methods build form maps, and which optional keys they contain depends on which arguments
 * are null or empty.
 */
package prilatia.net.optixapp.plans

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.plans.model.PlanKotlin
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread

class PlansApi(retrofit: Retrofit,
               private val auth: AuthManager) : PlansRemoteDataStore {

    private val api: Api = retrofit.create(Api::class.java)

    /**
     * The expression body throws as soon as the method is called, so callers get the exception
     * directly rather than as an error inside a Single.
     */
    override fun allPlans(): Single<List<MemberPlan>>
        = throw UnsupportedOperationException("Not supported. The app should not fetch all plans " +
        "organization has due to heavy latency.")

    override fun memberPlans(): Single<List<MemberPlan>> {
        // Read at call time, so the request targets whichever member AuthManager holds then.
        val memberId = auth.memberId()
        val single = api.getMemberPlans(auth.accessToken(), memberId)
            .convertToJson()
            .map {
                // An exception from getJSONArray here is raised inside map, so subscribers receive
                // it as an error of the Single; an empty array yields an empty list.
                val plans = it.getJSONArray("plans")
                (0 until plans.length()).map { MemberPlan(plans.getJSONObject(it)) }
            }
        return single.onNewThread()
    }

    override fun findBestPlanForBooking(memberId: Int,
                                        wsId: Int,
                                        durationInSeconds: Int): Single<Optional<MemberPlan>> {

        val single = api.findBestPlanForBooking(auth.accessToken(), memberId, wsId, durationInSeconds)
            .convertToJson()
            .onNewThread()
        return (single.map { Optional.empty<MemberPlan>() }
            .onErrorReturn { Optional.empty() })
    }

    override fun getVenuePlans(venueId: Int): Single<List<MemberPlan>> {
        // No access token is sent; the venue id goes into the URL path as a string, and portal
        // keeps its default "1".
        val single = api.getVenuePlans(venueId.toString(), "plans")
            .convertToJson()
            .map {
                val array = it.getJSONArray("plans")
                (0 until array.length()).map { MemberPlan(array.getJSONObject(it)) }
            }
        return single.onNewThread()
    }

    override fun getMemberPlanPrice(memberId: Int,
                                    planId: Int,
                                    startDate: String,
                                    endDate: String?): Single<Invoice> {

        val params = hashMapOf<String, Any>(
                "member_id" to memberId,
                "plan_id" to planId,
                "start_date" to startDate)

        // An endDate of null or "" sends no_end=true without end_date; for example, planId 9 with
        // endDate "" sends member_id, plan_id, start_date and no_end. The !! runs only in the else
        // branch, where endDate is known to be non-empty.
        if (endDate.isNullOrEmpty()) params["no_end"] = true else {
            params["no_end"] = false
            params["end_date"] = endDate!!
        }

        val single = api.getMemberPlanPrice(auth.accessToken(), params)
            .convertToJson()
            .map { Invoice(it.getJSONObject("invoice")) }
        return single.onNewThread()
    }

    override fun subscribeToPlan(memberId: Int,
                                 planId: Int?,
                                 startDate: String?,
                                 endDate: String?): Single<Optional<Invoice>> {

        val params = hashMapOf<String, Any>("member_id" to memberId)

        if (planId != null) params["plan_id"] = planId

        // With a null startDate, neither no_end nor end_date is sent, even if an endDate is given.
        if (startDate != null) {
            params["start_date"] = startDate
            if (endDate.isNullOrEmpty()) params["no_end"] = true else {
                params["no_end"] = false
                params["end_date"] = endDate!!
            }
        }

        val single = api.subscribeToPlan(auth.accessToken(), params)
            .convertToJson()
            .map { json ->
                val invoiceObject = json.optJSONObject("invoice")
                // optJSONObject gives null when "invoice" is absent, so such a response maps to an
                // empty Optional instead of failing.
                if (invoiceObject == null) Optional.empty<Invoice>() else Optional.of(Invoice(invoiceObject))
            }
        return single.onNewThread()
    }

    private interface Api {

        @GET("plans/")
        fun getAllPlans(
            @Header("access_token") token: String,
            @Query("venue_id") venueId: Int
        ): Single<RetrofitResponse<List<PlanKotlin>>>

        @GET("scheduler/getMemberPlans/")
        fun getMemberPlans(@Header("access_token") token: String,
                           @Query("member_id") memberId: Int): Single<ResponseBody>

        @GET("members/bookings/bestPlan/")
        fun findBestPlanForBooking(@Header("access_token") token: String,
                                   @Query("member_id") memberId: Int,
                                   @Query("ws_id") wsId: Int,
                                   @Query("duration") duration: Int): Single<ResponseBody>

        @GET("venues/get/{venueId}/")
        fun getVenuePlans(@Path("venueId") venueId: String,
                          @Query("scope") scope: String?,
                          @Query("portal") portal: String = "1"): Single<ResponseBody>

        /**
         * Each map entry becomes a form field whose value is converted to a string, so the Boolean
         * no_end goes out as "true" or "false".
         */
        @FormUrlEncoded
        @POST("plans/members/getPrice/")
        fun getMemberPlanPrice(@Header("access_token") token: String,
                         @FieldMap values: HashMap<String, Any>): Single<ResponseBody>

        @FormUrlEncoded
        @POST("plans/members/selfSubscribe/")
        fun subscribeToPlan(@Header("access_token") token: String,
                            @FieldMap values: HashMap<String, Any>): Single<ResponseBody>
    }
}
