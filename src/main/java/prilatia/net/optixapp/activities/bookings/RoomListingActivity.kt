/*
 * Shows bookable rooms or desks in three pager tabs (today, tomorrow and a chosen date), each page
 * being a ResourceListingFragment that receives its filters from here. onCreate reads the booking
 * spec id and booking type from the intent, then builds the toolbar, the pager with its tabs and a
 * horizontal strip of 365 days. Selecting a page runs setTodayMode, setTomorrowMode or
 * setDateMode. Each computes a start time in epoch seconds, copies filter values from the page
 * left behind, pushes the time to the current fragment and records the page in
 * previousSelectedFragment. The date strip slides in and out by translation, with
 * dateSelectorOpened and dateSelectorHeight shared by every mode method.
 */
package prilatia.net.optixapp.activities.bookings

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.R
import prilatia.net.optixapp.adapters.DateAdapter
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.active.SimpleActiveBookingActivity
import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.bookings.resource.ResourceListingFragment
import prilatia.net.optixapp.bookings.resource.ResourceListingTabPagerAdapter
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.services.SyncManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.ViewPagerNoAnimation

class RoomListingActivity : SimpleActiveBookingActivity() {

    companion object {
        /**
         * Intent extra keys read in onCreate; a missing spec id becomes -1 and a missing type
         * becomes the room type.
         */
        val EXTRA_BOOKING_SPEC_ID = "booking_spec_id"
        val EXTRA_BOOKING_TYPE = "booking_type"

        val RESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME = "RESET_ROOM_LISTING_FILTER_ON_RESUME"
    }

    /**
     * Compared case-insensitively for titles and exactly when choosing 24/7 flags and scheduling
     * rules; any value other than the desk type is treated as a room there.
     */
    private var bookingType: String = Workspace.BOOKING_TYPE_ROOM
    /**
     * Pager index whose filter values were last applied; the mode methods compare it with the
     * current item to detect a tab switch and copy values across.
     */
    private var previousSelectedFragment = 0
    private lateinit var dateSelectorRecyclerView: RecyclerView
    private lateinit var dateSelectorAdapter: DateAdapter
    /**
     * Day picked in the strip; stays null until date mode first runs, which then sets it to the
     * current moment.
     */
    private var dateSelectorSelectedDate: Date? = null
    private lateinit var tabPagerAdapter: ResourceListingTabPagerAdapter
    /**
     * Slide distance for hiding the strip; stays 0 until the posted measurement in
     * setupFilterContainer runs.
     */
    private var dateSelectorHeight: Float = 0.0f
    /**
     * Starts true so the first setTodayMode call, posted after layout, slides the strip out of
     * view.
     */
    private var dateSelectorOpened = true
    private lateinit var viewPager: ViewPagerNoAnimation
    private var mainLinearLayout: LinearLayout? = null
    private lateinit var calendarLayout: LinearLayout
    private lateinit var tabLayout: TabLayout
    var clearChipVisibility: Boolean = false
    private var resetFilterOnResume = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 when the extra is absent; the value is handed unchanged to the pager adapter.
        val bookingSpecId = intent.getIntExtra(EXTRA_BOOKING_SPEC_ID, -1)
        bookingType = intent.getStringExtra(EXTRA_BOOKING_TYPE) ?: Workspace.BOOKING_TYPE_ROOM

        // Must precede every findViewById call below.
        setContentView(R.layout.activity_room_listing)

        setupToolbar(bookingType)
        setupViewPagerWithTabs(bookingSpecId)

