/*
 * Shows the details of one workspace. The activity injects its repositories, builds a
 * RoomDetailsViewModel from the launching intent, and attaches itself as that view model's view.
 * The view implements the callbacks through which results arrive. showWorkspaceInfo fills in the
 * header image, the detail rows, the favourite switch and the amenity icons. favoriteSuccess,
 * favoriteFailed and showError report the outcome of favourite changes and API errors. Flipping
 * the favourite switch forwards the new state to favoriteResource. A success stores the workspace
 * id as the activity result, and a failure quietly reverts the switch. The view model is detached
 * in onDestroy.
 */
package prilatia.net.optixapp.activities.bookings

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.toolbox.ImageRequest

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.Amenity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

class RoomDetailsActivity : GenericActivity(), RoomDetailsLifecycle.View {

    @Inject
    lateinit var app : PrilatiaApplication

    @Inject
    lateinit var bookingsRepository: BookingsRepository

    @Inject
    lateinit var userRepository: UserRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    /**
     * Kept so favoriteFailed can revert the switch once showWorkspaceInfo has found it; it stays
     * null until then, and the safe calls turn an earlier revert into a no-op.
     */
    private var switchCompat: SwitchCompat ?  = null

    private var favWsId = -1

    /**
     * Created in onCreate after injection, because its constructor takes the injected
     * repositories.
     */
    private lateinit var viewModel: RoomDetailsLifecycle.ViewModel

    companion object {
        const val ROOM_INFO_RESULT_CODE = 1002
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_details)

