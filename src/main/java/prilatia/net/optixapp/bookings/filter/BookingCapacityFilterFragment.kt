/*
 * Shows a dismissible capacity filter for room bookings: a number picker whose first entry means
 * any capacity, followed by one entry per seat count between the smallest and largest capacities
 * the view model reports. Once the activity exists, a BookingFilterViewModel is built from the
 * fragment arguments, attached, and asked for filter settings. showFilterSettings fills the picker
 * and starts a first availability load. Each settled picker change reloads availability, and a
 * spinner replaces the done button text until filterResult supplies a count. Pressing done
 * dismisses the fragment and passes the view model's filter info to the hosting
 * RoomListingActivity.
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
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Listens for both value changes and scroll state, so a fling reloads results once when it settles
 * rather than on every value it passes.
 */
class BookingCapacityFilterFragment : BookingFilterFragment(), NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener {

    /**
     * Injected in onCreate and handed to the view model in onActivityCreated, so they must not be
     * read before onCreate runs.
     */
    @Inject lateinit var app: PrilatiaApplication
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var bookingsRepository: BookingsRepository

    private lateinit var viewModel: BookingFilterLifecycle.ViewModel

    private lateinit var capacityPicker: NumberPicker
    /**
     * Seat count behind each picker index, parallel to the displayed strings; index 0 holds 1, the
     * value sent for the any entry.
     */
    private var capacityPickerIntValues: ArrayList<Int> = arrayListOf()
    /**
     * Index last committed from the picker; it can point past the list when the saved capacity is
     * large, which reloadListing clamps.
     */
    private var capacityPickerSelectedIndex: Int = 0
    /**
     * True when the picker is not scrolling; it starts true so taps and programmatic changes made
     * before any scroll are applied.
     */
    private var isIdle: Boolean = true

    private lateinit var doneButton: Button
    private lateinit var progressBar: ProgressBar

//--------------------------------------------------------------------------
//  Creation
//--------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to happen before onActivityCreated passes the repositories to the view
        // model.
        PrilatiaApplication.appComponent(activity as Context).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_booking_capacity_filter, container, false)

        this.setupCapacityPicker(root)

        doneButton = root.findViewById(R.id.doneButton)
        // The click passes ignoreLoading false, so it does nothing while loading has blanked the
        // button text.
        doneButton.setOnClickListener{ doneButtonPressed() }
        val clearButton = root.findViewById<Button>(R.id.clearButton)
        // Clearing resets the picker to the any entry.
        clearButton.setOnClickListener{ clearAllFilters() }

        progressBar = root.findViewById(R.id.completion_progress_bar)

        val closeButton = root.findViewById<Button>(R.id.closeButton)
        closeButton.setOnClickListener{ dismiss() }

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The arguments carry the booking spec id that newInstance stored.
        viewModel = BookingFilterViewModel(
            args = arguments,
            app = app,
            venueRepository = venueRepository,
            userRepository = userRepository,
            bookingRepo = bookingsRepository
        )
        viewModel.onViewAttached(this)
        // Settings arrive through showFilterSettings, which also fills the picker and starts the
        // first load.
        viewModel.getFilterSettings()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

//--------------------------------------------------------------------------
//  Capacity Picker Setup
//--------------------------------------------------------------------------

    private fun setupCapacityPicker(root: View) {
        this.capacityPicker = root.findViewById(R.id.capacityPicker)
        // Without wrapping, the any entry and the largest capacity are the two ends of the wheel.
        capacityPicker.wrapSelectorWheel = false
        capacityPicker.setOnValueChangedListener(this)
        capacityPicker.setOnScrollListener(this)

        //Picker text color.
        AppUtil.setNumberPickerTextColor(capacityPicker, R.color.black_secondary)

        // A colour resource resolves to a ColorDrawable, which this cast requires.
        val dividerColorDrawable = ResourcesCompat.getDrawable(resources, R.color.colorPrimary, null) as ColorDrawable
        AppUtil.setDividerColor(capacityPicker, dividerColorDrawable)
    }

//--------------------------------------------------------------------------
//  Showing filter settings in view
//--------------------------------------------------------------------------

    override fun showFilterSettings(filters: FilterSettings) {
        // Both bounds start at 2 and entries equal to 1 are skipped, so smallestCap is at most 2
        // and largestCap at least 2; e.g. capacities [1, 4, 10] give 2..10, and an empty list
        // gives 2..2.
        var largestCap = 2
        var smallestCap = 2
        // Desk bookings take their range from group capacities; other booking types use room
        // capacities.
        val capacityList = if (viewModel.getBookingSpec().bookingType == Workspace.BOOKING_TYPE_DESK) filters.groupCapacity else filters.capacity
        for((idx, item) in capacityList.withIndex()) {
            if (smallestCap > item && item != 1)
                smallestCap = item
            if (largestCap < item && item != 1)
                largestCap = item
        }
        // A missing saved capacity falls back to 1, which selects the any entry.
        setCapacityFilterValues(viewModel.getBookingSpec().capacity ?: 1, smallestCap, largestCap)
    }

    private fun setCapacityFilterValues(selectedCapacity: Int, capLow: Int, capHigh: Int) {
        val capacityPickerValues: ArrayList<String> = arrayListOf()
        capacityPickerIntValues = arrayListOf()

        // Index 0 is the any entry and maps to capacity 1.
        capacityPickerValues.add(getString(R.string.filter_capacity_chip_filter_any_options))
        capacityPickerIntValues.add(1)

        for(num in capLow..capHigh) {
            capacityPickerValues.add(getString(R.string.filter_capacity_chip_filter_options, num))
            capacityPickerIntValues.add(num)
        }

        capacityPicker.minValue = 0
        capacityPicker.maxValue = capacityPickerValues.count() - 1
        capacityPicker.displayedValues = capacityPickerValues.toTypedArray()
        // The index is capacity minus 1, which lines up with the entries when capLow is 2:
        // capacity 3 gives index 2, the entry for 3; zero or negative values select any.
        capacityPicker.value = if (selectedCapacity > 0) selectedCapacity - 1 else 0
        capacityPickerSelectedIndex = if (selectedCapacity > 0) selectedCapacity - 1 else 0

        // Called with the default showResultImmediately of false, so the spinner is shown.
        reloadPage()
    }