        mainLinearLayout = findViewById(R.id.mainLinearLayout) as LinearLayout
        // Must run before fillDayFilterWithDays, which attaches the adapter to the lateinit
        // recycler view assigned here.
        setupFilterContainer()
        fillDayFilterWithDays()
        SyncManager.syncWorkspacesFilters(this)
    }

    private fun setupFilterContainer() {

        calendarLayout = findViewById(R.id.calendarLayout) as LinearLayout

        // The selector height is only known once the layout has been measured
        calendarLayout.post {
            dateSelectorHeight = calendarLayout.height.toFloat()
            // Runs the first listing load for today with forceRefresh false, and hides the strip
            // now that its height is known.
            setTodayMode(false)
        }

        dateSelectorRecyclerView = findViewById(R.id.calendarRecyclerView) as RecyclerView
        dateSelectorRecyclerView.setHasFixedSize(true)

        val mDateSelectorLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        dateSelectorRecyclerView.layoutManager = mDateSelectorLayoutManager
    }

    /**
     * Builds 365 consecutive days starting at the current moment: today plus 364 one-day steps
     * from the venue-aware calendar.
     */
    private fun fillDayFilterWithDays() {
        val dateArrayList = ArrayList<Date>()
        val currentCalendar = AppUtil.getCalendarInstance(applicationContext)
        dateArrayList.add(currentCalendar.time)
        for (i in 1..364) {
            currentCalendar.add(Calendar.DAY_OF_YEAR, 1)
            dateArrayList.add(currentCalendar.time)
        }

        if (dateArrayList.size > 0) {
            // The list always holds 365 entries, so this is index 2, and the third day is passed
            // as the adapter's fourth argument.
            val firstDateEnabled = Math.min(3, dateArrayList.size) - 1
            dateSelectorAdapter = DateAdapter(this, AppUtil.getVenueTimezone(applicationContext), dateArrayList, dateArrayList[firstDateEnabled])
            dateSelectorRecyclerView.adapter = dateSelectorAdapter
            dateSelectorAdapter.callback = object : DateAdapter.DateAdapterCallback {
                override fun dateSelected(mDate: Date?) {
                    // fromCalendar makes setDateMode copy filter values even though the tab did
                    // not change.
                    dateSelectorSelectedDate = mDate
                    setDateMode(fromCalendar = true)
                }
            }
        }
    }

    /**
     * Slides the strip up by its height plus 10 px of padding; nothing happens if it is already
     * hidden.
     */
    private fun hideDateSelector() {
        val shadowPadding = 10
        if (dateSelectorOpened) {
            // The end action makes a layout that was INVISIBLE show only after it has moved
            // off-screen.
            calendarLayout.animate().translationY(-dateSelectorHeight - shadowPadding).withEndAction {
                if (calendarLayout.visibility == View.INVISIBLE) {
                    calendarLayout.visibility = View.VISIBLE
                }
            }
            // The flag flips as soon as the animation starts, not when it ends.
            dateSelectorOpened = false
        }
    }

    /**
     * Returns the strip to its laid-out position; a no-op when it is already open.
     */
    private fun showDateSelector() {
        if (!dateSelectorOpened) {
            calendarLayout.animate().translationY(0f)
            dateSelectorOpened = true
        }
    }

    private fun setupViewPagerWithTabs(bookingSpecId: Int) {
        viewPager = findViewById(R.id.pager) as ViewPagerNoAnimation
        tabPagerAdapter = ResourceListingTabPagerAdapter(supportFragmentManager, bookingSpecId)
        viewPager.adapter = tabPagerAdapter
        viewPager.addOnPageChangeListener(object : OptixViewUtils.OnPageChangeAdapter() {
            override fun onPageSelected(position: Int) {
                // Page order fixes the mode: 0 is today, 1 is tomorrow and 2 is the chosen date;
                // other positions do nothing.
                when (position) {
                    0 -> setTodayMode()
                    1 -> setTomorrowMode()
                    2 -> setDateMode()
                }
            }
        })

        tabLayout = findViewById(R.id.tabLayout) as TabLayout
        tabLayout.setupWithViewPager(viewPager)
        tabLayout.addOnTabSelectedListener(object : OptixViewUtils.OnTabSelectedAdapter() {
            // Tapping the already selected date tab toggles the strip instead of reloading.
            override fun onTabReselected(tab: TabLayout.Tab) {
                if (2 == tab.position) {
                    if (dateSelectorOpened) {
                        hideDateSelector()
                    } else {
                        showDateSelector()
                    }
                }
            }
        })


    }


    private fun setupToolbar(bookingType: String) {
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        assert(supportActionBar != null)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val venueLocation = VenueLocation.getSelectedVenueLocation(this)
        var actionBarTitle = ""
        // Title falls back to a booking-type label; a type matching neither label leaves it empty
        // unless a venue is selected.
        if (bookingType.equals(Workspace.BOOKING_TYPE_ROOM, true)) {
            actionBarTitle = getString(R.string.drawer_item_book_a_room)
        } else if (bookingType.equals(Workspace.BOOKING_TYPE_DESK, true)) {
            actionBarTitle = getString(R.string.drawer_item_book_a_desk)
        }

        if (venueLocation != null) {
            // A selected venue's name always replaces the booking-type label.
            actionBarTitle = venueLocation.name
        }

        toolbar.title = actionBarTitle
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.action_menu_overflow, menu)
        val myBookingMenu = menu.findItem(R.id.action_my_booking)
        // Same case-insensitive matching as the toolbar title; other types keep the menu's own
        // title.
        if (bookingType.equals(Workspace.BOOKING_TYPE_ROOM, true)) {
            myBookingMenu.setTitle(R.string.drawer_item_my_room_bookings)
        } else if (bookingType.equals(Workspace.BOOKING_TYPE_DESK, true)) {
            myBookingMenu.setTitle(R.string.drawer_item_my_desk_bookings)
        }

        return true
    }

    override fun onResume() {
        super.onResume()

        // Only clears the flag; nothing else reads it here.
        if (this.resetFilterOnResume) {
            this.resetFilterOnResume = false
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_my_booking -> {
                OptixNavUtils.Bookings.showMyBookings(this, bookingType)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The date tab shows "DATE" unless it is the current page, and then shows the chosen day.
     */
    private fun updateDateTabText() {
        val dateTab = tabLayout.getTabAt(2)!!

        if (viewPager.currentItem != 2) {
            dateTab.text = "DATE"
        } else {
            // Requires a chosen date whenever page 2 is current; setDateMode sets one before
            // calling here.
            val date = dateSelectorSelectedDate!!
            // Milliseconds become whole seconds before formatting, e.g. 1700000000000 ms gives
            // 1700000000.
            dateTab.text = AppUtil.dateStringMMMD(this, (date.time / 1000).toInt())
        }
    }

    fun resetFilter(type: ResourceListingFragment.FilterType) {
        val currentFragment = getCurrentFragment()

        // Clears the current fragment's values first, so the mode call below starts from defaults.
        currentFragment?.resetValues()

        when (type) {
            // resetFilter true skips copying values from the previous page, so the mode's own
            // computed start minute is used.
            ResourceListingFragment.FilterType.TODAY -> setTodayMode(resetFilter = true)
            ResourceListingFragment.FilterType.TOMORROW -> setTomorrowMode(resetFilter = true)
            ResourceListingFragment.FilterType.DATE -> setDateMode(resetFilter = true)
            else -> {
            }
        }
    }


    /**
     * forceRefresh is passed on to the fragment's setFilter; resetFilter stops the copy of values
     * from the previous page.
     */
    private fun setTodayMode(forceRefresh: Boolean = true, resetFilter: Boolean = false) {
        if (dateSelectorOpened) {
            hideDateSelector()
        }

        updateDateTabText()

        // Gets the earliest bookable timestamp today, with room rules only when the type is
        // exactly the room type, and turns it into minutes since midnight.
        val currentMoment = BookingScheduler.calculateFirstPossibleStartTimestampForToday(this, bookingType == Workspace.BOOKING_TYPE_ROOM)
        var startMinute = AppUtil.getDayMinutes(this, currentMoment)
        val currentDayCalendar = AppUtil.getCalendarInstance(this)
        currentDayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        currentDayCalendar.set(Calendar.MINUTE, 0)
        currentDayCalendar.set(Calendar.SECOND, 0)
        currentDayCalendar.set(Calendar.MILLISECOND, 0)


        val leaveFilter = getPreviousFragment()
        val enterFilter = getCurrentFragment()

        if (!resetFilter) {
            // Only a real tab switch copies the leaving fragment's values into the entering one
            // and reuses its start minute.
            if (previousSelectedFragment != viewPager.currentItem && leaveFilter != null && enterFilter != null) {
                leaveFilter.copyValues(enterFilter)

                val previousStartMinute = leaveFilter.getPreviousStartMinute(this)
                if (previousStartMinute != null) {
                    startMinute = previousStartMinute
                }
            }
        }

        // Midnight plus the start minute, e.g. minute 570 adds 34,200,000 ms, which is 09:30, and
        // then it is sent to the fragment as seconds.
        val resultCalendar = currentDayCalendar.timeInMillis + TimeUnit.MINUTES.toMillis(startMinute.toLong())

        reloadListing((resultCalendar / 1000).toInt(), forceRefresh)

        // Must come last so that the next mode call sees this page as the one being left.
        setPreviousSelectedFragment()
    }

    private fun setTomorrowMode(forceRefresh: Boolean = true, resetFilter: Boolean = false) {
        if (dateSelectorOpened) {
            hideDateSelector()
        }


        updateDateTabText()

        val currentDayCalendar = AppUtil.getCalendarInstance(this)
        // Moves to tomorrow first, then truncates to midnight.
        currentDayCalendar.add(Calendar.DATE, 1)
        currentDayCalendar.set(Calendar.HOUR_OF_DAY, 0)
        currentDayCalendar.set(Calendar.MINUTE, 0)
        currentDayCalendar.set(Calendar.SECOND, 0)
        currentDayCalendar.set(Calendar.MILLISECOND, 0)

        val venueLocation = VenueLocation.getSelectedVenueLocation(this)
        var has24_7 = false
        // Desks use the venue's desk 24/7 flag and any other type uses the room flag; with no
        // selected venue both are false.
        if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            has24_7 = venueLocation?.hasWorkspaces24_7_desk ?: false
        } else {
            has24_7 = venueLocation?.hasWorkspaces24_7_room ?: false
        }

        // The first available start minute for tomorrow, given midnight in seconds.
        var startMinute = BookingScheduler.calculateAvailableStartMinute(this,
                venueLocation,
                has24_7,
                (currentDayCalendar.timeInMillis / 1000).toInt())

        val leaveFilter = getPreviousFragment()
        val enterFilter = getCurrentFragment()

        if (!resetFilter) {
            if (previousSelectedFragment != viewPager.currentItem && leaveFilter != null && enterFilter != null) {
                leaveFilter.copyValues(enterFilter)

                val previousStartMinute = leaveFilter.getPreviousStartMinute(this)
                if (previousStartMinute != null) {
                    startMinute = previousStartMinute
                }
            }
        }

        // The start time is built from the day in seconds plus the chosen minute, through the
        // app's calendar helper.
        val resultCalendar = AppUtil.getCalendarInstance(this, (currentDayCalendar.timeInMillis / 1000).toInt(), startMinute)

        val startTime = (resultCalendar.timeInMillis / 1000).toInt()
        reloadListing(startTime, forceRefresh)

        setPreviousSelectedFragment()
    }

    private fun setDateMode(forceRefresh: Boolean = true, fromCalendar: Boolean = false, resetFilter: Boolean = false) {
        // Each call toggles the strip, so selecting the date tab opens it and picking a day closes
        // it again.
        if (dateSelectorOpened) {
            hideDateSelector()
        } else {
            showDateSelector()
        }

        // On first use the current moment becomes the chosen day, and the strip is scrolled to and
        // highlights its index.
        if (dateSelectorSelectedDate == null) {
            dateSelectorSelectedDate = Date()

            val dayIndex = AppUtil.daysSinceToday(this, (dateSelectorSelectedDate!!.time / 1000).toInt())
            dateSelectorRecyclerView.scrollToPosition(dayIndex)
            dateSelectorAdapter.selectedDate = dateSelectorSelectedDate
            dateSelectorAdapter.notifyDataSetChanged()
        }

        updateDateTabText()

        // The chosen Date is not truncated to midnight; its seconds go unchanged to both scheduler
        // helpers below.
        val selectedDay = (dateSelectorSelectedDate!!.time / 1000).toInt()
        val venueLocation = VenueLocation.getSelectedVenueLocation(this)
        var has24_7 = false
        if (bookingType == Workspace.BOOKING_TYPE_DESK) {
            has24_7 = venueLocation?.hasWorkspaces24_7_desk ?: false
        } else {
            has24_7 = venueLocation?.hasWorkspaces24_7_room ?: false
        }

        var startMinute = BookingScheduler.calculateAvailableStartMinute(this,
                venueLocation,
                has24_7,
                selectedDay)

        val leaveFilter = getPreviousFragment()
        val enterFilter = getCurrentFragment()

        if (!resetFilter) {
            // Unlike the other modes, a pick from the strip also copies values and reuses the
            // previous start minute while staying on the same tab.
            if ((previousSelectedFragment != viewPager.currentItem || fromCalendar) && leaveFilter != null && enterFilter != null) {
                leaveFilter.copyValues(enterFilter)

                val previousStartMinute = leaveFilter.getPreviousStartMinute(this)
                if (previousStartMinute != null) {
                    startMinute = previousStartMinute
                }
            }
        }

        val resultCalendar = AppUtil.getCalendarInstance(this, selectedDay, startMinute)
        val startTime = (resultCalendar.timeInMillis / 1000).toInt()

        reloadListing(startTime, forceRefresh)

        setPreviousSelectedFragment()
    }

    /**
     * Called with the time filters from the current page; always passes forceRefresh false.
     */
    fun filterTime(startTime: Int, durationMinutes: Int, capacity: Int, defaultStartTime: Boolean, defaultEndTime: Boolean) {
        reloadListing(startTime, durationMinutes, capacity, false, defaultStartTime, defaultEndTime)
    }

    /**
     * Forwards the amenity, price, title and favourite filters without forcing a refresh.
     */
    fun filterMore(amenities: ArrayList<Int>, lowHourlyPrice: Int, highHourlyPrice: Int, defaultPriceRange: Boolean, searchTitle: String, onlyFavorite: Boolean) {
        reloadListing(amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite, false)
    }

    /**
     * Each reloadListing overload targets only the current page, and does nothing when
     * getCurrentFragment returns null.
     */
    private fun reloadListing(forceRefresh: Boolean = true) {
        val currentFragment = getCurrentFragment()
        currentFragment?.reloadAvailableWorkspaces(forceRefresh)
    }

    private fun reloadListing(startTime: Int, forceRefresh: Boolean) {
        val currentFragment = getCurrentFragment()
        currentFragment?.setFilter(startTime, forceRefresh)
    }

    private fun reloadListing(startTime: Int, durationMinutes: Int, capacity: Int, forceRefresh: Boolean, defaultStartTime: Boolean, defaultEndTime: Boolean) {
        val currentFragment = getCurrentFragment()
        currentFragment?.setFilter(startTime, durationMinutes, capacity, forceRefresh, defaultStartTime, defaultEndTime)
    }

    private fun reloadListing(amenities: ArrayList<Int>, lowHourlyPrice: Int, highHourlyPrice: Int, defaultPriceRange: Boolean, searchTitle: String, onlyFavorite: Boolean, forceRefresh: Boolean) {
        val currentFragment = getCurrentFragment()

        currentFragment?.setFilter(amenities, lowHourlyPrice, highHourlyPrice, defaultPriceRange, searchTitle, onlyFavorite, forceRefresh)
    }

    /**
     * A page that exists but is not yet added returns null quietly; only an
     * IllegalArgumentException from the adapter shows the error and goes home.
     */
    private fun getCurrentFragment(): ResourceListingFragment? {
        try {
            val fragment = tabPagerAdapter.getFragmentAtPosition(viewPager.currentItem)
            return if (fragment.isAdded) fragment else null
        } catch (e: IllegalArgumentException) {

        }

        Toast.makeText(this, getString(R.string.errorRoomListingListCacheError), Toast.LENGTH_LONG).show()
        // Clears the back stack to home, so callers must tolerate the null returned next.
        OptixNavUtils.navigateToHomeAndClearStack(this)

        return null
    }

    /**
     * Unlike getCurrentFragment, this returns the previous page even when it is not added.
     */
    private fun getPreviousFragment(): ResourceListingFragment? {
        try {
            return tabPagerAdapter.getFragmentAtPosition(previousSelectedFragment)
        } catch (e: IllegalArgumentException) {

        }

        Toast.makeText(this, getString(R.string.errorRoomListingListCacheError), Toast.LENGTH_LONG).show()
        OptixNavUtils.navigateToHomeAndClearStack(this)

        return null
    }

    private fun setPreviousSelectedFragment() {
        previousSelectedFragment = viewPager.currentItem
    }

    override fun analyticsScreenTitle(): String {
        // Any type other than the desk type is reported as rooms.
        return if (bookingType == Workspace.BOOKING_TYPE_DESK) "List of available desks" else "List of available rooms"
    }

    override fun showBookingCanceled() {
        super.showBookingCanceled()

        // Reloads the current page with forceRefresh true after the base class handles the
        // cancellation.
        reloadListing()
    }

    override fun bookingExtended(info: BookingInfo?, extendedBookingCostInfo: ExtendedBookingCostInfo?) {
        super.bookingExtended(info, extendedBookingCostInfo)

        // Reloads the current page with forceRefresh true after the base class handles the
        // extension.
        reloadListing()
    }
}
