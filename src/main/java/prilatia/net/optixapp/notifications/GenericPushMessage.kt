/*
 * Carries a push message that also holds an on-click type and a deep link, and turns a link path
 * into a screen to open. The companion matches the path against a fixed table of app routes,
 * builds the intent for the matching activity and starts it in a new task. A path outside the
 * table starts nothing.
 */
package prilatia.net.optixapp.notifications

import android.content.Context
import android.content.Intent

import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.connect.chat.ConversationsActivity
import prilatia.net.optixapp.connect.directory.DirectoryActivity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamDirectoryActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity

/**
 * Adds onClickType and deepLink to the base message fields; both may be null, and
 * NotificationHandlerService carries them through its job bundle under onclick and deeplink.
 */
class GenericPushMessage(venueId: Int, title: String, body: String, type: String, val onClickType: String?, val deepLink: String?) : PushMessage(venueId, title, body, type) {
    companion object {
        fun openSharedDeepLinks(linkUrl: String, context: Context){
            // Matching is on the whole string, so an added query, a trailing slash or a different
            // case falls to null; the future and past booking paths build the same intent, and
            // only the booking type tells desk from room.
            val startTargetActivityIntent: Intent? = when(linkUrl){
                "plans" -> PlanActivity.getStartingIntent(context)
                "bookings/desk/future" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_DESK)
                "bookings/desk/past" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_DESK)
                "bookings/room/future" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_ROOM)
                "bookings/room/past" -> MyRoomBookingsActivity.getStartingIntent(context, Workspace.BOOKING_TYPE_ROOM)
                "teams" -> TeamOverviewActivity.getStartingIntent(context)
                "issues/create" -> Intent(context, ReportFeedbackGridActivity::class.java)
                "user/edit" -> SettingsActivity.getStartingIntent(context)
                "invoices" -> InvoiceListActivity.getStartingIntent(context)
                "user/payment-methods" -> MainPaymentMethodsActivity.getStartingIntent(context)
                "messages" -> Intent(context, ConversationsActivity::class.java)
                "community/directory/teams" -> Intent(context, TeamDirectoryActivity::class.java)
                "community/directory" -> Intent(context, DirectoryActivity::class.java)
                else -> null
            }
            // Needed because context may not be an Activity, and Android requires a new task to
            // start an activity from such a context; both safe calls skip their step when no route
            // matched.
            startTargetActivityIntent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startTargetActivityIntent?.let {
                context.startActivity(startTargetActivityIntent)
            }
        }
    }

}
