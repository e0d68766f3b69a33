/*
 * Gives the rest of the app access to the payment operations. Each call is forwarded to a
 * PaymentAPI built from the injected Retrofit, AuthManager and VenueManager, and the result gets
 * withDefaultThreading applied. getCardsWithTeamInfo additionally pairs a team's card list and
 * auto-pay flag with the team object itself.
 */
package prilatia.net.optixapp.payments

import io.reactivex.Flowable
import retrofit2.Retrofit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIInvoicingService
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.payments.model.TeamPaymentMethod
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

class PaymentRepository(
    private val app: PrilatiaApplication,
    retrofit: Retrofit,
    auth: AuthManager,
    venueManager: VenueManager
) {
    @Deprecated("Use paymentApi instead")
    private val remoteDataStore: PaymentRemoteDataStore =
        PaymentRemoteDataStoreRxImpl(APIInvoicingService(app))
    /**
     * Every public method below delegates to this instance.
     */
    private val paymentApi: PaymentRemoteDataStore = PaymentAPI(retrofit, app, auth, venueManager)

    fun getCard(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo> {
        return paymentApi.getCard(orgId, memberId)
                .withDefaultThreading()
    }

    /**
     * Passes -1 as memberId, so PaymentAPI takes its org_id branch whenever team.organizationId is
     * above -1. The wrapped result tells callers which team the cards belong to.
     */
    fun getCardsWithTeamInfo(team: Organization): Flowable<TeamPaymentMethod> {
        return paymentApi.getCard(team.organizationId, -1)
                .map { paymentMethods ->
                    TeamPaymentMethod(team, paymentMethods.cards, paymentMethods.autoPayEnabled)
                }
                .withDefaultThreading()
    }

    fun setDefaultCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        return paymentApi.setDefaultCard(paymentId, processorId)
                .withDefaultThreading()
    }

    fun setAutoPayment(orgId: Int, memberId: Int, autoPayment: Boolean): Flowable<Boolean> {
        return paymentApi.setAutoPayment(orgId, memberId, autoPayment)
                .withDefaultThreading()
    }

    fun removeCard(paymentId: Int, processorId: Int): Flowable<Boolean> {
        return paymentApi.removeCard(paymentId, processorId)
                .withDefaultThreading()
    }

    /**
     * memberId and orgId are passed through unchanged; PaymentAPI chooses the invoice type from
     * orgId alone.
     */
    fun payInvoice(invoiceId: Int, orgId: Int, memberId: Int, paymentId: Int): Flowable<Boolean> {
        return paymentApi.payInvoice(invoiceId, orgId, memberId, paymentId)
                .withDefaultThreading()
    }

    /**
     * Argument order here is memberId, then orgId, matching PaymentAPI.addCard.
     */
    fun addCard(memberId: Int, orgId: Int, stripeTokenId: String): Flowable<Boolean> {
        return paymentApi.addCard(memberId, orgId, stripeTokenId).withDefaultThreading()
    }
}
