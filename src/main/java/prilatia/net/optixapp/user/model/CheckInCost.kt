package prilatia.net.optixapp.user.model

import android.content.Context
import com.google.gson.annotations.Expose
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil

/**
 * Either part may be null. getCostMessage checks the plan before the invoice.
 */
data class CheckInCost(@Expose val invoice: Invoice?,
                       @Expose val plan: Plan?) {

    data class Invoice(@Expose val total: Float)
    data class PlanUsage(@Expose val used: Int)
    data class Plan(@Expose val usage: PlanUsage, @Expose val credit: String)

    /**
     * Return a message describing the user's utilization during this check in
     *
     * The message returned may vary depending on the current plan, if a visit plan is installed
     * * with unlimited visits, or the location is free for visitor
     * * with limited visits, it will contain the number of visits used
     * * with no visit plan, it will contain details about the current invoice, i.e. costs for this
     *   check in.
     */
    fun getCostMessage(context: Context, currencySymbol: String = "")
    : String? {
        var message: String? = null

        /**
         * An unlimited plan, in any letter case, leaves the message null.
         */
        if (plan != null && "unlimited".equals(plan.credit, ignoreCase = true)) {
            // user has a plan for visits and unlimited visits
        } else if (plan != null) {
            // user has a plan for visits but not unlimited visits
            message = context.getString(R.string.check_in_dialog_message_plan_usage, plan.usage.used.toString(), plan.credit)
        } else if (invoice != null && invoice.total == 0.0f) {
            // location visit is free of charge
        } else {
            // not specified
            message = if (invoice != null) {
                // Reached only when there is no plan and the invoice total is not zero.
                context.getString(R.string.check_in_dialog_message_invoice_usage, AppUtil.formatCurrency(currencySymbol, invoice.total))
            } else {
                // With neither a plan nor an invoice, a generic message is used instead of null.
                context.getString(R.string.check_in_dialog_message_fallback)
            }
        }
        /**
         * Null only for an unlimited plan or a zero-total invoice.
         */
        return message
    }
}
