/*
 * Shows one room booking, passed in the launching Intent under "booking", and lets its owner edit,
 * cancel or end it, or lets an invitee answer the invitation. onCreate fills the static fields
 * from that BookingInfo, decides which controls to show from the booking's times and ownership,
 * and then attaches itself to a lazily built view model. The view model calls back through the
 * View interface methods to show participants, the Skype section, refresh state, errors and
 * cancellation results. Injection must run before the view model is first read, because its
 * initializer reads the injected fields.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import kotlin.properties.Delegates

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Dialogs
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.CircleImageView
import prilatia.net.optixapp.widgets.CircleView

class RoomBookingDetailActivity : GenericActivity(),
    RoomBookingDetailLifecycle.View {
    /**
     * Built on first access from the injected fields, so it must not be touched before inject runs
     * in onCreate; the first access is onViewAttached at the end of onCreate, or a later button
     * click.
     */
    private val viewModel: RoomBookingDetailLifecycle.ViewModel by lazy {
        RoomBookingDetailViewModel(intent, app, timeSource, venueRepository, bookingsRepository)
    }

    /**
     * Filled by the app component in onCreate; reading any of these lateinit fields before that
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var app: PrilatiaApplication

    @Inject
    lateinit var timeSource: TimeSource

    @Inject
    lateinit var venueRepository: VenueRepository

    @Inject
    lateinit var bookingsRepository: BookingsRepository

    private lateinit var cancelButton: Button
    private lateinit var fab: FloatingActionButton

    private val inviteesLayoutHolder: View by bind(R.id.booking_detail_invitees_layout_holder)
    private val inviteesLayout: RelativeLayout by bind(R.id.booking_detail_invitees_layout)

    /**
     * Set once from the launching Intent in onCreate; reading it before then throws
     * IllegalStateException.
     */
    private var booking: BookingInfo by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_booking_detail)
        // Injection runs before any code that reaches viewModel, timeSource or the repositories.
        PrilatiaApplication.appComponent(this).inject(this)

        booking = intent.getParcelableExtra("booking")
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.back)
        // The location may be null, in which case the venue text view keeps its layout text.
        val location = VenueLocation.getLocationFromWorkspaceId(booking.wsId)
        val timeZone = AppUtil.getVenueTimezone(this, location)
        (findViewById<View>(R.id.booking_detail_room_name_textview) as TextView).setText(
            booking.wsName
        )

        val dateTextview = findViewById<View>(R.id.booking_detail_date_textview) as TextView
        val date = AppUtil.dateStringMMMD(this, booking.checkinTime, timeZone)
        val start = AppUtil.timeString(
            this, AppUtil.getDayMinutes(this, booking.checkinTime, timeZone)
        )
        // Checkout uses the variant named for treating hour 0 as 24, so a booking that ends at
        // midnight reads as ending at the end of its day rather than at its start.
        val end = AppUtil.timeString(
            this, AppUtil.getDayMinutesWithHour0As24(this, booking.checkoutTime, timeZone)
        )
        dateTextview.text = "$date, $start - $end"

        val titleTextview = findViewById<View>(R.id.booking_detail_title_textview) as TextView
        // A title is shown only when it is non-null, non-empty and not the literal text "null"
        // (compareTo returns 0 on equality); otherwise the no-title string is used.
        if (booking.bookingTitle != null && booking.bookingTitle.length > 0 && booking.bookingTitle.compareTo(
                "null"
            ) != 0
        ) titleTextview.setText(booking.bookingTitle) else titleTextview.setText(
            this@RoomBookingDetailActivity.getText(
                R.string.activityBookingDetailActivity_no_title
            )
        )

        val venueTextview = findViewById<TextView>(R.id.booking_detail_venue_textview)
        if (location != null) venueTextview.text = location.name

        val userId = APIAuthService.getUserId(this)
        // && binds tighter than ||, so the plan and cost block is hidden for an invitee who is not
        // the owner, or for a booking with no plan and zero cost. For example, planId -1 and
        // costTotal 0f hides it, while planId -1 and costTotal 12.5f shows it with the no-plan
        // text.
        if (booking.invited && booking.userId != userId || booking.planId < 0 && booking.costTotal == 0.toFloat()) {
            val planCostLayout =
                findViewById<View>(R.id.booking_detail_plan_cost_layout)
            planCostLayout.visibility = View.GONE
        } else {
            val planTextview = findViewById<View>(R.id.booking_detail_plan_textview) as TextView
            // Plan text precedence: the no-plan string, then planName when planId is 0 or more,
            // then usedPlan.planName when present. " (name)" is appended for every access entry
            // whose planId matches, so several matches append several suffixes.
            var planText = getString(R.string.activityBookingDetailActivity_no_plan)
            if (booking.planId >= 0) planText = booking.planName
            if (booking.usedPlan != null) {
                planText = booking.usedPlan.planName
                val accessArrayList = booking.usedPlan.accessArrayList
                if (accessArrayList != null) {
                    for (access in accessArrayList) {
                        if (access != null && access.planId == booking.planId) planText += " (" + access.name + ")"
                    }
                }
            }
            planTextview.text = planText

            val totalTextview = findViewById<View>(R.id.booking_detail_total_textview) as TextView
            // With the speciality on, the total and its title are hidden; with no venue loaded,
            // the total keeps its layout text.
            if (Specialities.with(this).hasSpeciality("speciality.payment_methods_disabled")) {
                findViewById<View>(R.id.booking_detail_total_title).visibility = View.GONE
                totalTextview.visibility = View.GONE
            } else if (APIVenueService.venue != null) {
                val venue = APIVenueService.venue
                // Falls back to "$" when the venue has no currency symbol.
                val currencySymbol = venue?.currencySymbol ?: "$"
                totalTextview.text = AppUtil.formatCurrency(currencySymbol, booking.costTotalLocal)
            }
        }

        // Seconds, the same unit as checkinTime, checkoutTime and endedTime in the checks below.
        val currentTime = timeSource.currentTimeSeconds()
        cancelButton =
            findViewById<View>(R.id.booking_detail_cancel_booking_button) as Button
        fab = findViewById<View>(R.id.booking_detail_fab) as FloatingActionButton
        // The booking can still be edited or cancelled while it is not past checkout and has not been ended already
        if (booking.checkoutTime >= currentTime && (1 > booking.endedTime || currentTime - 1 < booking.endedTime)) {
            // In the test above, endedTime below 1 means not ended. With now = 1000 and checkout
            // 1200, endedTime 0 or 1000 passes, but endedTime 900 fails because 999 < 900 is
            // false. Once check-in has passed, the button reads End instead of Cancel, and both
            // lead to the same dialog.
            if (booking.checkinTime <= currentTime) cancelButton.text =
                this@RoomBookingDetailActivity.getText(R.string.activityBookingDetailActivity_end_booking) else cancelButton.text =
                this@RoomBookingDetailActivity.getText(R.string.activityBookingDetailActivity_cancel_booking)
            cancelButton.setOnClickListener { showConfirmationDialog() }
            // Rechecks checkout at click time, since the screen can stay open past checkout. The
            // booking goes out under "bookingInfo", not the "booking" key this screen reads.
            fab.setOnClickListener { v ->
                if (booking.checkoutTime >= timeSource.currentTimeSeconds()) {
                    val context = v.context
                    val intent = Intent(context, BookingEditActivity::class.java)
                    intent.putExtra("bookingInfo", booking)
                    startActivity(intent)
                } else {
                    showBookingAlreadyEndedDialog()
                }
            }
        } else {
            // Hides the edit button, its spacer, the cancel button and its border together.
            fab.visibility = View.GONE
            findViewById<View>(R.id.booking_detail_room_name_fab_space).visibility = View.GONE
            cancelButton.visibility = View.GONE
            findViewById<View>(R.id.booking_detail_cancel_booking_button_border).visibility = View.GONE
        }
        showWorkspaceImage(booking.wsImageUrl)
        // Runs after the branch above, so an invitee who is not the owner never sees the edit or
        // cancel controls, whatever the times are.
        if (booking.invited && booking.userId != userId) {
            fab.visibility = View.GONE
            cancelButton.visibility = View.GONE
            val responseLayout =
                findViewById<View>(R.id.booking_response_layout) as ViewGroup
            responseLayout.visibility = View.VISIBLE
            val goingButton: TextView = responseLayout.findViewById(R.id.goingButton)
            val maybeButton: TextView = responseLayout.findViewById(R.id.maybeButton)
            val notGoingButton: TextView = responseLayout.findViewById(R.id.notGoingButton)
            // Highlights the stored status first. Each click then updates the highlight locally
            // before sending the answer through the view model, so the highlight does not wait for
            // a reply.
            setUpInvitationStatus(booking.invitationStatus)
            goingButton.setOnClickListener {
                setUpInvitationStatus(Participant.INVITATION_STATUS_GOING)
                viewModel.acceptBookingInvitation()
            }
            maybeButton.setOnClickListener {
                setUpInvitationStatus(Participant.INVITATION_STATUS_MAYBE)
                viewModel.maybeBookingInvitation()
            }
            notGoingButton.setOnClickListener {
                setUpInvitationStatus(Participant.INVITATION_STATUS_NOT_GOING)
                viewModel.declineBookingInvitation()
            }
        }
        // Attached last, once every view is set up, so callbacks find them ready; it is paired
        // with onViewDetached in onDestroy.
        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        viewModel.onViewDetached()
    }

    override fun showParticipants(bookingInfo: BookingInfo) {
        inviteesLayoutHolder.visibility = View.VISIBLE

        // Posting defers rendering until after layout, so renderInvitees reads a measured width
        // rather than 0.
        inviteesLayout.post {
            renderInvitees(bookingInfo)
        }
    }

    /**
     * Places avatars by hand in rows through top-left margins; removeAllViews lets repeat calls
     * redraw from scratch. Each step is 36dp plus 8dp spacing, so in a 200dp-wide layout the lefts
     * are 0, 44, 88 and 132. After the fourth, left is 176 and 176 + 36 > 200, so it wraps. The
     * wrap is checked after placement, so the first avatar in a row always sits at 0.
     */
    private fun renderInvitees(bookingInfo: BookingInfo) {
        inviteesLayout.removeAllViews()
        val LEFT_BOUND = 0
        val TOP_BOUND = 0
        val IV_SIZE = AppUtil.dpToPixel(36f)
        val CV_SIZE = AppUtil.dpToPixel(8f)
        val IV_SPACING = AppUtil.dpToPixel(8f)
        val CV_OFFSET = AppUtil.dpToPixel(1f)
        val boundWidth = inviteesLayout.measuredWidth
        var left = LEFT_BOUND
        var top = TOP_BOUND

        // Status dot paints: not attending, attending, maybe or pending
        val notAttendingPaint = Paint()
        notAttendingPaint.color = ContextCompat.getColor(this@RoomBookingDetailActivity, R.color.scheduler_text_occupied)
        val attendingPaint = Paint()
        attendingPaint.color = ContextCompat.getColor(this@RoomBookingDetailActivity, R.color.scheduler_text_selected)
        val undecidedPaint = Paint()
        undecidedPaint.color = ContextCompat.getColor(this@RoomBookingDetailActivity, R.color.ash_grey)

        for (participant in bookingInfo.participants) {
            val iv = CircleImageView(this@RoomBookingDetailActivity)
            val ivLayoutParams = RelativeLayout.LayoutParams(IV_SIZE, IV_SIZE)
            ivLayoutParams.setMargins(left, top, 0, 0)
            iv.layoutParams = ivLayoutParams
            iv.setLeft(left)
            iv.setTop(top)

            inviteesLayout.addView(iv)

            // Participants with the default photo get a 40dp bitmap drawn from their initial;
            // everyone else has the thumbnail loaded from its path.
            if (User.isUsingDefaultPhoto(participant.imageThumbPath)) {
                val initial = User.getInitial(participant.firstname, participant.lastname,
                    participant.email)
                val avatarBitmap = InitialAvatarImage.getBitmapFromInitial(
                    this@RoomBookingDetailActivity,
                    initial, AppUtil.dpToPixel(40f), 14,
                    R.color.white_primary, R.color.black_secondary
                )
                iv.setImageBitmap(avatarBitmap)
            } else {
                AppUtil.loadImage(this, iv, participant.imageThumbPath, 0, null)
            }

            // MAYBE and every other status, such as pending, share the grey paint.
            val cv = if (participant.invitationStatus == Participant.InvitationStatus.ATTENDING) {
                CircleView(this@RoomBookingDetailActivity, attendingPaint)
            } else if (participant.invitationStatus == Participant.InvitationStatus.NOT_ATTENDING) {
                CircleView(this@RoomBookingDetailActivity, notAttendingPaint)
            } else if (participant.invitationStatus == Participant.InvitationStatus.MAYBE) {
                CircleView(this@RoomBookingDetailActivity, undecidedPaint)
            } else {
                CircleView(this@RoomBookingDetailActivity, undecidedPaint)
            }
            val cvLayoutParams = RelativeLayout.LayoutParams(CV_SIZE, CV_SIZE)
            // Puts the 8dp status dot in the avatar's bottom-right corner, inset by 1dp: left + 36
            // - 8 - 1 = left + 27dp, and likewise for top.
            cvLayoutParams.setMargins(left + IV_SIZE - CV_SIZE - CV_OFFSET, top + IV_SIZE - CV_SIZE - CV_OFFSET, 0, 0)

            cv.layoutParams = cvLayoutParams
            inviteesLayout.addView(cv)

            left += IV_SIZE + IV_SPACING

            if (left + IV_SIZE > boundWidth) {
                top += IV_SIZE + IV_SPACING
                left = LEFT_BOUND
            }
        }
    }

    override fun showSkypeMeetingLayout(bookingInfo: BookingInfo) {
        val venue = APIVenueService.venue
        // The Skype section appears only when the venue enables it and the booking has a URL. Each
        // toll number row is hidden on its own when empty, while the pass code row always shows.
        if (venue != null && venue.skypeBusiness && !AppUtil.isNull(bookingInfo.skypeUrl)) {
            val skypeLayout =  findViewById<LinearLayout>(R.id.booking_detail_skype_layout_holder)

            skypeLayout.visibility = View.VISIBLE
            skypeLayout.findTextView(R.id.booking_detail_skype_meeting_link).text = bookingInfo.skypeUrl
            skypeLayout.findTextView(R.id.booking_detail_skype_toll_number).text = bookingInfo.skypeTollNumber
            skypeLayout.findTextView(R.id.booking_detail_skype_toll_free_number).text = bookingInfo.skypeTollFreeNumber
            skypeLayout.findTextView(R.id.booking_detail_skype_pass_code).text = bookingInfo.skypePassCode

            if (AppUtil.isNull(bookingInfo.skypeTollNumber)) {
                skypeLayout.findViewById<View>(R.id.booking_detail_skype_toll_number_layout).visibility = View.GONE
            }
            if (AppUtil.isNull(bookingInfo.skypeTollFreeNumber)) {
                skypeLayout.findViewById<View>(R.id.booking_detail_skype_toll_free_number_layout).visibility = View.GONE
            }
        }
    }

    /**
     * The OK handler does nothing; the dialog only informs and leaves the screen open.
     */
    private fun showBookingAlreadyEndedDialog() {
        val db = Dialogs.DialogCreator(this)
        db.alert(null, getString(R.string.errorEditBookingAlreadyEnded))
        db.withOk { _, _ -> }
        db.show()
    }

    private fun showConfirmationDialog() {
        // Whole seconds now, used to choose between the already-ended notice, Cancel wording
        // (booking not yet started) and End wording (booking in progress).
        val now = (System.currentTimeMillis() / 1000L).toInt()
        if (booking.checkoutTime < now) {
            showBookingAlreadyEndedDialog()
        } else {
            val db = Dialogs.DialogCreator(this)
            if (booking.checkinTime > now) {
                db.alert(null, "Cancel booking?")
                db.withNegative("Don't cancel") { _, _ -> }
                db.withPositive("Cancel booking") { _, _ -> confirmedCancelBooking() }
            } else {
                db.alert(null, "End booking?")
                db.withNegative("Don't end") { _, _ -> }
                db.withPositive("End booking") { _, _ -> confirmedCancelBooking() }
            }
            db.show()
        }

    }

    private fun confirmedCancelBooking() {
        // Rechecks with a strict comparison, since time may pass while the dialog is open. The
        // loading screen shows until the view model answers through onBookingCancelled or
        // showError.
        if (booking.checkoutTime > timeSource.currentTimeSeconds()) {
            showLoadingScreen(true)
            viewModel.cancelBooking()
        } else {
            showBookingAlreadyEndedDialog()
        }
    }

    /**
     * Shows the returned message in a long toast, then hides the loading screen with animation.
     */
    override fun onBookingCancelled(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        hideLoadingScreen(true)
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    /**
     * Hides the loading screen without animation. Errors other than VolleyNetworkException reach
     * the dialog with code 999 and empty message and detail, together with the caller's fallback
     * message.
     */
    override fun showError(t: Throwable, fallbackMessage: String?) {
        hideLoadingScreen(false)

        val ok = ApiErrorDialogButton(getString(R.string.apiError_OK)) { }
        var code = 999
        var errorMessage = ""
        var detail = ""
        if (t is VolleyNetworkException) {
            code = t.code
            errorMessage = t.errorMessage
            detail = t.detail
        }
        ApiErrorDialogUtil(this, code, errorMessage, detail, fallbackMessage, ok, null, null)
    }

    /**
     * Runs the base handling with true, then finishes the activity every time, whatever started
     * the animation.
     */
    override fun loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true)
        finish()
    }

    override fun showWorkspaceImage(imageUrl: String) {
        // Loads only a non-empty http or https URL that is not the text "null"; otherwise the
        // image view keeps its layout content.
        if (imageUrl.isNotEmpty() && "null" != imageUrl && (imageUrl.startsWith("http://") || imageUrl.startsWith(
                "https://"
            ))
        ) {
            val workspaceImgV = findViewById<View>(R.id.workspace_image_view) as ImageView
            workspaceImgV.loadCenterCrop(imageUrl)
        }
    }

    /**
     * The chosen button gets white text on the filled rounded background, and the other two get
     * primary text with no background. Pending clears all three, and any other value leaves the
     * buttons unchanged.
     */
    private fun setUpInvitationStatus(invitationStatus: Int) {
        val responseLayout =
            findViewById<View>(R.id.booking_response_layout) as ViewGroup
        val goingButton: TextView = responseLayout.findViewById(R.id.goingButton)
        val maybeButton: TextView = responseLayout.findViewById(R.id.maybeButton)
        val notGoingButton: TextView = responseLayout.findViewById(R.id.notGoingButton)
        if (invitationStatus == Participant.INVITATION_STATUS_PENDING) {
            goingButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            goingButton.setBackgroundResource(0)

            maybeButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            maybeButton.setBackgroundResource(0)

            notGoingButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            notGoingButton.setBackgroundResource(0)
        } else if (invitationStatus == Participant.INVITATION_STATUS_GOING) {
            goingButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            goingButton.setBackgroundResource(R.drawable.rounded_corner_layout_primary_filled)

            maybeButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            maybeButton.setBackgroundResource(0)

            notGoingButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            notGoingButton.setBackgroundResource(0)
        } else if (invitationStatus == Participant.INVITATION_STATUS_MAYBE) {
            goingButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            goingButton.setBackgroundResource(0)

            maybeButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            maybeButton.setBackgroundResource(R.drawable.rounded_corner_layout_primary_filled)

            notGoingButton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            notGoingButton.setBackgroundResource(0)
        } else if (invitationStatus == Participant.INVITATION_STATUS_NOT_GOING) {
            goingButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            goingButton.setBackgroundResource(0)

            maybeButton.setTextColor(ContextCompat.getColor(this,
                R.color.colorPrimary
            ))
            maybeButton.setBackgroundResource(0)

            notGoingButton.setTextColor(ContextCompat.getColor(this, R.color.white))
            notGoingButton.setBackgroundResource(R.drawable.rounded_corner_layout_primary_filled)
        }
    }
}
