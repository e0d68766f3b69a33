/*
 * Shows a filter panel with amenity chips, an hourly price range slider, a title search box and a
 * favorites-only switch, then hands the chosen values to the host activity. When the activity is
 * created, a view model is made and the title and favorite sections are filled from the booking
 * spec. The view model is then asked for filter settings, and these arrive in showFilterSettings,
 * which builds the amenity and price sections. Every user change updates the selection fields and
 * calls reloadPage, which shows or hides the per-section clear buttons and asks the view model to
 * reload availability. The result count comes back through filterResult onto the Done button, and
 * Done passes the selection to RoomListingActivity.filterMore.
 */
package prilatia.net.optixapp.bookings.filter

import android.content.Context
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.SwitchCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.FilterSettings
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.widgets.ChipView
import prilatia.net.optixapp.widgets.RangeSeekBar

class BookingMoreFilterFragment : BookingFilterFragment() {
    @Inject
    lateinit var app: PrilatiaApplication

    @Inject
    lateinit var bookingsRepository: BookingsRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var viewModel: BookingFilterLifecycle.ViewModel

    /**
     * Amenities from the last settings load, kept so clearAmenities can rebuild the chips without
     * reloading settings.
     */
    private var amenities = listOf<Amenity>()
    /**
     * Ids of the ticked amenity chips; chip taps change it, and it is passed both to the
     * availability reload and to filterMore.
     */
    private var selectedAmenities = ArrayList<Int>()
    /**
     * lowPrice and highPrice are the full price bounds taken from the settings; they set the
     * slider limits and mark the price filter as default when the selection equals them.
     */
    private var lowPrice = 0
    private var highPrice = 0
    /**
     * The selected price range starts at 0..100 and is replaced as soon as buildPriceLayout runs.
     */
    private var selectedLowHourlyPrice = 0
    private var selectedHighHourlyPrice = 100
    private var searchTitle = ""
    private var onlyFavorite = false


