/*
 * Contract for the remote payment operations, implemented by PaymentAPI and
 * PaymentRemoteDataStoreRxImpl. Each call returns a Flowable, and the implementation decides team
 * or member scope from orgId.
 */
package prilatia.net.optixapp.payments

import io.reactivex.Flowable
import prilatia.net.optixapp.payments.model.PaymentMethodInfo

interface PaymentRemoteDataStore {
    fun getCard(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo>
    fun setDefaultCard(paymentId: Int, processorId: Int): Flowable<Boolean>
    fun payInvoice(invoiceId: Int, orgId: Int, memberId: Int, paymentId: Int): Flowable<Boolean>
    fun addCard(memberId: Int, orgId: Int, stripeTokenId: String): Flowable<Boolean>
    fun removeCard(paymentId: Int, processorId: Int): Flowable<Boolean>
    fun setAutoPayment(orgId: Int, memberId: Int, autoPayment: Boolean): Flowable<Boolean>
}
