package prilatia.net.optixapp.payments.model

import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.teams.model.Organization

/**
 * A team and its list of payment methods and autopay status if activated
 */
class TeamPaymentMethod(val team: Organization, cards: List<PaymentMethod>, autoPayEnabled: Boolean) : PaymentMethodInfo(cards, autoPayEnabled)
