/*
 * Wraps the venue's payment HTTP endpoints behind PaymentRemoteDataStore. Each method builds a
 * parameter map, sends it through a Retrofit interface with the current access token from
 * AuthManager, and returns a Flowable. Team or member scope is chosen by orgId: any value above -1
 * targets the organization, otherwise the member id is used. Most maps also carry the venue id
 * from VenueManager. Card listing parses the JSON reply into PaymentMethodInfo, while the other
 * calls emit true once the response step succeeds.
 */
package prilatia.net.optixapp.payments

import io.reactivex.Flowable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.QueryMap
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.convertToJson
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.venue.VenueManager

class PaymentAPI(
    val retrofit: Retrofit,
    private val app: PrilatiaApplication,
    private val auth: AuthManager,
    private val venueManager: VenueManager
) : PaymentRemoteDataStore {
    private interface Api {
        @GET("payments/getPaymentMethods/")
        fun getCards(
            @Header("access_token") accessToken: String,
            @QueryMap values: HashMap<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("payments/update/")
        fun setDefaultCard(
            @Header("access_token") accessToken: String,
            @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("members/setAutoPayment/")
        fun setMemberAutoPayment(
            @Header("access_token") accessToken: String,
            @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("organizations/setAutoPayment/")
        fun setTeamAutoPayment(
            @Header("access_token") accessToken: String,
            @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("payments/delete/")
        fun removeCard(
            @Header("access_token") accessToken: String,
            @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("invoices/pay/")
        fun payInvoice(
            @Header("access_token") accessToken: String,
            @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>

        @FormUrlEncoded
        @POST("payments/add/")
        fun addCard(
            @Header("access_token") token: String,
            @FieldMap values: Map<String, @JvmSuppressWildcards Any>
        ): Single<ResponseBody>
    }

    /**
     * Retrofit generates the implementation once, when this class is constructed, and every method
     * shares it.
     */
    private val api = retrofit.create(Api::class.java)

    override fun getCard(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo> {
        val params = hashMapOf<String, Any>(
            getIdPair(orgId, memberId),
            "venue_id" to venueManager.getVenueId()
        )
        // Of this class's methods, only this chain applies onNewThread; the repository still adds
        // withDefaultThreading on top.
        return api.getCards(auth.accessToken(), params)
                .convertToJson()
                .map { json ->
                    val cardsJson = json.optJSONArray("payment_methods")
                    val cards = ArrayList<PaymentMethod>()
                    // Each entry of payment_methods becomes a PaymentMethod, kept in the order the
                    // server sent them.
                    for (i in 0 until cardsJson.length()) {
                        cards.add(PaymentMethod(cardsJson.getJSONObject(i)))
                    }
                    // autopayments is read as a number: 1 or any other non-zero value gives true,
                    // and 0 or a missing key gives false.
                    PaymentMethodInfo(cards, json.optInt("autopayments", 0) != 0)
                }
                .onNewThread()
                .toFlowable()
    }

    override fun setDefaultCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        // is_default is always 1 here, so this call can only mark a card as default, never clear
        // the flag.
        val params = hashMapOf<String, Any>(
            "pm_id" to paymentId,
            "processor_id" to processorId,
            "venue_id" to venueManager.getVenueId(),
            "is_default" to 1
        )
        // map discards whatever convertToBoolean yields, so subscribers only ever receive true. An
        // error from earlier in the chain skips map and reaches the subscriber as an error.
        return api.setDefaultCard(auth.accessToken(), params)
                .convertToBoolean()
                .map { true }
                .toFlowable()
    }

    override fun payInvoice(
        invoiceId: Int,
        orgId: Int,
        memberId: Int,
        paymentId: Int
    ): Flowable<Boolean> {
        // The default is the member type. For example, orgId -1 sends type "member", while orgId 0
        // or 7 sends "organization", the lowercased enum name.
        var type = APIUserService.InvoiceType.Member.name.lowercase()
        if (orgId > -1) {
            type = APIUserService.InvoiceType.Organization.name.lowercase()
        }
        val params = hashMapOf<String, Any>(
            "pm_id" to paymentId,
            "type" to type,
            "invoice_id" to invoiceId
        )
        return api.payInvoice(auth.accessToken(), params)
                .convertToJson()
                .map { true }
                .toFlowable()
    }

    /**
     * Takes memberId before orgId, the reverse of getCard and setAutoPayment, so callers must keep
     * the argument order straight.
     */
    override fun addCard(memberId: Int, orgId: Int, stripeTokenId: String): Flowable<Boolean> {
        // processor_id and type_id are fixed at 1 here, whereas setDefaultCard and removeCard take
        // processorId from the caller. The new card is identified by the token id string.
        val params = hashMapOf<String, Any>(
            getIdPair(orgId, memberId),
            "processor_id" to 1,
            "type_id" to 1,
            "token_id" to stripeTokenId,
            "venue_id" to venueManager.getVenueId()
        )
        return api.addCard(auth.accessToken(), params)
                .convertToJson()
                .map { true }
                .toFlowable()
    }

    override fun removeCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        val params = hashMapOf<String, Any>(
            "pm_id" to paymentId,
            "processor_id" to processorId,
            "venue_id" to venueManager.getVenueId()
        )
        // Uses the same pattern as setDefaultCard: success is reported only as true, and failures
        // arrive as errors.
        return api.removeCard(auth.accessToken(), params)
                .convertToBoolean()
                .map { true }
                .toFlowable()
    }

    override fun setAutoPayment(orgId: Int, memberId: Int, autoPayment: Boolean): Flowable<Boolean> {
        // autopayments is sent as 1 or 0 rather than as a boolean literal.
        val params = hashMapOf<String, Any>(
            getIdPair(orgId, memberId),
            "autopayments" to if (autoPayment) 1 else 0,
            "venue_id" to venueManager.getVenueId()
        )

        // Uses the same orgId > -1 test as getIdPair, so org_id always goes to the organizations
        // route and member_id to the members route.
        val singleCall = if (orgId > -1) {
            api.setTeamAutoPayment(auth.accessToken(), params)
        } else {
            api.setMemberAutoPayment(auth.accessToken(), params)
        }
        return singleCall
                .convertToBoolean()
                .map { true }
                .toFlowable()
    }

    // Helper function to determine if we're performing an operation for team API or member API.
    private fun getIdPair(orgId: Int, memberId: Int) = if (orgId > -1) "org_id" to orgId
    else "member_id" to memberId
}