    private lateinit var contentLayout: ViewGroup
    private lateinit var doneButton: Button
    private lateinit var amenityClearButton: Button
    private lateinit var priceClearButton: Button
    private lateinit var searchTitleClearButton: Button
    private lateinit var favoriteClearButton: Button
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen here because onActivityCreated passes the injected repositories to
        // the view model.
        PrilatiaApplication.appComponent(activity).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_booking_more_filter, container, false)

        val scrollView: NestedScrollView = view.findViewById<NestedScrollView>(R.id.scrollLayout)
        // The scroll area is fixed at 65% of the screen height, for example 1300 px on a 2000 px
        // screen; the params are assigned back so the new height takes effect, and nothing changes
        // if the params are null.
        val scrollViewParam: ViewGroup.LayoutParams? = scrollView.layoutParams
        scrollViewParam?.run {
            height = (AppUtil.getScreenHeight(context) * 0.65).toInt()
            scrollView.layoutParams=this
        }

        contentLayout = view.findViewById(R.id.contentLayout)
        doneButton = view.findViewById(R.id.doneButton)
        doneButton.setOnClickListener() {
            doneButtonPressed()
        }
        // Clear resets every selection field to its default and reloads with an immediate result,
        // so no spinner is shown.
        view.findViewById<Button>(R.id.clearButton).setOnClickListener() {
            clearAllFilters()
        }

        amenityClearButton = contentLayout.findViewById<Button>(R.id.amenityClearButton)
        priceClearButton = contentLayout.findViewById<Button>(R.id.priceClearButton)
        searchTitleClearButton = contentLayout.findViewById<Button>(R.id.searchTitleClearButton)
        favoriteClearButton = contentLayout.findViewById<Button>(R.id.favoriteClearButton)

        progressBar = view.findViewById(R.id.completion_progress_bar)

        view.findViewById<Button>(R.id.closeButton).setOnClickListener{ dismiss() }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The arguments carry the booking spec id stored by newInstance; onViewAttached runs
        // before any other view model call so that callbacks such as showFilterSettings reach this
        // fragment.
        viewModel = BookingFilterViewModel( arguments, app, venueRepository, userRepository, bookingsRepository )
        viewModel.onViewAttached(this)

        // Title search and favorites depend only on the booking spec, so they are built now;
        // amenities and price wait for getFilterSettings to call back into showFilterSettings.
        buildTitleSearchLayout()
        buildFavoriteLayout()
        viewModel.getFilterSettings()

    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the view model from calling back into a destroyed fragment.
        viewModel.onViewDetached()
    }

    override fun showFilterSettings(filters: FilterSettings) {
        // These locals shadow the fields; the fields are set later in buildPriceLayout.
        var lowPrice = 0
        var highPrice = 0
        // Finds the minimum and maximum hourly price after truncating each one to Int, so [25.0,
        // 10.5, 40.0] gives 10 and 40; an empty list leaves both at 0.
        for ((i, priceHour) in filters.priceHour.withIndex()) {
            if ( i == 0 ){
                lowPrice = priceHour.toInt()
                highPrice = priceHour.toInt()
            }

            if ( lowPrice > priceHour.toInt() ) {
                lowPrice = priceHour.toInt()
            }
            if ( highPrice < priceHour.toInt() ) {
                highPrice = priceHour.toInt()
            }

        }

        // Passing false keeps the selections already stored in the booking spec.
        buildAmenityLayout(filters.amenities,false)
        buildPriceLayout(lowPrice,highPrice,false)

        reloadPage()
    }

    /**
     * Rebuilds every chip on each call and refills selectedAmenities from scratch. When clear is
     * true, no stored selection is restored. Spec ids that match no listed amenity are ignored.
     */
    private fun buildAmenityLayout(amenities: List<Amenity>, clear:Boolean) {
        this.amenities = amenities
        selectedAmenities.clear()

        val amenityLayout = contentLayout.findViewById<ViewGroup>(R.id.amenityLayout)
        // With no amenities the section is hidden and its clear button gets no listener.
        if ( amenities.isEmpty()  ) {
            amenityLayout.visibility = View.GONE
        } else {
            amenityLayout.visibility = View.VISIBLE
            val bookingSpec = viewModel.getBookingSpec()
            val amenityTitleLayout = contentLayout.findViewById<ViewGroup>(R.id.amenityTitleLayout)

            amenityTitleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_amenities)

            val flexboxLayout = contentLayout.findViewById<FlexboxLayout>(R.id.flexboxLayout)

            flexboxLayout.removeAllViews()
            for (amenity in amenities) {
                val chipView = ChipView(context!!, amenity.amenityName, ChipView.CHIP_TYPE_BOOKING_AMENITIES_FILTER)
                if ( !clear ) {
                    // Each spec id equal to this chip's amenity id is added and marks the chip as
                    // selected.
                    bookingSpec.amenities?.let {
                        for ( amenityId in it) {
                            if ( amenity.amenityId == amenityId ) {
                                selectedAmenities.add(amenityId)
                                chipView.isChipSelected = true
                            }
                        }
                    }
                }

                chipView.setOnChipListener(object : ChipView.ChipActionListener {
                    override fun onChipClicked(title: String, type: Int) {
                        // A tap toggles both the chip's look and its id in selectedAmenities, then
                        // reloads the count.
                        if (chipView.isChipSelected) {
                            selectedAmenities.remove(amenity.amenityId)
                            chipView.isChipSelected = false

                        } else {
                            selectedAmenities.add(amenity.amenityId)
                            chipView.isChipSelected = true
                        }
                        reloadPage()
                    }

                    override fun onChipDeleteClicked(title: String) {
                    }
                    override fun onChipAddClicked(title: String) {
                    }
                })
                flexboxLayout.addView(chipView)
            }

            amenityClearButton.setOnClickListener {
                clearAmenities()
            }
        }
    }

    /**
     * Stores the bounds, then takes the selection from the booking spec unless clear is true. A
     * null spec value falls back to the matching bound, so bounds 10..40 with a spec high of 30
     * and no low give a selection of 10..30.
     */
    private fun buildPriceLayout(lowPrice: Int, highPrice: Int, clear:Boolean) {
        this.lowPrice = lowPrice
        this.highPrice = highPrice
        selectedLowHourlyPrice = lowPrice
        selectedHighHourlyPrice = highPrice

        if ( !clear ) {
            selectedLowHourlyPrice = viewModel.getBookingSpec().lowHourlyPrice ?: lowPrice
            selectedHighHourlyPrice = viewModel.getBookingSpec().highHourlyPrice ?: highPrice
        }


        val priceTitleLayout = contentLayout.findViewById<ViewGroup>(R.id.priceLayout)
        priceTitleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_price)
        val priceRangeTextView = contentLayout.findTextView(R.id.priceRangeTextView)
        // The currency symbol comes from APIVenueService.venue, falling back to "$" when there is
        // no venue or no symbol.
        priceRangeTextView.text = getString(R.string.filter_more_price_range,
            APIVenueService.venue?.currencySymbol ?: "$",
            selectedLowHourlyPrice,
            APIVenueService.venue?.currencySymbol ?: "$",
            selectedHighHourlyPrice
        )

        val seekBarLayout = contentLayout.findViewById<ViewGroup>(R.id.seekbarLayout)
        // The slider is recreated on each build so new bounds take effect; the old one is removed
        // first.
        seekBarLayout.removeAllViews()
        val seekBar = RangeSeekBar<Long>( lowPrice.toLong(), highPrice.toLong(), context)
        // Notifying while dragging updates the text and reloads the count at every drag step, not
        // only on release.
        seekBar.setNotifyWhileDragging(true)
        seekBar.setSelectedMinValue( selectedLowHourlyPrice.toLong())
        seekBar.setSelectedMaxValue( selectedHighHourlyPrice.toLong())

        seekBarLayout.addView(seekBar)

        seekBar.setOnRangeSeekBarChangeListener { bar, minValue, maxValue ->
            selectedLowHourlyPrice = minValue.toInt()
            selectedHighHourlyPrice = maxValue.toInt()
            priceRangeTextView.text = getString(R.string.filter_more_price_range,
                APIVenueService.venue?.currencySymbol ?: "$",
                minValue,
                APIVenueService.venue?.currencySymbol ?: "$",
                maxValue
                )
            reloadPage()
        }

        priceClearButton.setOnClickListener {
            clearPrice()
        }
    }

    // Title Search Layout

    private fun buildTitleSearchLayout(clear:Boolean = false) {
        // The search text resets to empty, or to the spec's search title when clear is false.
        searchTitle = ""
        if ( !clear ) {
            searchTitle = viewModel.getBookingSpec().searchTitle ?: ""
        }
        val titleSearchTitleLayout = contentLayout.findViewById<ViewGroup>(R.id.searchTitleLayout)
        titleSearchTitleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_title_search)
        val focusThief = contentLayout.findViewById<View>(R.id.focusThief)

        val titleSearchEditText = contentLayout.findViewById<EditText>(R.id.searchTitleEdit)
        // On the first build this setText runs before the watcher below is attached, so loading
        // the stored title does not trigger a reload.
        titleSearchEditText.setText( searchTitle)
        titleSearchEditText.clearFocus()

        titleSearchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchTitle = s?.toString() ?: ""
                reloadPage()
            }
        })

        // The keyboard's Done action hides the keyboard and moves focus to the focusThief view so
        // the field drops its cursor; returning true consumes the action.
        titleSearchEditText.setOnEditorActionListener { textView: TextView, actionId: Int, keyEvent: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(titleSearchEditText.windowToken, 0)
                titleSearchEditText.clearFocus()
                focusThief.requestFocus()
                true
            } else {
                false
            }
        }
        // Any focus change, gained or lost, hides the soft keyboard.
        titleSearchEditText.onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, p1: Boolean) {
                // hide keyboard only
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(titleSearchEditText.windowToken, 0)
            }
        }

        searchTitleClearButton.setOnClickListener {
            clearTitleSearch()
        }
    }

    // Favorite Layout
    private fun buildFavoriteLayout(clear:Boolean = false) {
        // Favorites-only resets to false, or to the spec's stored flag when clear is false.
        onlyFavorite = false
        if ( !clear ) {
            onlyFavorite = viewModel.getBookingSpec().onlyFavorite ?: false
        }

        val favoriteTitleLayout = contentLayout.findViewById<ViewGroup>(R.id.favoriteTitleLayout)
        favoriteTitleLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_favorite_title)

        val favoriteSwitchLayout = contentLayout.findViewById<ViewGroup>(R.id.favoriteSwitchLayout)
        favoriteSwitchLayout.findTextView(R.id.titleTextView).setText(R.string.filter_more_favorite_switch_title)
        val favoriteSwitch = favoriteSwitchLayout.findViewById<SwitchCompat>(R.id.switchButton)
        favoriteSwitch.isChecked = onlyFavorite

        // Toggling the switch updates onlyFavorite and reloads the result count.
        favoriteSwitch.setOnCheckedChangeListener{
            compoundButton: CompoundButton, isChecked: Boolean ->
            onlyFavorite = isChecked
            reloadPage()
        }

        favoriteClearButton.setOnClickListener {
            clearOnlyFavorite()
        }
    }



    /**
     * Unless the result is wanted at once, the spinner is shown and the Done text is blanked until
     * filterResult restores the count.
     */
    override fun reloadPage(showResultImmediately:Boolean) {
        showClearButtons()
        reloadListing(showResultImmediately)
        if ( !showResultImmediately ) {
            showLoading(true,0)
        }
    }

    private fun reloadListing(showResultImmediately:Boolean) {
        // Sends all five current selections so the view model can recount matching rooms.
        viewModel?.loadWorkspacesAvailability(selectedAmenities,selectedLowHourlyPrice,selectedHighHourlyPrice,searchTitle, onlyFavorite,showResultImmediately)
    }

    override fun filterResult(result: List<ResourceAvailability>) {
        showLoading(false,result.size)
    }
    /**
     * Shows the spinner with a blank button while loading; otherwise the count picks the text, so
     * 0 shows the no-room string, 1 the singular form and 3 the plural form with 3.
     */
    private fun showLoading(show:Boolean, count: Int) {
        if ( show){
            progressBar.visibility = View.VISIBLE
                // hide text
            doneButton.text = ""
        } else {
            progressBar.visibility = View.GONE
            when (count) {
                0 ->  doneButton.text = getString(R.string.filter_time_show_no_room)
                1 -> doneButton.text = getString(R.string.filter_time_show_room, count)
                else -> doneButton.text = getString(R.string.filter_time_show_rooms, count)
            }
        }

    }

    private fun clearAllFilters() {
        selectedAmenities.clear()
        selectedLowHourlyPrice = lowPrice
        selectedHighHourlyPrice = highPrice
        searchTitle = ""
        onlyFavorite = false
        reloadPage(true)
    }
    private fun clearAmenities() {
        // Rebuilding with clear true empties the selection and unticks every chip.
        buildAmenityLayout(amenities, true )
        reloadPage()
    }

    private fun clearPrice() {
        // Clearing rebuilds the slider at the full bounds, which also resets the selected range to
        // them.
        buildPriceLayout( lowPrice, highPrice, true )
        reloadPage()
    }

    private fun clearTitleSearch() {
        buildTitleSearchLayout( true )
        reloadPage()
    }

    private fun clearOnlyFavorite() {
        buildFavoriteLayout( true)
        reloadPage()
    }

    /**
     * Each clear button is visible only while its section differs from its default; the price
     * section counts as default only when both ends equal the full bounds.
     */
    private fun showClearButtons() {
        if ( selectedAmenities.size == 0 ) {
            amenityClearButton.visibility = View.GONE
        } else {
            amenityClearButton.visibility = View.VISIBLE
        }

        if ( selectedLowHourlyPrice == lowPrice && selectedHighHourlyPrice == highPrice ) {
            priceClearButton.visibility = View.GONE
        } else {
            priceClearButton.visibility = View.VISIBLE
        }

        if ( searchTitle.isEmpty() ) {
            searchTitleClearButton.visibility = View.GONE
        } else {
            searchTitleClearButton.visibility = View.VISIBLE
        }

        if ( onlyFavorite ) {
            favoriteClearButton.visibility = View.VISIBLE
        } else {
            favoriteClearButton.visibility = View.GONE
        }

    }

    override fun doneButtonPressed(ignoreLoading:Boolean) {
        // Presses are ignored while a reload is pending, that is while the text is blank, unless
        // ignoreLoading is set.
        if ( doneButton.text == ""  && !ignoreLoading) {
            return
        }
        // Nothing happens unless the view model returns filter info; otherwise the panel is
        // dismissed before the host is told.
        viewModel?.getFilterInfo()?.let {
            dismiss()

            var defaultPriceRange = false
            // The price range counts as default only when the selection covers the full bounds,
            // for example 10..40 with bounds 10..40.
            if ( selectedLowHourlyPrice == lowPrice && selectedHighHourlyPrice == highPrice ) {
                defaultPriceRange = true
            }

            (activity as RoomListingActivity).filterMore( selectedAmenities,
                selectedLowHourlyPrice, selectedHighHourlyPrice, defaultPriceRange,
                searchTitle, onlyFavorite
                )

        }
    }

    companion object {
        @JvmStatic
        fun newInstance(bookingSpecId: Int): BookingMoreFilterFragment {
            // Stores the booking spec id in the arguments, where the view model reads it in
            // onActivityCreated.
            val fragment = BookingMoreFilterFragment()
            val args = Bundle()
            args.putInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, bookingSpecId)
            fragment.arguments = args
            return fragment
        }
    }
}
