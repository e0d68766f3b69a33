/*
 * Shows one venue location's profile: name, description, an image pager with dot indicators, a
 * non-interactive map, amenities, weekly opening hours, contact icons and a host card. onCreate
 * injects the repositories, builds the view model from the launching intent, attaches this
 * activity as its view, inflates the layout and the map, and only then asks for the venue
 * location. The View callbacks fill the screen: buildInitialLayout with the venue data,
 * buildHostDetailLayout with the optional host, and showRefreshing and showError for loading
 * state. Each activity lifecycle callback is also forwarded to mapView, which the Mapbox MapView
 * needs in order to manage its own state.
 */
package prilatia.net.optixapp.venue.venueLocation

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.AmenityResponse
import prilatia.net.optixapp.dataModels.OperationHour
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.isNotNull
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository

class VenueLocationProfileActivity : GenericActivity(), VenueLocationProfileLifecycle.View {

    /**
     * Filled by the inject call in onCreate, so neither repository may be read before that call.
     */
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var userRepository: UserRepository
    /**
     * Built in onCreate from the launching intent and the two repositories, and detached again in
     * onDestroy.
     */
    private lateinit var viewModel: VenueLocationProfileLifecycle.ViewModel
    /**
     * Bound in onCreate after setContentView. Every later lifecycle override calls into it, so
     * those overrides rely on onCreate having finished.
     */
    private lateinit var mapView: MapView

    //
    // APP/ACTIVITY LIFECYCLE
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the view model is built, because the view model takes both injected
        // repositories.
        PrilatiaApplication.appComponent(this).inject(this)

        // Mapbox has to be initialised with the access token before the layout holding the MapView
        // is inflated.
        Mapbox.getInstance(this, getString(R.string.mapbox_api_key))
        val intent: Intent = this.intent
        viewModel = VenueLocationProfileViewModel(intent, venueRepository, userRepository)
        viewModel.onViewAttached(this)

        setContentView(R.layout.activity_venue_location_profile)
        setupDefaultToolbar("")

        mapView = findViewById(R.id.mapView)!!
        // Passing the saved bundle lets the map restore its own state after recreation.
        mapView.onCreate(savedInstanceState)

