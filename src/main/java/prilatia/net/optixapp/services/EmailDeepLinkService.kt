/*
 * Turns a link opened from an email into an activity launch. The companion's sync sends the user
 * home at once when there is no link, or otherwise queues the link as work that onHandleWork later
 * reads back from the "data" extra. For network venues, the link host is first matched against
 * each venue's membership subdomain to pick the active venue, and that venue's info is reloaded
 * before routing; otherwise routing happens directly. navigateToDeepLink picks a screen by
 * substring matches on the path, and invoice links are further parsed for an id and a member or
 * organization type.
 */
package prilatia.net.optixapp.services

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.JobIntentService

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.api.APIUserService.InvoiceType
import prilatia.net.optixapp.connect.chat.ConversationsActivity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

import timber.log.Timber

class EmailDeepLinkService : JobIntentService() {

    companion object {

        /**
         * JobIntentService.enqueueWork expects one fixed job id for all work queued to this class,
         * so every call to sync uses this value.
         */
        internal var JOB_ID = 1101
        private var INVOICE_PATH = "invoice"
        private var BOOKINGS_PATH = "bookings"
        private const val MEETINGS_PATH = "meetingConfirmation"
        private var TEAMS_PATH = "organizations"
        private var CHAT = "messages"
        private var PLANS = "reviewPlan"
        private var GENERAL_SETTINGS = "settings"
        private var PAYMENTS_SETTINGS = "payments"

        /**
         * Deep link workflow
         */
        @JvmStatic
        fun sync(context: Context, data: Uri?) {
            // Without a link there is nothing to route, so the user goes straight home and no work
            // is queued.
            if (data == null) {
                OptixNavUtils.navigateBackToHomeAndClearTop(context)
                return
            }
            val intent = Intent(context, EmailDeepLinkService::class.java).apply {
                putExtra("data", data)
            }
            JobIntentService.enqueueWork(context, EmailDeepLinkService::class.java, JOB_ID, intent)
        }
    }

    @Inject lateinit var venueRepository: VenueRepository

    val compositeDisposable = CompositeDisposable()

    override fun onHandleWork(intent: Intent) {
        // Injection must run before venueRepository is read below, because reading an unset
        // lateinit field throws.
        PrilatiaApplication.appComponent(this).inject(this)
        // sync always puts a non-null Uri under "data", which is why it is dereferenced without a
        // check.
        val data = intent.getParcelableExtra<Uri>("data")!!

        /**
         * For network venues, the correct venue id must be resolved from the link host
         * before the view can be displayed.
         */
        if (venueRepository.isNetwork()) {
            val flowable = venueRepository.getVenueNetwork().toFlowable()
                .flatMap { venueNetwork ->
                    venueNetwork.venueInfos.forEach {
                        // Find the correct venue id for the network venue, and set it.
                        it.venues?.membership?.subdomainUrl?.let { subdomainUrl ->
                            if (subdomainUrl == data.host) {
                                // If several venues share the host, the last match wins, and a
                                // venue with no id keeps the current venue id.
                                venueRepository.setVenueId(it.venues?.venueId ?: venueRepository.getVenueId())
                            }
                        }
                    }
                    // Fetch the full information for the target venue.
                    venueRepository.getFullVenueInfo(true)
                }

            // Routing runs only after the venue info call emits, and an error anywhere in the
            // chain sends the user home instead.
            compositeDisposable.add(flowable.withDefaultThreading().subscribe({
                // Navigate a user to a specific part of the app based on the email deep link.
                navigateToDeepLink(data)
            }, {
                OptixNavUtils.navigateBackToHomeAndClearTop(applicationContext)
            }))
        } else {
            // Navigate a user to a specific part of the app based on the email deep link.
            navigateToDeepLink(data)
        }
    }

    private fun navigateToDeepLink(data: Uri) {
        val host = data.host
        val path = data.path!!
        var intent: Intent = Intent(applicationContext, MainActivity::class.java)
        // A different host only logs a warning, and routing still goes on by path alone.
        if ("workspace.example" != host) {
            Timber.w("Associated deep link %s is not pointing to the correct host.", host)
        }
        when {
            path.contains(INVOICE_PATH) -> intent = resolveInvoiceDeepLink(applicationContext, data)
            path.contains(BOOKINGS_PATH) -> intent = MyRoomBookingsActivity.getStartingIntent(applicationContext, Workspace.BOOKING_TYPE_ROOM)
            path.contains(TEAMS_PATH) -> intent = TeamOverviewActivity.getStartingIntent(applicationContext)
            path.contains(CHAT) -> intent = Intent(applicationContext, ConversationsActivity::class.java)
            path.contains(GENERAL_SETTINGS) -> intent = SettingsActivity.getStartingIntent(applicationContext)
            path.contains(PAYMENTS_SETTINGS) -> intent = MainPaymentMethodsActivity.getStartingIntent(applicationContext)
            path.contains(PLANS) -> intent = PlanActivity.getStartingIntent(applicationContext)
        }
        // Empty the task stack.
        intent.apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK }
        startActivity(intent)
    }

    private fun resolveInvoiceDeepLink(context: Context, data: Uri): Intent {
        // For "/members/invoice/42" the id is 42 and the type is Member. For
        // "/members/invoice/abc" the id stays -1, so the user falls back to MainActivity.
        val invoiceId = parseInvoiceId(data, -1)
        val invoiceType = parseInvoiceType(data)

        // If the deep link lacks the invoice id or type, navigate back to home instead of crashing.
        return if (invoiceId == -1 || invoiceType == null) {
            Timber.w("Cannot display invoice detail from %s deep link.", data.toString())
            Intent(applicationContext, MainActivity::class.java)
        } else {
            DetailInvoiceActivity.getStartingIntent(context, invoiceId, invoiceType!!)
        }
    }

    /**
     * A null Uri, a missing last segment or non-numeric text throws, the exception is swallowed,
     * and defaultValue is returned.
     */
    private fun parseInvoiceId(data: Uri?, defaultValue: Int): Int {
        var invoiceId = defaultValue
        try {
            var invoiceIdString = data!!.lastPathSegment
            invoiceId = invoiceIdString!!.toInt()
        } catch (e: Exception) {
            // Nothing to do...
        }
        return invoiceId
    }

    /**
     * The path is checked for "members" before "organizations", so a path with both yields Member,
     * and a path with neither, or a null path, yields null.
     */
    private fun parseInvoiceType(data: Uri?): InvoiceType? {
        var invoiceType: InvoiceType? = null
        try {
            val invoiceTypeString = data!!.path!!
            if (invoiceTypeString.contains("members")) {
                invoiceType = InvoiceType.Member
            } else if (invoiceTypeString.contains("organizations")) {
                invoiceType = InvoiceType.Organization
            }
        } catch (e: Exception) {
            // Nothing to do...
        }
        return invoiceType
    }
}
