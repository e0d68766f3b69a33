package prilatia.net.optixapp.payments.model

import prilatia.net.optixapp.dataModels.PaymentMethod

/**
 * Generic holder for card and autoPay status
 */
open class PaymentMethodInfo(val cards: List<PaymentMethod>, val autoPayEnabled: Boolean)
