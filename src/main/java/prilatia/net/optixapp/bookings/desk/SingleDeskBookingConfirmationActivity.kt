/*
 * Runs the confirmation screen for booking a single desk. It acts as the passive view of a view
 * model, which is built from the launching intent and the injected repositories and pushes the
 * workspace, times, costs, errors and results back through the View callbacks. Injection in
 * onCreate must happen before the lazy view model is first read, and the view model is attached
 * after the layout is ready and detached in onDestroy. Taps either go to the view model or open
 * other screens, whose results come back through onActivityResult keyed by the companion request
 * codes. When the loading animation ends, the activity returns to the home screen and opens either
 * the created booking or the desk bookings list.
 */
package prilatia.net.optixapp.bookings.desk

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import java.util.Collections

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.activities.bookings.PlanSelectionActivity
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.bookings.BookingCostUtil
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.adapter.BookingCostAdapter
import prilatia.net.optixapp.bookings.adapter.BookingCostCell
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.handleBookingSpecError
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository

class SingleDeskBookingConfirmationActivity :
    GenericActivity(), SingleDeskBookingConfirmationLifecycle.View {
  private val editButton: TextView by bind(R.id.editButton)
  private val bookingCostListView: ListView by bind(R.id.desk_booking_confirmation_cost_list_view)
  private val confirmButton: Button by bind(R.id.confirmButton)
  /**
   * Set by showOnBookingCreated and read in loadingScreenAnimationCompleted to choose which screen
   * to open; it stays null if no booking was reported.
   */
  private var createdBooking: BookingInfo? = null
  /**
   * Filled by the app component in onCreate; reading any of these before injection throws
   * UninitializedPropertyAccessException.
   */
  @Inject lateinit var app: PrilatiaApplication
  @Inject lateinit var venueRepository: VenueRepository
  @Inject lateinit var plansRepository: PlansRepository
  @Inject lateinit var bookingsRepository: BookingsRepository
  @Inject lateinit var teamsRepository: TeamRepository

  /**
   * Lazy, so the view model is built on first use, after injection has filled the repositories; it
   * receives the activity's intent to read the launch extras.
   */
  private val viewModel: SingleDeskBookingConfirmationLifecycle.ViewModel by lazy {
    SingleDeskBookingConfirmationViewModel(intent, app, plansRepository, bookingsRepository, teamsRepository, venueRepository)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must come before the view model is first read, which is the onViewAttached call at the end
    // of this method.
    PrilatiaApplication.appComponent(this).inject(this)
    this.setContentView(R.layout.activity_single_desk_booking_confirmation)
    setupDefaultToolbar("")
    this.supportActionBar?.setHomeAsUpIndicator(R.drawable.back)
    this.setupInitialLayout()
    // Attached last, so callbacks such as showWorkspace find the inflated layout and the initial
    // row setup already in place.
    viewModel.onViewAttached(this)
  }

  override fun onDestroy() {
    super.onDestroy()
    viewModel.onViewDetached()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.action_menu_booking_scheduler, menu)

    val detailMenu = menu.findItem(R.id.action_button_room_details)
    detailMenu.setIcon(R.drawable.ic_info)
    val drawable = detailMenu.icon
    if (drawable != null) {
      // mutate gives this icon its own drawable state, so the white filter does not tint other
      // uses of the same resource.
      drawable.mutate()
      drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    // Forces every inflated item into the toolbar rather than the overflow menu.
    for (i in 0 until menu.size()) {
      menu.getItem(i).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      R.id.action_button_room_details -> {
        viewModel.onWorkspaceDetailClicked()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  private fun setupInitialLayout() {
    val costHeader = this.findViewById<View>(R.id.desk_booking_confirmation_cost_section_header) as ViewGroup
    costHeader.findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE
    val costHeaderTitle = costHeader.findViewById<View>(R.id.titleTextView) as TextView
    costHeaderTitle.text = getString(R.string.activityRoomBookingConfirmation_cost_plan)

    // When the helper says so, the whole cost section is hidden; showBookingCosts still fills the
    // hidden list.
    val hideBookingCostView = BookingCostUtil.hideBookingCostAdapter(this)
    if (hideBookingCostView) {
      findViewById<View>(R.id.desk_booking_confirmation_cost_section_layout).visibility = View.GONE
    }

    setupDescriptionRow()

    confirmButton.setOnClickListener { _ -> confirmButtonPressed() }
    confirmButton.text = this.getString(R.string.activityDeskBookingConfirmation_confirm_button)
    editButton.setOnClickListener {
      // Opens the multi-desk selection for the same booking spec id; it is not started for a
      // result.
      MultiDeskSelectionActivity.start(this, viewModel.bookingSpecId)
    }
    // The total row starts hidden; setupPaymentTotalRow shows it once costs arrive and
    // BookingCostCell agrees.
    findViewById<View>(R.id.booking_payment_total_layout).visibility = View.GONE
  }

  override fun showWorkspace(workspace: ResourceAvailability) {
    val bookingWorkspaceTitle = this.findViewById<View>(R.id.booking_detail_desk_name_textview) as TextView
    bookingWorkspaceTitle.text = workspace.title

    val bookingWorkspaceImageView = this.findViewById<View>(R.id.desk_workspace_image_view) as ImageView
    workspace.image?.large?.let { largeImageUrl ->
      if (!largeImageUrl.isEmpty() && "null" != largeImageUrl && (largeImageUrl.startsWith("http://") || largeImageUrl.startsWith("https://"))) {
        bookingWorkspaceImageView.loadCenterCrop(largeImageUrl)
      }
    }
    val descriptionTextView = this.findViewById<View>(R.id.subtitleTextView) as TextView
    descriptionTextView.text = workspace.description
    // A workspace without a groupId cannot be edited; INVISIBLE keeps the button's space in the
    // layout.
    if (workspace.groupId == null) {
      editButton.visibility = View.INVISIBLE
    }
  }

  override fun showBookingTimes(date: String, time: String) {
    val dateLayout = this.findViewById<View>(R.id.date_layout) as ViewGroup
    val bookingDate = dateLayout.findViewById<View>(R.id.titleTextView) as TextView
    bookingDate.text = date

    val bookingTime = dateLayout.findViewById<View>(R.id.subtitleTextView) as TextView
    bookingTime.text = time
    // Tapping the date row opens the scheduler for a result; the chosen times return under
    // SCHEDULER_REQUEST_CODE.
    dateLayout.setOnClickListener {
      val intent = DeskBookingsSchedulerActivity.getDeskStartingIntent(this, viewModel.bookingSpecId)
      startActivityForResult(intent, SCHEDULER_REQUEST_CODE)
    }
  }

  override fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod) {
    //setup the basic cost layout
    val bookingCostAdapter = BookingCostAdapter(this, costs, method.plan, method.invoiceType)
    bookingCostListView.adapter = bookingCostAdapter
    // A tap on any cost row asks the view model to pick a plan, which calls back into
    // showMemberPlans.
    bookingCostListView.setOnItemClickListener { _, _, _, _ ->
      viewModel.onSelectMemberPlanClicked()
    }
    // The total row is re-evaluated on each cost update, so it can switch between shown and
    // hidden.
    setupPaymentTotalRow(costs)
  }

  private fun setupDescriptionRow() {
    val descriptionLayout = this.findViewById<View>(R.id.description_layout)
    val descriptionLabelTextView = descriptionLayout.findViewById<View>(R.id.titleTextView) as TextView
    descriptionLabelTextView.text = this.getString(R.string.activityDeskBookingConfirmation_booking_description)
  }

  private fun setupPaymentTotalRow(bookingConfirmationInfo: BookingCost?) {
    val row = findViewById<View>(R.id.booking_payment_total_layout)
    if (!BookingCostCell.showTotalRow(this, bookingConfirmationInfo)) {
      row.visibility = View.GONE
      return
    }

    row.visibility = View.VISIBLE
    val totalTextView = row.findViewById<TextView>(R.id.paymentTotalTextView)

    val venue = APIVenueService.venue
    // Falls back to "$" when no venue is loaded and to 0f when costs are null, so
    // formatCurrency("$", 0f) is used in that case.
    val currencySymbol = venue?.currencySymbol ?: "$"
    val total = bookingConfirmationInfo?.total ?: 0f
    totalTextView.text = AppUtil.formatCurrency(currencySymbol, total)
  }

  private fun confirmButtonPressed() {
    // The button is disabled right after the request and is only re-enabled in
    // loadingScreenAnimationCompleted; each press also logs one book_space event tagged as a desk.
    viewModel.makeDeskBooking()
    confirmButton.isEnabled = false

    val properties: MutableMap<String, String> = Collections.singletonMap("space_type", "desk")
    analytics().trackEvent("book_space", properties)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The plan and invoice type are read from the picker's result and passed on together as one
    // BookingPaymentMethod.
    if (requestCode == PLAN_SELECTION_RESULT_CODE && resultCode == Activity.RESULT_OK) {
      val selectedMembershipPlan = PlanSelectionActivity.getSelectedPlan(data)
      val invoiceType = PlanSelectionActivity.getSelectedInvoiceType(data)
      viewModel.onMemberPlanSelected(BookingPaymentMethod.of(selectedMembershipPlan, invoiceType))
    } else if (requestCode == BOOKING_CANCEL_RESULT_CODE) {
      // Recreates the screen for any result code returned under this request code.
      recreate()
    } else if (requestCode == SCHEDULER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      // Each value falls back to -1 when data is null or the extra is absent; the new time is
      // saved only when both are at least 0, so 540 and 600 are saved but a missing end time saves
      // nothing.
      val selectedStartTime = data?.getIntExtra("selectedStartTime", -1) ?: -1
      val selectedEndTime = data?.getIntExtra("selectedEndTime", -1) ?: -1
      if (selectedStartTime > -1 && selectedEndTime > -1) {
        viewModel.saveNewTime(selectedStartTime, selectedEndTime)
      }
    }
    // Called after the handling above for every request code, including those not matched here.
    super.onActivityResult(requestCode, resultCode, data)
  }

  override fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod) {
    // With no costs there is nothing to choose between, so the booking is validated directly
    // instead of opening the plan picker.
    if (costs == null) {
      viewModel.validateDeskBooking()
    } else {
      // Opens the plan picker with the current plan and invoice type preselected; the choice
      // returns under PLAN_SELECTION_RESULT_CODE.
      PlanSelectionActivity.start(this, PLAN_SELECTION_RESULT_CODE, costs, method.plan, method.invoiceType)
    }
  }

  override fun showOnBookingCreated(info: BookingInfo?) {
    this.createdBooking = info
  }

  override fun showWorkspaceDetail(workspace: Workspace) {
    OptixNavUtils.Bookings.openRoomDetails(this, workspace.wsId, RoomDetailsActivity.ROOM_INFO_RESULT_CODE)
  }

  override fun loadingScreenAnimationCompleted() {
    super.loadingScreenAnimationCompleted(true)
    val intent = Intent(this, HomeActivity::class.java)
    // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it, and
    // the extra asks the room listing to reset its filter on resume; the booking screen is then
    // opened on top of home.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.putExtra(RoomListingActivity.RESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME, true)
    confirmButton.isEnabled = true
    startActivity(intent)
    // Without a created booking, the desk bookings list is shown instead.
    if (createdBooking != null) {
      OptixNavUtils.Bookings.showBooking(this, this.createdBooking, Workspace.BOOKING_TYPE_DESK)
    } else {
      OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_DESK)
    }
  }

  override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
    if (refreshing) {
      super.showLoadingScreen(instant)
    } else {
      super.hideLoadingScreen(instant)
    }
  }

  /**
   * When the hint is requested, RESULT_OK with CANCEL_BOOKING_HINT set to true is placed on this
   * activity, or on its parent when it is embedded; the activity finishes either way.
   */
  fun close(showCancelBookingHint: Boolean) {
    if (showCancelBookingHint) {
      val returnIntent = Intent()
      returnIntent.putExtra(CANCEL_BOOKING_HINT, true)
      if (parent == null) {
        setResult(Activity.RESULT_OK, returnIntent)
      } else {
        parent.setResult(Activity.RESULT_OK, returnIntent)
      }
    }
    finish()
  }

  override fun showError(e: Throwable) {
    // Expired booking specs get their own handler; any other error shows a dialog whose OK button
    // closes the screen without the hint.
    if (e is BookingSpecExpiredException) {
      handleBookingSpecError(e)
    } else {
      val okAction = ApiErrorDialogButton(getString(R.string.apiError_OK)) { close(false) }
      handleErrors(e, okAction)
    }
  }

  companion object {

    /**
     * These request codes must stay distinct, because onActivityResult tells the returning screens
     * apart by them alone.
     */
    private const val PLAN_SELECTION_RESULT_CODE = 2003
    private const val BOOKING_CANCEL_RESULT_CODE = 2004
    private const val SCHEDULER_REQUEST_CODE = 2005
    const val PLAN_SELECTION = "plan_selection"
    const val EXTRA_BOOKING_SPEC_ID = "booking_spec_id"
    /**
     * Extra key that close sets to true in the result intent.
     */
    const val CANCEL_BOOKING_HINT = "show_cancel_booking_hint"
  }
}