//--------------------------------------------------------------------------
//  Updating the listing
//--------------------------------------------------------------------------
    override fun reloadPage(showResultImmediately: Boolean) {
        // The request goes out before the spinner is shown; filterResult hides it again.
        reloadListing(showResultImmediately)
        if (!showResultImmediately)
            showLoading(true) // turn on loading by default - it's turned off when new data comes in
    }

    private fun reloadListing(showResultImmediately: Boolean) {
        val bookingSpec = viewModel.getBookingSpec()
        // Clamped so a stored index past the end picks the largest capacity instead of throwing;
        // e.g. with 5 entries, index 7 reads entry 4.
        val capacity = capacityPickerIntValues[kotlin.math.min(capacityPickerSelectedIndex, capacityPickerIntValues.size - 1)]
        val startTimeInSeconds = bookingSpec.startTimeInSeconds
        // A missing duration becomes -1, which integer division turns into 0 minutes; 5400 seconds
        // gives 90.
        val durationMinutes = (bookingSpec.durationInSeconds ?: -1) / 60
        val useDefaultStartTime = bookingSpec.defaultStartTime ?: false
        val useDefaultEndTime = bookingSpec.defaultEndTime ?: false
        viewModel.loadWorkspacesAvailability(
            startTimeInSeconds,
            capacity,
            durationMinutes,
            useDefaultStartTime,
            useDefaultEndTime,
            showResultImmediately
        )
    }

//--------------------------------------------------------------------------
//  Capacity Picker Events
//--------------------------------------------------------------------------

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Changes that happen before showFilterSettings fills the list are ignored.
        if (capacityPickerIntValues.size == 0)
            return
        // During a scroll the intermediate values are skipped, and onScrollStateChange commits the
        // final one.
        if (isIdle) {
            updateScrollValue()
        }
    }
    private fun updateScrollValue() {
        capacityPickerSelectedIndex = capacityPicker.value
        reloadPage(false)
    }

    override fun onScrollStateChange(view: NumberPicker?, scrollState: Int) {
        // Reaching idle commits the current value and reloads, so each fling triggers one load.
        isIdle = scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE
        if(isIdle) {
            updateScrollValue()
        }
    }

//--------------------------------------------------------------------------
//  Getting the filter results
//--------------------------------------------------------------------------

    override fun filterResult(result: List<ResourceAvailability>) {
        // Hides the spinner and shows the number of matching resources on the done button.
        showLoading(false, result.count())
    }

//--------------------------------------------------------------------------
//  Events
//--------------------------------------------------------------------------

    private fun showLoading(show: Boolean, count: Int = 0) {
        if(show) {
            progressBar.visibility = View.VISIBLE
            // Empty text marks the loading state that doneButtonPressed checks for.
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            // A count of 0 uses the no-room text, 1 the singular text and anything else the
            // plural; e.g. 3 shows the plural string filled with 3.
            if (count == 0)
                doneButton.text = getString(R.string.filter_time_show_no_room)
            else if (count == 1)
                doneButton.text = getString(R.string.filter_time_show_room, count)
            else
                doneButton.text = getString(R.string.filter_time_show_rooms, count)
        }
    }

    private fun clearAllFilters() {
        // Resets to the any entry, and reloading with an immediate result skips the spinner.
        capacityPicker.value = 0
        capacityPickerSelectedIndex = 0
        reloadPage(true)
    }

    override fun doneButtonPressed(ignoreLoading: Boolean) {
        // Ignored while loading unless ignoreLoading is set; if the filter info is null, the
        // fragment stays open.
        if (doneButton.text != "" || ignoreLoading) {
            // The cast requires the host activity to be a RoomListingActivity.
            viewModel.getFilterInfo()?.let { filterInfo ->
                dismiss()
                (activity as RoomListingActivity).filterTime(
                    startTime = filterInfo.startTimestamp,
                    durationMinutes = filterInfo.durationMinutes,
                    capacity = filterInfo.capacity,
                    defaultStartTime = filterInfo.defaultStartTime,
                    defaultEndTime = filterInfo.defaultEndTime
                )
            }
        }
    }

//--------------------------------------------------------------------------
//  Misc
//--------------------------------------------------------------------------
    companion object {

        /**
         * Creates a new BookingCapacityFilterFragment with the specified settings
         *
         * @param bookingSpecId Unique booking spec identifier
         */
        @JvmStatic
        fun newInstance(bookingSpecId: Int): BookingCapacityFilterFragment {
            val bundle = Bundle()
            // Stored under the activity's extra key and handed to the view model as args in
            // onActivityCreated.
            bundle.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)

            val fragment = BookingCapacityFilterFragment()
            fragment.arguments = bundle

            return fragment
        }
    }
}
