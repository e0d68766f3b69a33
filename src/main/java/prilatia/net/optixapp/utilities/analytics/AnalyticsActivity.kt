/*
 * Base activity that hooks analytics into the lifecycle: screen recording starts in onCreate after
 * the superclass call, and a screen view is tracked on every onResume. The tracked title comes
 * from a lookup on the concrete class's simple name. When that lookup gives an empty string,
 * Analytics falls back to a spaced name derived from the class name.
 */
package prilatia.net.optixapp.utilities.analytics

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.activities.MainActivity
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity
import prilatia.net.optixapp.activities.bookings.comfirmation.RoomBookingConfirmationActivity
import prilatia.net.optixapp.activities.invoicing.DetailInvoiceActivity
import prilatia.net.optixapp.activities.invoicing.InvoiceListActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.plans.PlanActivity
import prilatia.net.optixapp.activities.plans.PlanDetailActivity
import prilatia.net.optixapp.activities.schedule.ScheduleConfirmationActivity
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity
import prilatia.net.optixapp.activities.schedule.ScheduleRecommendationActivity
import prilatia.net.optixapp.bookings.desk.SingleDeskBookingConfirmationActivity
import prilatia.net.optixapp.connect.chat.ChatActivity
import prilatia.net.optixapp.connect.directory.DirectoryActivity
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity
import prilatia.net.optixapp.payments.ui.AddPaymentMethodActivity
import prilatia.net.optixapp.payments.ui.MainPaymentMethodsActivity
import prilatia.net.optixapp.payments.ui.PaymentMethodsActivity
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity
import prilatia.net.optixapp.teams.ui.TeamOverviewActivity
import prilatia.net.optixapp.user.ui.MyProfileActivity
import prilatia.net.optixapp.venue.feedback.ReportFeedbackGridActivity
import prilatia.net.optixapp.venue.feedback.ReportFeedbackSummaryActivity

abstract class AnalyticsActivity : AppCompatActivity() {

    /**
     * Open so that a subclass can pass its sensitive view ids; the default marks none.
     */
    protected open fun startScreenRecording() {
        analytics().startScreenRecording(this)
    }

    /**
     * Passes this activity as the context, but the shared instance only uses the context from its
     * first creation.
     */
    protected fun analytics() = Analytics.getInstance(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startScreenRecording()
    }

    /**
     * Tracking here rather than in onCreate logs the screen again each time the activity returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()

        val screen = Screen(analyticsScreenTitle(), humanReadableClassName())
        analytics().trackScreen(this, screen)
    }

    /**
     * Compares simple names as strings, so a class from any package with the same simple name gets
     * the same title. Unlisted classes get "", which makes trackScreen use humanReadableClassName
     * instead. Subclasses may override this to supply their own title.
     */
    open fun analyticsScreenTitle(): String {
        return when (javaClass.simpleName) {
            MainActivity::class.java.simpleName -> "Splash screen"
            HomeActivity::class.java.simpleName -> "Home"
            MyProfileActivity::class.java.simpleName -> "Edit profile"
            SettingsActivity::class.java.simpleName -> "Settings"
            BookingSchedulerActivity::class.java.simpleName -> "Room scheduler"
            RoomBookingConfirmationActivity::class.java.simpleName -> "Room booking confirmation"
            SingleDeskBookingConfirmationActivity::class.java.simpleName ->
                "Desk booking confirmation"
            RoomDetailsActivity::class.java.simpleName -> "Room detail"
            ScheduleCreateActivity::class.java.simpleName -> "Schedule a meeting"
            ScheduleRecommendationActivity::class.java.simpleName ->
                "Meeting available times selection"
            ScheduleConfirmationActivity::class.java.simpleName -> "Schedule a meeting confirmation"
            DirectoryActivity::class.java.simpleName -> "Connect directory landing page"
            DirectoryPickerActivity::class.java.simpleName -> "Search a member"
            ChatActivity::class.java.simpleName -> "Chat conversation"
            ReportFeedbackGridActivity::class.java.simpleName -> "Report an issue selection screen"
            ReportFeedbackSummaryActivity::class.java.simpleName -> "Report an issue confirmation screen"
            TeamOverviewActivity::class.java.simpleName -> "List of teams"
            TeamOverviewActivity::class.java.simpleName -> "Team detail"
            TeamAddUserActivity::class.java.simpleName -> "Add members to a team"
            PlanActivity::class.java.simpleName -> "List of plans"
            PlanDetailActivity::class.java.simpleName -> "Plan detail"
            MainPaymentMethodsActivity::class.java.simpleName -> "List of payment methods"
            PaymentMethodsActivity::class.java.simpleName -> "Payment method - list of cards"
            AddPaymentMethodActivity::class.java.simpleName -> "Add a card"
            InvoiceListActivity::class.java.simpleName -> "Invoices"
            DetailInvoiceActivity::class.java.simpleName -> "Invoice detail"
            else -> ""
        }
    }

    /**
     * An anonymous class has an empty simple name, so it yields "".
     */
    private fun humanReadableClassName(): String {
        var name = this.javaClass.simpleName

        if (TextUtils.isEmpty(name)) return ""

        // Every occurrence is removed, not only a suffix: "ActivityLogActivity" becomes "Log".
        if (name.contains("Activity")) name = name.replace("Activity", "")
        if (name.contains("Fragment")) name = name.replace("Fragment", "")

        // Zero-width boundaries: before a capital that starts a word after another capital
        // ("HTMLParser" to "HTML Parser"), before any capital that follows a non-capital
        // ("TeamAddUser" to "Team Add User"), and between a letter and a non-letter ("Step2" to
        // "Step 2").
        val patterns = arrayOf("(?<=[A-Z])(?=[A-Z][a-z])", "(?<=[^A-Z])(?=[A-Z])", "(?<=[A-Za-z])(?=[^A-Za-z])")
        // Each boundary gets a space, with none at the start, e.g.
        // "RoomBookingConfirmationActivity" becomes "RoomBookingConfirmation" and then "Room
        // Booking Confirmation".
        return name.replace(String.format("%s|%s|%s", *patterns).toRegex(), " ")
    }
}
