/*
 * Models an invoice entry on the timeline by adding its id, paid timestamp, total and currency to
 * the inherited title and timestamp.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class InvoiceTimelineItem(
        title: String,
        timestamp: Int,
        @Expose val invoiceId: Int,
        @Expose val paidTimestamp: Int,
        @Expose val total: Float,
        @Expose val currency: String,
        @Expose val currencySymbol: String
) : TimelineItem(title, timestamp)