        // Must run before the view model is built below, since it fills the lateinit repositories
        // that are passed to it.
        PrilatiaApplication.appComponent(this).inject(this)

        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The up indicator is replaced by a close icon; tapping it arrives in
        // onOptionsItemSelected as android.R.id.home and finishes the activity.
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_white_close2)

        viewModel = RoomDetailsViewModel(intent, app, venueRepository, userRepository, bookingsRepository)
        // Attaching comes last so the toolbar and content view already exist when the view model
        // starts using this View.
        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model release this activity once it is destroyed.
        viewModel.onViewDetached()
    }

    override fun showWorkspaceInfo(workspace: Workspace) {
        // top
        val topView = this.findViewById<ViewGroup>(R.id.room_detail_top_view)!!
        // The header image loads asynchronously; the title is set at once, and the background
        // changes only if the request succeeds.
        this.loadImageAndSetAsBackground(topView, workspace.imgLarge)
        topView.findTextView(R.id.room_detail_room_title)!!.setText(workspace.title)

        // detail rows
        val descriptionRow = this.findViewById<ViewGroup>(R.id.room_details_description)
        val costRow = this.findViewById<ViewGroup>(R.id.room_details_cost)
        val capacityRow = this.findViewById<ViewGroup>(R.id.room_details_capacity)
        val amenitiesRow = this.findViewById<ViewGroup>(R.id.room_details_amenities)
        val locationRow = this.findViewById<ViewGroup>(R.id.room_details_location)
        val favouritesRow = this.findViewById<ViewGroup>(R.id.room_details_favourites)

        val descriptionIcon: ImageView = descriptionRow.findImageView(R.id.iconImageView)!!
        val costIcon: ImageView = costRow.findImageView(R.id.iconImageView)!!
        val capacityIcon: ImageView = capacityRow.findImageView(R.id.iconImageView)!!
        val amenitiesIcon: ImageView = amenitiesRow.findImageView(R.id.iconImageView)!!
        val locationIcon: ImageView = locationRow.findImageView(R.id.iconImageView)!!
        val favouritesIcon: ImageView = favouritesRow.findImageView(R.id.mainImageView)!!

        descriptionIcon.setBackgroundResource(R.drawable.ic_edit)
        costIcon.setBackgroundResource(R.drawable.ic_cost)
        capacityIcon.setBackgroundResource(R.drawable.ic_capacity)
        amenitiesIcon.setBackgroundResource(R.drawable.ic_amenities)
        locationIcon.setBackgroundResource(R.drawable.ic_company)
        favouritesIcon.setBackgroundResource(R.drawable.ic_favourite)

        // SRC_ATOP tints every opaque pixel of each icon with the primary color and leaves
        // transparent areas alone.
        val colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this,R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)

        descriptionIcon.colorFilter = colorFilter
        costIcon.colorFilter = colorFilter
        capacityIcon.colorFilter = colorFilter
        amenitiesIcon.colorFilter = colorFilter
        locationIcon.colorFilter = colorFilter
        favouritesIcon.colorFilter = colorFilter

        descriptionRow.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_description)
        costRow.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Cost)
        capacityRow.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Capacity)
        amenitiesRow.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Amenities)
        locationRow.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Location)
        favouritesRow.findTextView(R.id.titleTextView).setText(R.string.RoomDetailsActivity_Favourites)

        setCostSubtitle(costRow, workspace)
        descriptionRow.findTextView(R.id.subtitleTextView).setText(workspace.wsDescription)
        capacityRow.findTextView(R.id.subtitleTextView).setText(workspace.capacity.toString() + " " + this.getString(R.string.ROOM_DETAILS_CAPACITY_PEOPLE))
        // Cleared here; addAmenitiesIcons later either hides this subtitle or fills it with the
        // not-available text.
        amenitiesRow.findTextView(R.id.subtitleTextView).setText("")

        // location
        val location = VenueLocation.getVenueLocation(workspace.locationId)
        // A location id that resolves to nothing leaves the subtitle at its layout default.
        if (location != null){
            locationRow.findTextView(R.id.subtitleTextView).setText(location.name)
        }

        this.switchCompat = favouritesRow.findViewById(R.id.switchButton)
        this.switchCompat?.isChecked = workspace.isFavorite
        // The listener is attached after isChecked is set, so restoring the stored state does not
        // send a favourite request.
        this.switchCompat?.setOnCheckedChangeListener { _, isChecked ->
            this.viewModel.favoriteResource(isChecked) }

        // populating amenities list
        val amenitiesCell = amenitiesRow.findViewById<ViewGroup>(R.id.room_details_amenities)

        // Posting waits until the row has been laid out, because addAmenitiesIcons reads
        // measuredWidth; that is 0 before the first layout pass, and with 0 every icon would wrap
        // onto its own line.
        amenitiesRow.post {
            addAmenitiesIcons(amenitiesCell!!, workspace.amenities)
        }

        // An empty list hides the whole amenities block, although the posted call still runs and
        // sets the not-available text inside it.
        if (workspace.amenities.isEmpty()){
            this.findViewById<ViewGroup>(R.id.room_details_amenities_layout).visibility = View.GONE
        }

        // capacity
        if (workspace.capacity <= 1)
            this.findViewById<ViewGroup>(R.id.room_details_capacity_layout).visibility = View.GONE

        // location
        if ((APIVenueService.venueLocations?.size ?: 0) <= 1)
            this.findViewById<ViewGroup>(R.id.room_details_location).visibility = View.GONE
    }

    /**
     * Places amenity icons by hand as margin-positioned children of the cell's viewGroup, moving
     * to a new line when the next icon would pass the measured width. Example at density 1 with
     * width 200: icons sit at x 0, 44, 88, 132 and 176; after the fifth, x is 220, and 220+24 >
     * 200, so the sixth starts at x 0, y 44.
     */
    private fun addAmenitiesIcons(amenitiesCell: ViewGroup, amenities: List<Amenity>) {
        val amenitiesViewGroup   : ViewGroup = amenitiesCell.findViewById(R.id.viewGroup)
        val subtitle             : TextView  = amenitiesCell.findTextView(R.id.subtitleTextView)!!
        val amenitiesAvailability: Boolean   = amenities.size != 0

        if (!amenitiesAvailability) {
            subtitle.visibility = View.VISIBLE
            amenitiesViewGroup.visibility = View.GONE
            subtitle.text = getString(R.string.activityRoomDetails_amenities_not_available)
        }
        else {
            subtitle.visibility = View.GONE
            amenitiesViewGroup.visibility = View.VISIBLE
            val availableWidth : Int = amenitiesViewGroup.measuredWidth
            var currentXOffset : Int = 0
            var currentYOffset : Int = 0
            val iconSize       : Int = AppUtil.dpToPixel(24f)
            val horizontalGap  : Int = AppUtil.dpToPixel(20f)


            for (amenity in amenities) {
                val amenityId   = amenity.amenityId
                val iconId      = retrieveAmenityIconId(amenityId)
                // Ids without a drawable are skipped before the offset moves, so they leave no
                // gap.
                if (iconId == -1) continue
                val imgView     = ImageView(this)
                imgView.setBackgroundResource(iconId)
                val params      = RelativeLayout.LayoutParams(iconSize, iconSize)
                // The RelativeLayout params position each icon only through its left and top
                // margins, measured from the container's top-left corner.
                params.setMargins(currentXOffset, currentYOffset, 0, 0)

                amenitiesViewGroup.addView(imgView, params)

                currentXOffset += iconSize + horizontalGap

                if (currentXOffset + iconSize > availableWidth) {
                    // The vertical step reuses the horizontal gap, so rows start 44dp apart (24dp
                    // icon plus 20dp gap).
                    currentYOffset += iconSize + horizontalGap
                    currentXOffset = 0
                }
            }
        }
    }

    private fun setCostSubtitle(costRow: View, workspace: Workspace) {
        // Falls back to a dollar sign when no venue is loaded; the subtitle reads "<hourly>/hr |
        // <daily>/day".
        val venue = APIVenueService.venue
        val currencySymbol = venue?.currencySymbol ?: "$"
        costRow.findTextView(R.id.subtitleTextView).setText(
                AppUtil.formatCurrency(currencySymbol, workspace.priceHour) + "/hr | " +
                        AppUtil.formatCurrency(currencySymbol, workspace.priceDay) + "/day")
    }

    /**
     * Limits of 0 for width and height tell Volley not to scale the decoded bitmap; the empty
     * error listener leaves the current background in place on failure.
     */
    private fun loadImageAndSetAsBackground(view: ViewGroup, url: String) {
        val imageRequest = ImageRequest(
            url,
            { response ->
                val drawable = BitmapDrawable(resources, response)
                view.background = drawable
            }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, null,
            { _ ->
            })

        APIService.getInstance(this).addRequest(imageRequest)
    }

    /**
     * Maps the listed amenity ids to detail icons and returns -1 for any other id, which
     * addAmenitiesIcons treats as having no icon.
     */
    private fun retrieveAmenityIconId(id : Int) : Int {
        when(id) {
            13 -> return R.drawable.ic_details_whiteboard
            14 -> return R.drawable.ic_details_projector
            15 -> return R.drawable.ic_details_tv
            16 -> return R.drawable.ic_details_video
            17 -> return R.drawable.ic_details_printer
            else -> {
            }
        }
        return -1
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun favoriteSuccess(workspaceId: Int) {
        // The workspace id goes back to the launching activity under "fav_wsid" with RESULT_OK
        // when this activity finishes; a later success replaces the earlier result.
        val intent = Intent()
        intent.putExtra("fav_wsid", workspaceId)
        this.setResult(Activity.RESULT_OK, intent)
    }

    override fun favoriteFailed(favorite: Boolean) {
        // The listener is removed while the switch is flipped back so the revert does not call
        // favoriteResource again; it is then put back.
        this.switchCompat?.setOnCheckedChangeListener(null)
        this.switchCompat?.isChecked = !favorite
        this.switchCompat?.setOnCheckedChangeListener { _, isChecked ->
            this.viewModel.favoriteResource(isChecked) }
        Toast.makeText(this, "Cannot change favourites at this time. Please try again later.", Toast.LENGTH_SHORT).show()
    }

    override fun showError(t: Throwable, fallbackMessage: String?) {
        // Dismisses any loading screen before the error dialog is built.
        this.hideLoadingScreen(false)

        val okButton = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable { })
        // A throwable that is not a VolleyNetworkException reaches the dialog with these defaults,
        // code 999 and an empty message and detail, alongside the caller's fallbackMessage.
        var code = 999
        var errorMessage = ""
        var detail = ""

        if (t is VolleyNetworkException) {
            code = t.code
            errorMessage = t.errorMessage
            detail = t.detail
        }

        // Constructed only for its side effects, since the instance is not kept; the OK button's
        // action is empty.
        ApiErrorDialogUtil(
                this, code, errorMessage, detail, fallbackMessage, okButton, null, null
        )
    }
}
