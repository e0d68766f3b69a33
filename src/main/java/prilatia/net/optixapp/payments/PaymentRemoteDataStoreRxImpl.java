/*
 * Implements PaymentRemoteDataStore by throwing an IllegalArgumentException from every one of its
 * six methods, with a message naming PaymentApi. No method returns a Flowable. The exception is
 * thrown at the moment the method is called, so a caller that waits for an error on the stream
 * would not receive it there.
 */
package prilatia.net.optixapp.payments;

import io.reactivex.Flowable;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.payments.model.PaymentMethodInfo;

final class PaymentRemoteDataStoreRxImpl implements PaymentRemoteDataStore {

    private final APIInvoicingService apiInvoiceService;

    PaymentRemoteDataStoreRxImpl(APIInvoicingService apiInvoiceService) {
        this.apiInvoiceService = apiInvoiceService;
    }

    @NotNull
    @Override
    public Flowable<Boolean> setDefaultCard(int paymentId, int processorId) {
        // The exception is raised here, on the caller's thread, before any stream exists.
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<PaymentMethodInfo> getCard(int orgId, int memberId) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> removeCard(int paymentId, int processorId) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> payInvoice(int invoiceId, int orgId, int memberId, int paymentId) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> addCard(int memberId, int orgId, @NotNull String stripeTokenId) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }

    @NotNull
    @Override
    public Flowable<Boolean> setAutoPayment(int orgId, int memberId, boolean autoPayment) {
        throw new IllegalArgumentException("Use PaymentApi.");
    }
}
