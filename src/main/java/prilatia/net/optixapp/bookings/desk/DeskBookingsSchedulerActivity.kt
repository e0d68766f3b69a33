/*
 * Reuses the general booking scheduler for desks and swaps its next button for a save button that
 * returns the chosen time range to the caller. The save button starts disabled. selectionDidChange
 * enables it only when the selected span is within the minimum and maximum limits and the
 * scheduler reports the selection as acceptable, and any scheduler warning disables it again.
 * Saving stores the selection, puts the start and end into the result intent with RESULT_OK and
 * finishes the activity.
 */
package prilatia.net.optixapp.bookings.desk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.bookings.BookingSchedulerActivity
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.widgets.WarningMessageLayout

class DeskBookingsSchedulerActivity: BookingSchedulerActivity() {

    companion object {
        @JvmStatic
        fun getDeskStartingIntent(context: Context, bookingSpecId: Int) =
            Intent(context, DeskBookingsSchedulerActivity::class.java).apply {
                // The spec id is stored under RoomListingActivity's extra key, not under a key of
                // this class.
                putExtra(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
            }
    }

    private val saveButton by bind<Button>(R.id.action_button_room_save)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The save button takes the place of the next button, which is removed from the layout
        // flow.
        findViewById<View>(R.id.next_button).visibility = View.GONE
        saveButton.visibility = View.VISIBLE
        // Disabled until selectionDidChange reports a valid selection.
        enableSaveButton(false)
        saveButton.setOnClickListener { saveSelectedTimeAndFinish() }
    }

    override fun initiateScheduler(title: String?, startTimeInSecond: Int, endTimeInSeconds: Int, minimumBookingInMinutes: Int, maximumBookingInMinutes: Int, availableAllday: Boolean) {
        super.initiateScheduler(title, startTimeInSecond, endTimeInSeconds, minimumBookingInMinutes, maximumBookingInMinutes, availableAllday)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)
    }

    override fun onCreateOptionsMenu(menu: Menu) : Boolean {
        // Returning true after clearing shows an empty menu, so no inherited action items appear.
        menu.clear()
        return true
    }

    override fun selectionDidChange(startTime: Int, endTime: Int, selectionOk: Boolean) {
        when {
            // The span is the plain difference of the two times. For example, start 600 and end
            // 630 give 30, and with a minimum of 60 the button stays disabled.
            endTime - startTime < minimumBookingInMinutes -> enableSaveButton(false)
            (endTime - startTime) > maximumBookingInMinutes && maximumBookingInMinutes > 0 -> enableSaveButton(false)
            selectionOk -> enableSaveButton(true)
            else -> enableSaveButton(false)
        }
    }
    override fun showSchedulerWarning(messageType: WarningMessageLayout.MessageType) {
        super.showSchedulerWarning(messageType)
        // A warning always disables saving, even if the last selection was valid.
        enableSaveButton(false)
    }

    private fun enableSaveButton(enable: Boolean) {
        saveButton.isEnabled = enable
        // Half alpha is the only visual sign of the disabled state.
        saveButton.alpha = if (enable) 1.0f else 0.5f
    }

    private fun saveSelectedTimeAndFinish() {
        // Runs before selectedStartTime and selectedEndTime are read into the result intent.
        saveSelectedTime()
        val resultIntent = Intent()
        // The caller must read these plain string keys with exactly the same names.
        resultIntent.putExtra("selectedStartTime", selectedStartTime)
        resultIntent.putExtra("selectedEndTime", selectedEndTime)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

}
