/*
 * Decides whether a payout method can be offered from a processor id: Stripe always qualifies, but
 * Spreedly qualifies only when it lists at least one payout method.
 */
package prilatia.net.optixapp.payments.model

data class PayoutGateway(private val processorId: Int, val payoutMethods: List<String>) {

    companion object {
        const val NO_PAYMENT_TYPE = 0
        const val PAYMENT_TYPE_STRIPE = 1
        const val PAYMENT_TYPE_SPREEDLY = 2
    }

    fun payoutMethodAvailable(): Boolean {
        // Any other id, including NO_PAYMENT_TYPE, gives false.
        return isStripe() || (isSpreedly() && payoutMethods.isNotEmpty())
    }

    fun isStripe(): Boolean {
        return processorId == PAYMENT_TYPE_STRIPE
    }

    fun isSpreedly(): Boolean {
        return processorId == PAYMENT_TYPE_SPREEDLY
    }

}
