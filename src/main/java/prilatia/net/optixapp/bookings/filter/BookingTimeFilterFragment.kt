/*
 * Lets the user narrow a workspace listing by start time and by either duration (rooms) or end
 * time (desks) with two NumberPickers, and shows how many results match on the done button.
 * onActivityCreated builds the view model, and setInitialFilter then works out the day's first
 * start minute and its closing minute from the booking spec and the selected venue location and
 * fills both pickers. Each picker is backed by a list of int minute values that runs parallel to
 * its displayed strings, with row 0 holding -1 for Any, Closed or Unavailable. Any accepted change
 * goes through setStartTimeMinute, which rebuilds the duration list, and ends in reloadPage, which
 * asks the view model for availability; filterResult later swaps the spinner for a count, and the
 * done button passes the view model's filter info to RoomListingActivity.
 */
package prilatia.net.optixapp.bookings.filter

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Workspace.BOOKING_TYPE_DESK
import prilatia.net.optixapp.dataModels.Workspace.BOOKING_TYPE_ROOM
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * The fragment is the value listener and the scroll listener for both pickers, so a change in
 * either one runs the same update path, which reads both pickers.
 */
class BookingTimeFilterFragment : BookingFilterFragment(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {
    /**
     * Assigned in onActivityCreated, so every method that reads it must run after that point;
     * onDestroy detaches it.
     */
    private lateinit var viewModel: BookingFilterLifecycle.ViewModel

    private lateinit var startTimePicker: NumberPicker
    private lateinit var durationPicker: NumberPicker
    private lateinit var durationTextView: TextView
    private lateinit var doneButton: Button
    private lateinit var progressBar: ProgressBar

    /**
     * Row of the start picker last accepted by the fragment; it indexes startTimePickerIntValues,
     * and row 0 means Any or Closed.
     */
    private var startTimePickerSelectedIndex: Int = 0
    /**
     * Duration row last accepted; setDurationFilterValues compares it with the newly computed row
     * so that a wheel the user has just turned is not moved back.
     */
    private var durationPickerSelectedIndex: Int = 0

    /**
     * Minute of the day for each start row: -1 first, then 15-minute steps. Only
     * setStartTimeFilterValues adds to it.
     */
    private var startTimePickerIntValues: ArrayList<Int> = ArrayList()
    /**
     * Minutes of duration for each duration row, including desk rows that display an end clock
     * time; each rebuild replaces the whole list.
     */
    private var durationPickerIntValues: ArrayList<Int> = ArrayList()

    @Inject
    lateinit var venueRepository: VenueRepository
    @Inject
    lateinit var userRepository: UserRepository
    @Inject
    lateinit var bookingsRepository: BookingsRepository
    @Inject
    lateinit var app: PrilatiaApplication

    /**
     * False while a picker is being dragged or flung; onValueChange skips updates then, and
     * onScrollStateChange runs a single update once scrolling stops.
     */
    private var isIdle: Boolean = true

    /**
     * Start minute used in the previous duration rebuild; it is null before the first
     * setStartTimeMinute call, so that call applies no desk end-time shift.
     */
    private var previousStartMinute: Int? = null

    /**
     * Day plus chosen start minute; its value in seconds is the start time sent to the view model.
     */
    private var selectedDate = Date()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills the @Inject fields that onActivityCreated hands to the view model.
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_booking_time_filter, container, false)

        startTimePicker = view.findViewById(R.id.startTimePicker)
        // Only sets up listeners and styling here; setInitialFilter fills the rows once the view
        // model exists.
        setupStartTimePicker()

        durationPicker = view.findViewById(R.id.durationPicker)
        durationTextView = view.findTextView(R.id.durationTextView)
        setupDurationPicker()

        doneButton = view.findViewById(R.id.doneButton)
        doneButton.setOnClickListener { doneButtonPressed(false) }

        val clearButton = view.findViewById<Button>(R.id.clearButton)
        clearButton.setOnClickListener { clearAllFilters() }

        progressBar = view.findViewById(R.id.completion_progress_bar)

        val closeButton = view.findViewById<Button>(R.id.closeButton)
        closeButton.setOnClickListener { dismiss() }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The view model reads the booking spec id from the arguments set by newInstance.
        viewModel = BookingFilterViewModel(arguments, app, venueRepository, userRepository, bookingsRepository)
        viewModel.onViewAttached(this)

        // The spec stores seconds, but Date takes milliseconds.
        selectedDate = Date(viewModel.getBookingSpec().startTimeInSeconds * 1000L)
        setInitialFilter()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here, and not in onDestroyView, keeps the view model attached for the
        // fragment's whole lifetime.
        viewModel.onViewDetached()
    }

    /**
     * Intentionally empty: this filter takes nothing from FilterSettings.
     */
    override fun showFilterSettings(filters: FilterSettings) { }

    /**
     * A result ends the loading state, and its size chooses the button text.
     */
    override fun filterResult(result: List<ResourceAvailability>) {
        showLoading(false, result.size)
    }

    private fun setupDurationPicker() {
        // Without wrapping, scrolling stops at the last row and does not go on to Any.
        durationPicker.wrapSelectorWheel = false
        durationPicker.setOnValueChangedListener(this)
        durationPicker.setOnScrollListener(this)

        AppUtil.setNumberPickerTextColor(durationPicker, R.color.black_secondary)

        // The cast requires colorPrimary to resolve to a plain colour drawable; any other drawable
        // type throws ClassCastException.
        val divideColor = ResourcesCompat.getDrawable(resources, R.color.colorPrimary, null) as ColorDrawable
        AppUtil.setDividerColor(durationPicker, divideColor)
    }

    private fun setupStartTimePicker() {
        startTimePicker.wrapSelectorWheel = false
        startTimePicker.setOnValueChangedListener(this)
        startTimePicker.setOnScrollListener(this)

        AppUtil.setNumberPickerTextColor(startTimePicker, R.color.black_secondary)

        val divideColor = ResourcesCompat.getDrawable(resources, R.color.colorPrimary, null) as ColorDrawable
        AppUtil.setDividerColor(startTimePicker, divideColor)
    }

    /**
     * Computes the first start minute, the closing minute and the closed state for the spec's day,
     * fills both pickers, and starts the first availability load.
     */
    private fun setInitialFilter() {
        val bookingSpec = viewModel.getBookingSpec()

        var time = bookingSpec.startTimeInSeconds
        // For today, the first possible start timestamp replaces time, so the later day-of-week
        // lookup uses that timestamp and startMinute is read from it.
        val startMinute = if (AppUtil.isToday(context, bookingSpec.startTimeInSeconds)) {
            time = BookingScheduler.calculateFirstPossibleStartTimestampForToday(context, bookingSpec.bookingType == BOOKING_TYPE_ROOM).toInt()
            AppUtil.getDayMinutes(context, time)
        } else {
            val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(context)
            // With no selected venue location, the 24/7 flag falls back to false.
            val has24_7 = if (bookingSpec.bookingType == BOOKING_TYPE_DESK) selectedVenueLocation?.hasWorkspaces24_7_desk?: false else selectedVenueLocation?.hasWorkspaces24_7_room?: false
            BookingScheduler.calculateAvailableStartMinute(context, selectedVenueLocation, has24_7, time).toInt()
        }

        var isClosed = false
        // A 24/7 venue closes at minute 1440 (24 × 60), which lets start rows run to 23:45.
        val closingMinute = if (
                bookingSpec.bookingType == BOOKING_TYPE_ROOM && VenueLocation.getSelectedVenueLocation(context)?.hasWorkspaces24_7_room == true
                ) {
            TimeUnit.HOURS.toMinutes(24).toInt()
        } else if (
                bookingSpec.bookingType == BOOKING_TYPE_DESK && VenueLocation.getSelectedVenueLocation(context)?.hasWorkspaces24_7_desk == true
                ) {
            TimeUnit.HOURS.toMinutes(24).toInt()
        } else {
            val dayOfWeek = AppUtil.getDayOfWeek(context, time)
            // Requires a selected venue location and an hours entry for that weekday; otherwise
            // the !! throws.
            val operationHour = VenueLocation.getSelectedVenueLocation(context)!!.operationHours[dayOfWeek]!!
            val closingAtDayMinutes = operationHour.closingAtDayMinutes
            isClosed = operationHour.isClosed
            // Closing at or before the first start minute, e.g. closing 1080 with start 1095 late
            // in the day, leaves no slot, so the day is treated as closed.
            if (closingAtDayMinutes <= startMinute) {
                isClosed = true
            }
            closingAtDayMinutes
        }

        // -1 means the spec start is exactly the first possible slot, so no explicit start is
        // marked.
        val selectedStartTimeMinute = if (startMinute ==AppUtil.getDayMinutes(context, bookingSpec.startTimeInSeconds)) {
            -1
        } else {
            AppUtil.getDayMinutes(context, bookingSpec.startTimeInSeconds)
        }

        val durationInSeconds = bookingSpec.durationInSeconds
        // A null duration becomes -1 / 60, which is 0 in integer division; 0 matches no row, so
        // the duration picker starts on Any.
        val durationMinute = (durationInSeconds?:-1) / 60

        setStartTimeFilterValues(startMinute, closingMinute, selectedStartTimeMinute, isClosed)
        // This list uses startMinute; the setStartTimeMinute call below rebuilds it from the start
        // row that was actually chosen.
        setDurationFilterValues(startMinute, closingMinute, durationMinute, isClosed)

        val filterStartTimeMinute = startTimePickerIntValues[startTimePickerSelectedIndex]
        setStartTimeMinute(filterStartTimeMinute)

        // Passing false shows the spinner until filterResult arrives.
        reloadPage(false)
    }

    /**
     * Example: start 540, closing 1080 gives Any plus 9:00 to 17:45, 37 rows; a selected 600 is
     * found at i = 600, when index is 4, so row 5 is chosen.
     */
    private fun setStartTimeFilterValues(startMinute: Int, closingMinute: Int, selectedStartTimeMinute: Int, isClosed: Boolean) {
        if (isClosed) {
            startTimePickerIntValues.add(-1)

            val closedString = arrayOf(getString(R.string.filter_time_closed))
            startTimePicker.displayedValues = null
            startTimePicker.minValue = 0
            startTimePicker.maxValue = 0
            startTimePicker.displayedValues = closedString

            startTimePickerSelectedIndex = 0
        } else {
            // The last start is 15 minutes before closing, so every start leaves at least one
            // 15-minute slot.
            val endMinute = closingMinute - 15

            var index = 0
            val values = ArrayList<String>()
            values.add(getString(R.string.filter_time_any))
            startTimePickerIntValues.add(-1)

            var scrollToDefaultValuePosition = 0
            // A selected start earlier than the first slot, e.g. 8:00 today, is placed at row 1,
            // and index moves on so the later matches stay aligned.
            if (selectedStartTimeMinute >= 0 && selectedStartTimeMinute < startMinute) {
                values.add(AppUtil.timeString(context, selectedStartTimeMinute))

                startTimePickerIntValues.add(selectedStartTimeMinute)
                scrollToDefaultValuePosition = index + 1
                index++
            }

            var i = startMinute
            while (i <= endMinute) {
                values.add(AppUtil.timeString(context, i))
                startTimePickerIntValues.add(i)

                if (i == selectedStartTimeMinute) {
                    scrollToDefaultValuePosition = index + 1
                }

                index++
                i += 15
            }

            // A selected start later than the last slot is appended; by then index equals the
            // number of rows after Any, so index + 1 is the last row.
            if (selectedStartTimeMinute >= 0 && selectedStartTimeMinute > endMinute) {
                values.add(AppUtil.timeString(context, selectedStartTimeMinute))
                startTimePickerIntValues.add(selectedStartTimeMinute)
                scrollToDefaultValuePosition = index + 1
            }

            // Displayed values are cleared before the range changes so that the old array is never
            // paired with a new range it does not fit.
            startTimePicker.displayedValues = null
            startTimePicker.minValue = 0
            startTimePicker.maxValue = values.size - 1
            startTimePicker.displayedValues = values.toTypedArray()

            // With no marked start and defaultStartTime false, the first real slot is preselected
            // in place of Any.
            if (scrollToDefaultValuePosition == 0) {
                if (viewModel.getBookingSpec().defaultStartTime == false && startTimePickerIntValues.size > 1) {
                    scrollToDefaultValuePosition = 1
                }
            }

            // Setting value in code does not call onValueChange, so filling the picker here
            // triggers no reload.
            if (startTimePickerSelectedIndex != scrollToDefaultValuePosition) {
                startTimePicker.value = scrollToDefaultValuePosition
            }

            startTimePickerSelectedIndex = scrollToDefaultValuePosition
        }
    }

    /**
     * Example: start 1020, closing 1080 gives Any plus durations 15, 30, 45, 60; rooms show them
     * as durations, desks as 17:15 to 18:00.
     */
    private fun setDurationFilterValues(startMinute: Int, closingMinute: Int, selectedDurationMinute: Int, isClosed: Boolean) {
        if (viewModel.getBookingSpec().bookingType == BOOKING_TYPE_ROOM) {
            durationTextView.setText(R.string.filter_duration)
        } else {
            durationTextView.setText(R.string.filter_endtime)
        }

        durationPickerIntValues = ArrayList()

        if (isClosed) {
            durationPickerIntValues.add(-1)

            val unavailableString = arrayOf(getString(R.string.filter_time_unavailable))
            durationPicker.displayedValues = null
            durationPicker.minValue = 0
            durationPicker.maxValue = 0
            durationPicker.displayedValues = unavailableString

            durationPickerSelectedIndex = 0
        } else {
            var index = 0
            val values = ArrayList<String>()
            values.add(getString(R.string.filter_duration_any))

            durationPickerIntValues.add(-1)

            var scrollToDefaultValuePosition = 0
            var i = 15
            // A duration is offered only if it ends at or before closing.
            while (startMinute + i <= closingMinute) {
                if (viewModel.getBookingSpec().bookingType == BOOKING_TYPE_ROOM) {
                    values.add(AppUtil.durationString(context, i))
                } else {
                    values.add(AppUtil.timeString(context, startMinute + i))
                }
                durationPickerIntValues.add(i)
                if (selectedDurationMinute == i) {
                    scrollToDefaultValuePosition = index + 1
                }
                index++
                i += 15
            }

            // A selected duration that runs past closing is still kept as the last row so the
            // current choice stays visible.
            if (selectedDurationMinute >= 0 && startMinute + selectedDurationMinute > closingMinute) {
                if (viewModel.getBookingSpec().bookingType == BOOKING_TYPE_ROOM) {
                    values.add(AppUtil.durationString(context, selectedDurationMinute))
                } else {
                    values.add(AppUtil.timeString(context, startMinute + selectedDurationMinute))
                }
                durationPickerIntValues.add(selectedDurationMinute)
                scrollToDefaultValuePosition = index + 1
            }

            durationPicker.displayedValues = null
            durationPicker.maxValue = values.size - 1
            durationPicker.minValue = 0
            durationPicker.displayedValues = values.toTypedArray()

            // The wheel moves only when the computed row differs from the recorded one; when the
            // user turned the duration wheel and the start did not change, the two match, so the
            // user's new row survives and updateScrollValue reads it afterwards.
            if (durationPickerSelectedIndex != scrollToDefaultValuePosition) {
                durationPicker.value = scrollToDefaultValuePosition
            }

            durationPickerSelectedIndex = scrollToDefaultValuePosition
        }
    }

    /**
     * Passing true skips the spinner, so the button keeps its current text while the new load
     * runs.
     */
    override fun reloadPage(showResultImmediately: Boolean) {
        reloadListing(showResultImmediately)

        if (!showResultImmediately)
            showLoading(true, 0)
    }

    private fun reloadListing(showResultImmediately: Boolean) {
        val startTime = (selectedDate.time / 1000L).toInt()

        // Row 0 means no duration limit (-1); the min clamp guards an index left over from a
        // longer list.
        val duration = if (durationPickerSelectedIndex <= 0) {
            -1
        } else {
            durationPickerIntValues[min(durationPickerSelectedIndex, durationPickerIntValues.size - 1)]
        }
        val capacity = viewModel.getBookingSpec().capacity?: 1

        // Row 0 in either picker marks that bound as a default and not as a user choice.
        val defaultStartTime = startTimePickerSelectedIndex == 0
        val defaultEndTime = durationPickerSelectedIndex == 0 || duration == -1

        viewModel.loadWorkspacesAvailability(startTime, capacity, duration, defaultStartTime, defaultEndTime, showResultImmediately)
    }

    /**
     * Ignores changes before the start list is filled, and changes during a scroll, which
     * onScrollStateChange handles.
     */
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        if (startTimePickerIntValues.size == 0) {
            return
        }
        if (isIdle) {
            updateScrollValue()
        }
    }

    /**
     * The start row is applied first because setStartTimeMinute rebuilds the duration picker; only
     * after that is the duration row read.
     */
    private fun updateScrollValue() {
        startTimePickerSelectedIndex = startTimePicker.value

        val startTimeMinute = startTimePickerIntValues[startTimePickerSelectedIndex]
        setStartTimeMinute(startTimeMinute)

        durationPickerSelectedIndex = durationPicker.value

        reloadPage(false)
    }

    /**
     * Moves selectedDate to the given minute of its day and rebuilds the duration rows from that
     * start; -1 and 0 resolve to the first listed start.
     */
    private fun setStartTimeMinute(startTimeMinuteGiven: Int) {
        var startTimeMinute = startTimeMinuteGiven
        val calendar = AppUtil.getCalendarInstance(context)
        calendar.timeInMillis = selectedDate.time
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Minute 0 also falls to the else branch, so midnight is handled like Any.
        if (startTimeMinute > 0) {
            selectedDate.time = calendar.timeInMillis + TimeUnit.MINUTES.toMillis(startTimeMinute.toLong())
        } else {
            if (startTimePickerIntValues.size > 1) {
                startTimeMinute = startTimePickerIntValues[1]
            } else {
                // A closed day keeps the start of the day and its single unavailable duration entry.
                selectedDate.time = calendar.timeInMillis
                return
            }

            selectedDate.time = calendar.timeInMillis + TimeUnit.MINUTES.toMillis(startTimeMinute.toLong())
        }
        // Closing is taken as the last start row plus 15, e.g. 1065 + 15 = 1080.
        val closingTimeMinute = startTimePickerIntValues[startTimePickerIntValues.size - 1] + 15

        var selectedDuration = durationPickerIntValues[max(min(durationPickerSelectedIndex, durationPickerIntValues.size - 1), 0)]
        // Caps the kept duration at the time left before closing; Any stays -1, since -1 is the
        // smaller value.
        selectedDuration = Math.min(selectedDuration, closingTimeMinute - startTimeMinute)
        // Desks keep their end time: with a previous start of 540 and 120 minutes (ending 11:00),
        // moving to 600 gives 120 + (540 − 600) = 60, which still ends at 11:00.
        if (viewModel.getBookingSpec().bookingType == BOOKING_TYPE_DESK) {
            previousStartMinute?.let {
                selectedDuration += it - startTimeMinute
            }
        }

        // A listed start always leaves at least one slot, so the duration list is built as open.
        setDurationFilterValues(startTimeMinute, closingTimeMinute, selectedDuration, false)

        previousStartMinute = startTimeMinute
    }

    override fun onScrollStateChange(picker: NumberPicker?, scrollState: Int) {
        // Every scroll state other than idle counts as busy.
        isIdle = scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE

        if (isIdle) {
            updateScrollValue()
        }
    }

    /**
     * An empty button text is the loading marker that doneButtonPressed checks.
     */
    private fun showLoading(show: Boolean, count: Int) {
        if (show) {
            progressBar.visibility = View.VISIBLE
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            when (count) {
                0 -> {
                    doneButton.text = getString(R.string.filter_time_show_no_room)
                }
                1 -> {
                    doneButton.text = getString(R.string.filter_time_show_room, count)
                }
                else -> {
                    doneButton.text = getString(R.string.filter_time_show_rooms, count)
                }
            }
        }
    }

    /**
     * Sets both pickers to row 0, and the start then resolves to the first real slot through
     * setStartTimeMinute.
     */
    private fun clearAllFilters() {
        startTimePicker.value = 0
        durationPicker.value = 0
        startTimePickerSelectedIndex = 0
        durationPickerSelectedIndex = 0

        val startTimeMinute = startTimePickerIntValues[startTimePickerSelectedIndex]
        setStartTimeMinute(startTimeMinute)

        // Reloads without the spinner, so the done button stays usable.
        reloadPage(true)
    }

    override fun doneButtonPressed(ignoreLoading: Boolean) {
        // An empty button text means results are still loading
        if (doneButton.text != "" || ignoreLoading) {
            // With no filter info, the dialog stays open and nothing is sent.
            val filterInfo = viewModel.getFilterInfo()?: return
            // The host activity must be RoomListingActivity; any other host makes the cast throw.
            dismiss()
            (activity as RoomListingActivity).filterTime(filterInfo.startTimestamp, filterInfo.durationMinutes, filterInfo.capacity, filterInfo.defaultStartTime, filterInfo.defaultEndTime)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(bookingSpecId: Int): BookingTimeFilterFragment {
            // The booking spec id travels in the arguments, where the view model reads it.
            val bundle = Bundle()
            bundle.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)

            val fragment = BookingTimeFilterFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
