/*
 * Says whether a booking is paid by a member plan or by an invoice type. The constructor is
 * private, and every companion factory sets exactly one of the two, so byPlan and byInvoice never
 * both hold. A plan wins over an invoice, and when both are missing the factories fall back to a
 * member invoice.
 */
package prilatia.net.optixapp.bookings.model

import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan

class BookingPaymentMethod private constructor(val plan: MemberPlan? = null, val invoiceType: Invoice.Type? = null) {
    fun byPlan(): Boolean = plan != null
    fun byInvoice(): Boolean = invoiceType != null

    companion object {
        private val DEFAULT_INVOICE = Invoice.Type.INVOICE_TYPE_MEMBER
        @JvmStatic
        fun default(): BookingPaymentMethod {
            return of(DEFAULT_INVOICE)
        }

        @JvmStatic
        fun of(plan: MemberPlan): BookingPaymentMethod {
            return BookingPaymentMethod(plan, null)
        }

        @JvmStatic
        fun of(invoice: Invoice.Type): BookingPaymentMethod {
            return BookingPaymentMethod(null, invoice)
        }

        @JvmStatic
        fun of(plan: MemberPlan?, invoice: Invoice.Type?): BookingPaymentMethod {
            return when {
                plan != null -> of(plan)
                invoice != null -> of(invoice)
                else -> default()
            }
        }

        @JvmStatic
        fun of(plan: MemberPlan? = null, teamsCount: Int): BookingPaymentMethod {
            return when {
                // Any positive team count picks an organization invoice, but a given plan still
                // wins: a plan with teamsCount 2 pays by plan.
                teamsCount > 0 -> of(plan, Invoice.Type.INVOICE_TYPE_ORGANIZATION)
                else -> of(plan, Invoice.Type.INVOICE_TYPE_MEMBER)
            }
        }
    }
}