        // Called last, so the layout and mapView already exist when data arrives and the callbacks
        // look up views.
        viewModel.getVenueLocation()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the view model before the map is torn down.
        viewModel.onViewDetached()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            mapView.onSaveInstanceState(outState)
        }
    }



    //
    // VIEW CALLBACK
    //

    override fun buildInitialLayout(venueLocation: VenueLocation) {
        findViewById<TextView>(R.id.nameTextView)!!
                .text = venueLocation.name
        val aboutTextView = findViewById<TextView>(R.id.aboutTextView)!!
        // When the description fails isNotNull, both the text and its label are hidden. The text
        // is still assigned below, but it is not shown.
        if (!venueLocation.description.isNotNull()) {
            aboutTextView.visibility = GONE
            findViewById<View>(R.id.aboutLabel)!!.visibility = GONE
        }
        aboutTextView.text = venueLocation.description

        setImages(venueLocation.gallery)
        setLocationMap(venueLocation)
        setAmenities(venueLocation.amenities)

        // Each map value fills the one day row picked by its weekday. Days with no entry keep the
        // layout's default row content.
        for (hour in venueLocation.operationHours.values)
            setOpenHours(hour)
    }

    override fun buildHostDetailLayout(venueLocation: VenueLocation, hostDetail: UserDetail?) {
        setIconActions(venueLocation, hostDetail)
        setVenueHost(venueLocation, hostDetail)
    }

    /**
     * Each of the four buttons gets a listener and is made visible only when its data passes the
     * check. Otherwise it is set to GONE, so a repeated call also hides a button shown before.
     */
    private fun setIconActions(venueLocation: VenueLocation, hostDetail: UserDetail?) {
        val webLinkBtn = findViewById<ImageView>(R.id.webLinkBtn)!!
        val messageBtn = findViewById<ImageView>(R.id.messageBtn)!!
        val callBtn = findViewById<ImageView>(R.id.callBtn)!!
        val emailBtn = findViewById<ImageView>(R.id.emailBtn)!!

        val website = venueLocation.website
        // A null website skips the isHttpUrl check and hides the button.
        if (website != null && website.isHttpUrl()) {
            webLinkBtn.setOnClickListener { OptixNavUtils.openChromeTab(this, venueLocation.website) }
            webLinkBtn.visibility = VISIBLE
        } else {
            webLinkBtn.visibility = GONE
        }

        // A null host or null userId counts as 0, so the message button is shown only for a
        // positive user id.
        if ((hostDetail?.userId ?: 0) > 0) {
            messageBtn.setOnClickListener { OptixNavUtils.Connect.openChat(
                    this,
                    hostDetail?.userId ?: 0,
                    getString(R.string.drawer_item_contact_host),
                    hostDetail?.roundImage) }
            messageBtn.visibility = VISIBLE
        } else {
            messageBtn.visibility = GONE
        }

        if (venueLocation.phoneNumber.isNotNull()) {
            callBtn.setOnClickListener { OptixNavUtils.openPhoneIntent(this, venueLocation.phoneNumber) }
            callBtn.visibility = VISIBLE
        } else {
            callBtn.visibility = GONE
        }

        if (venueLocation.email.isNotNull()) {
            emailBtn.setOnClickListener { OptixNavUtils.openEmailIntent(this, venueLocation.email) }
            emailBtn.visibility = VISIBLE
        } else {
            emailBtn.visibility = GONE
        }
    }

    /**
     * An empty gallery hides both the pager and the dot tabs. Otherwise one page is created per
     * gallery entry.
     */
    private fun setImages(gallery: List<Gallery>) {
        val pager = findViewById<ViewPager>(R.id.locationImages)!!
        val tabDots = findViewById<TabLayout>(R.id.tabDots)!!

        if (gallery.isEmpty()) {
            pager.visibility = GONE
            tabDots.visibility = GONE
        } else {
            // The back indicator drawable is swapped only when the gallery is shown.
            supportActionBar?.setHomeAsUpIndicator(R.drawable.back)
            val adapter = ImageAdapter(this, gallery)
            pager.adapter = adapter
            // With autoRefresh set to true, the dots follow later changes to the adapter's page
            // count.
            tabDots.setupWithViewPager(pager, true)
        }
    }

    private fun setLocationMap(venueLocation: VenueLocation) {
        val mapCardView = findViewById<CardView>(R.id.mapCardView)!!
        val mapAddressTextView = findViewById<TextView>(R.id.mapAddressTextView)!!

        // Only the target is set, so zoom, tilt and bearing stay at the map's defaults.
        val position = CameraPosition.Builder()
                .target(LatLng(venueLocation.latitude, venueLocation.longitude))
                .build()

        // The camera moves only once the map is ready. Gestures are turned off, so the map never
        // pans, and taps are left to the card's click listener.
        mapView.getMapAsync { it.apply {

            uiSettings.setAllGesturesEnabled(false)
            moveCamera(CameraUpdateFactory.newCameraPosition(position))
        }}

        mapAddressTextView.text = venueLocation.fullAddress
        mapCardView.setOnClickListener {
            // The coordinates are narrowed from Double to Float for the directions call.
            OptixNavUtils.openGoogleMapDirection(this,
                    venueLocation.latitude.toFloat(), venueLocation.longitude.toFloat(), venueLocation.name)
        }
    }

    private fun setAmenities(amenitiesResponse: AmenityResponse) {
        // A null free list is treated as empty. Only the label and scroll view are hidden; the
        // list is still cleared below.
        val empty = amenitiesResponse.free?.isEmpty() ?: true
        if (empty) {
            findViewById<View>(R.id.amenityLabel)!!.visibility = GONE
            findViewById<View>(R.id.amenityScrollView)!!.visibility = GONE
        }

        val amenityList = findViewById<LinearLayout>(R.id.amenityList)!!
        // Clearing the list first keeps a repeated call from adding every amenity twice.
        amenityList.removeAllViews()
        amenitiesResponse.free?.forEach { setAmenity(amenityList, it) }
    }

    private fun setAmenity(layout: LinearLayout, amenity: Amenity) {
        // Amenities with id 0 are skipped and add no view.
        if (amenity.amenityId != 0) {
            // amenityIcon is used here as a drawable resource id.
            val amenityIcon = ContextCompat.getDrawable(this, amenity.amenityIcon)

            val greyTint = ContextCompat.getColor(this, R.color.black_secondary)
            OptixViewUtils.tintDrawable(amenityIcon, greyTint)

            val amenityTextView = TextView(this)
            amenityTextView.setTextColor(greyTint)
            // A fixed 90dp width gives every amenity the same slot in the horizontal row.
            amenityTextView.width = AppUtil.dpToPixel(90f)
            amenityTextView.setPadding(AppUtil.dpToPixel(10f), 0, AppUtil.dpToPixel(10f), 0)
            amenityTextView.text = amenity.amenityName
            amenityTextView.gravity = Gravity.CENTER
            amenityTextView.compoundDrawablePadding = AppUtil.dpToPixel(6f)
            amenityTextView.setCompoundDrawablesWithIntrinsicBounds(null, amenityIcon, null, null)
            layout.addView(amenityTextView)
        }
    }

    private fun setOpenHours(operationHour: OperationHour) {
        // Weekday 1 is Sunday and 7 is Saturday. Any other value, for example 0 or 8, falls back
        // to the Sunday row and overwrites its text.
        val openDayLayout: View =
            when (operationHour.weekday) {
                1 -> findViewById(R.id.openHoursSun)!!
                2 -> findViewById(R.id.openHoursMon)!!
                3 -> findViewById(R.id.openHoursTues)!!
                4 -> findViewById(R.id.openHoursWed)!!
                5 -> findViewById(R.id.openHoursThurs)!!
                6 -> findViewById(R.id.openHoursFri)!!
                7 -> findViewById(R.id.openHoursSat)!!
                else -> findViewById(R.id.openHoursSun)!!
            }

        val dayTextView = openDayLayout.findViewById<TextView>(R.id.titleTextView)!!
        dayTextView.text = AppUtil.dayOfWeekString(this, operationHour.weekday)
        val openHourTextView = openDayLayout.findViewById<TextView>(R.id.subtitleTextView)!!
        openHourTextView.text = operationHour.getOperationHourAsString(this)

        // Highlight current day
        if (AppUtil.getDayOfWeek(this, -1) == operationHour.weekday) {
            // The medium typeface is applied to both the day and the hours text. Rows for other
            // days are left unchanged.
            val typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            dayTextView.typeface = typeface
            openHourTextView.typeface = typeface
        }
    }

    /**
     * A null host hides the card and its label, and returns before any view is filled or wired.
     */
    private fun setVenueHost(venueLocation: VenueLocation, hostDetail: UserDetail?) {
        val contactLabel = findViewById<TextView>(R.id.helpLabel)!!
        val hostLayout = findViewById<ViewGroup>(R.id.helpContactInformation)!!

        val avatarImageView = hostLayout.findViewById<ImageView>(R.id.avatarImageView)!!
        val nameTextView = hostLayout.findTextView(R.id.titleTextView)
        val positionTextView = hostLayout.findTextView(R.id.subtitleTextView)
        val phoneIcon = hostLayout.findViewById<ImageView>(R.id.iconImageView2)!!
        val messageIcon = hostLayout.findViewById<ImageView>(R.id.iconImageView3)!!

        if (hostDetail == null) {
            hostLayout.visibility = GONE
            contactLabel.visibility= GONE
            return
        }

        // The avatar is loaded only for an http URL. Otherwise the image view keeps whatever the
        // layout gives it.
        if (hostDetail.roundImage.isHttpUrl())
            avatarImageView.loadCenterCrop(hostDetail.roundImage)
        nameTextView.text = hostDetail.fullName
        // The role text is a fixed string rather than a string resource.
        positionTextView.text ="Venue admin"
        // This only hides the icon; its background and click listener are still set below.
        if (!venueLocation.phoneNumber.isNotNull())
            phoneIcon.visibility = GONE
        phoneIcon.setBackgroundResource(R.drawable.ic_phone)
        // openPhoneIntent returns false when it cannot open the number, and that case shows the
        // long toast instead.
        phoneIcon.setOnClickListener { if (!OptixNavUtils.openPhoneIntent(this, venueLocation.phoneNumber))
            Toast.makeText(this, "Incorrect phone number. Please contact the venue manager.", Toast.LENGTH_LONG).show() }
        messageIcon.setBackgroundResource(R.drawable.ic_message)
        // Unlike the top message button, this one passes hostDetail.userId without checking that
        // it is positive.
        messageIcon.setOnClickListener { OptixNavUtils.Connect.openChat(
                this,
                hostDetail.userId,
                getString(R.string.drawer_item_contact_host),
                hostDetail.roundImage)
        }
    }

    /**
     * The animation flag is passed unchanged to whichever loading call is chosen.
     */
    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing)
            showLoadingScreen(animation)
        else
            hideLoadingScreen(animation)
    }

    override fun showError(code: Int, message: String, detail: String) {
        // The error code is not shown. Message and detail are joined with a single space.
        Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show()
    }

    /**
     * Pages one view per gallery entry. The inflated root is itself the key object returned by
     * instantiateItem, which is why isViewFromObject compares the object with the view directly.
     */
    class ImageAdapter(val context: Context, val images: List<Gallery>) : PagerAdapter() {
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return `object` == view
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The page is inflated with attachToRoot false and then added by hand, so the root can
            // be returned as the page key.
            val root: ConstraintLayout = layoutInflater.inflate(R.layout.include_gradient_room_image, container, false) as ConstraintLayout
            val roomImageView = root.findViewById<ImageView>(R.id.roomImageView)!!
            // Each page loads the large variant of its gallery image.
            roomImageView.loadCenterCrop(images[position].imageUrl.large)

            container.addView(root)
            return root
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same root that instantiateItem added to the container.
            val view = `object` as ConstraintLayout?
            container.removeView(view)
        }
    }
}
