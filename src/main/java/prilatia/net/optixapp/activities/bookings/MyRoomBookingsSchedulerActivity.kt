/*
 * A booking scheduler screen that picks a new time for an existing room booking and returns it to
 * the caller. It hides the next button and shows a save button instead. The save button is enabled
 * only while the selected length is within the minimum and maximum and the scheduler reports the
 * selection as valid. Saving returns the selected start and end with RESULT_OK and closes the
 * screen. getStartingIntent builds the intent that opens it.
 */
package prilatia.net.optixapp.activities.bookings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button

import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.widgets.WarningMessageLayout

class MyRoomBookingsSchedulerActivity : BookingSchedulerActivity() {

    // views
    private val saveButton: Button by bind(R.id.action_button_room_save)


    // Activity overrides

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setup ui
        findViewById<View>(R.id.next_button).visibility = View.GONE
        saveButton.visibility = View.VISIBLE
        // Save starts disabled and is only enabled through selectionDidChange.
        enableSaveButton(false)
        saveButton.setOnClickListener { saveSelectedTimeAndFinish() }
    }

    override fun initiateScheduler(title: String?, startTimeInSecond: Int, endTimeInSeconds: Int, minimumBookingInMinutes: Int, maximumBookingInMinutes: Int, availableAllday: Boolean) {
        super.initiateScheduler(title, startTimeInSecond, endTimeInSeconds, minimumBookingInMinutes, maximumBookingInMinutes, availableAllday)

        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_dark)
    }


    // Scheduler overrides

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared and true is returned, so the screen shows no menu actions.
        menu.clear()
        return true
    }

    override fun selectionDidChange(startTime: Int, endTime: Int, selectionOk: Boolean) {
        // The length is the difference of the two times, compared directly with the minute limits.
        // For example, with a minimum of 30, a start of 600 and an end of 615 give 15, which
        // disables save.
        if (endTime - startTime < minimumBookingInMinutes) {
            enableSaveButton(false)
        } else if (endTime - startTime > maximumBookingInMinutes && maximumBookingInMinutes > 0) {
            enableSaveButton(false)
        } else {
            if (selectionOk) {
                enableSaveButton(true)
            } else {
                enableSaveButton(false)
            }
        }
    }

    override fun showSchedulerWarning(messageType: WarningMessageLayout.MessageType) {
        super.showSchedulerWarning(messageType)
        // A warning disables save until the next selection change enables it again.
        enableSaveButton(false)
    }


    // private helpers

    private fun enableSaveButton(enable: Boolean) {
        saveButton.isEnabled = enable
        // Half alpha makes the disabled state visible.
        val alpha = if (enable) 1.0f else 0.5f
        saveButton.alpha = alpha
    }

    private fun saveSelectedTimeAndFinish() {
        // This runs before the extras are read, so any update it makes to selectedStartTime and
        // selectedEndTime is what gets returned.
        saveSelectedTime()
        Intent().also {
            it.putExtra("selectedStartTime", selectedStartTime)
            it.putExtra("selectedEndTime", selectedEndTime)
            // The result is set before finish() so the caller receives the times.
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    companion object {

        @JvmStatic
        fun getStartingIntent(context: Context,
                              info: BookingInfo,
                              workspace: Workspace,
                              startTime: Int,
                              endTime: Int,
                              slotsFromTime: Int,
                              slotsToEndTime: Int): Intent {
            return Intent(context, MyRoomBookingsSchedulerActivity::class.java).also {
                it.putExtra("bookingInfo", info)
                it.putExtra("workspace", workspace)
                it.putExtra("startTime", startTime)
                it.putExtra("endTime", endTime)
                it.putExtra("enableSlotsFromStartTime", slotsFromTime)
                it.putExtra("enableSlotsToEndTime", slotsToEndTime)
            }
        }
    }
}
