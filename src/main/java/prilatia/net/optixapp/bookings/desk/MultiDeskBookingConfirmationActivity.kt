/*
 * Shows the confirmation screen for booking several desks at once and acts as the View side of
 * MultiDeskBookingConfirmationContract. onCreate injects dependencies, sets up one list for the
 * chosen desks and one for the cost breakdown, then attaches the presenter, which fills the screen
 * through the show* callbacks. Tapping the cost section asks the presenter for plans. That opens
 * PlanSelectionActivity, and its result returns through onActivityResult to the presenter. The
 * confirm button starts booking creation, and the end of the loading animation sends the user to
 * home and then to their desk bookings.
 */
package prilatia.net.optixapp.bookings.desk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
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
import prilatia.net.optixapp.bookings.adapter.BookingCostCell
import prilatia.net.optixapp.bookings.adapter.BookingCostRecyclerAdapter
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.handleBookingSpecError
import prilatia.net.optixapp.utilities.handleErrors
import prilatia.net.optixapp.utilities.loadCenterCrop

class MultiDeskBookingConfirmationActivity : GenericActivity(), MultiDeskBookingConfirmationContract.View {

    companion object {
        /**
         * Puts the booking spec id into the launch intent under the key "bookingSpecId"; the
         * presenter is built from that same intent.
         */
        @JvmStatic
        fun start(context: Context, bookingSpecId: Int) {
            context.startActivity(
                    Intent(context, MultiDeskBookingConfirmationActivity::class.java)
                            .putExtra("bookingSpecId", bookingSpecId)
            )
        }

        /**
         * Request code for PlanSelectionActivity; onActivityResult compares against it to tell
         * plan results apart from other results.
         */
        private const val PLAN_SELECTION_RESULT_CODE = 1
    }

    @Inject
    lateinit var app: PrilatiaApplication

    @Inject
    lateinit var bookingRepository: BookingsRepository

    @Inject
    lateinit var plansRepo: PlansRepository

    @Inject
    lateinit var teamsRepo: TeamRepository

    @Inject
    lateinit var userRepository: UserRepository

    private val desksRecyclerView: RecyclerView by bind(R.id.desksRecyclerView)

    private val costsRecyclerView: RecyclerView by bind(R.id.desk_booking_confirmation_cost_recycler_view)

    private val confirmButton: Button by bind(R.id.confirmButton)

    /**
     * Built lazily on first use, which has to come after appComponent.inject in onCreate; touching
     * it earlier would read uninitialized lateinit repositories and throw
     * UninitializedPropertyAccessException.
     */
    private val presenter: MultiDeskBookingConfirmationContract.Presenter by lazy {
        MultiDeskBookingConfirmationPresenter(
                intent,
                app, teamsRepo, bookingRepository, plansRepo,
                userRepository
        )
    }

    /**
     * Casts on every access, so it only works after onCreate has set a DeskConfirmAdapter on
     * desksRecyclerView.
     */
    private val adapter: DeskConfirmAdapter
        get() {
            return desksRecyclerView.adapter as DeskConfirmAdapter
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        appComponent.inject(this)

        setContentView(R.layout.activity_multidesk_booking_confirmation)

        val deskAdapter = DeskConfirmAdapter(this)
        // Sends each row's "more" click to showPopupMenu along with the clicked view, which is
        // later used to find the row's position.
        deskAdapter.showMoreCallback = View.OnClickListener { view ->
            showPopupMenu(view)
        }

        desksRecyclerView.layoutManager = LinearLayoutManager(desksRecyclerView.context)
                .apply {
                    isAutoMeasureEnabled = true
                }
        desksRecyclerView.adapter = deskAdapter
        // With nested scrolling off, the list does not take part in nested scroll handling by
        // itself.
        desksRecyclerView.isNestedScrollingEnabled = false

        costsRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            isAutoMeasureEnabled = true
        }
        costsRecyclerView.isNestedScrollingEnabled = false

        val costHeader = findViewById<ViewGroup>(R.id.desk_booking_confirmation_cost_section_header)
        costHeader.findViewById<View>(R.id.sectionTopPadding).visibility = View.VISIBLE
        costHeader.findViewById<TextView>(R.id.titleTextView).text =
                getString(R.string.activityRoomBookingConfirmation_cost_plan)

        // Hide the whole cost section if booking costs are not shown
        if (BookingCostUtil.hideBookingCostAdapter(this)) {
            // When the utility says costs are hidden, the whole cost section is removed from
            // layout, not only the list.
            findViewById<View>(R.id.desk_booking_confirmation_cost_section_layout).visibility = View.GONE
        }

        confirmButton.setOnClickListener { confirmButtonPressed() }
        confirmButton.text = getString(R.string.activityDeskBookingConfirmation_confirm_button)

        val totalRow = findViewById<View>(R.id.booking_payment_total_layout)
        // Starts hidden; setupPaymentTotalRow shows it later only when costs arrive and
        // BookingCostCell allows a total row.
        totalRow.visibility = View.GONE

        // Attached last, so every view and adapter above is ready for any show* call the presenter
        // makes.
        presenter.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching lets the presenter stop calling back into this destroyed view.
        presenter.onViewDetached()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PLAN_SELECTION_RESULT_CODE) {
            // Only a successful plan pick is forwarded; a cancelled picker leaves the presenter's
            // current payment method unchanged.
            if (resultCode == Activity.RESULT_OK) {
                // Merges the returned plan and invoice type into one payment method value for the
                // presenter.
                val method = BookingPaymentMethod.of(
                        PlanSelectionActivity.getSelectedPlan(data), PlanSelectionActivity.getSelectedInvoiceType(data)
                )
                presenter.onMemberPlanSelected(method)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun showSelectedDesks(desks: List<AvailableResourceListItem>) {
        // The size is passed twice: once to choose the plural form and once as the format
        // argument, e.g. 3 desks picks the form for 3 and prints "3".
        findViewById<TextView>(R.id.desksCountLabel).text = resources.getQuantityString(
                R.plurals.activityMultiDeskSelection_selected_seats_count, desks.size, desks.size
        )
        adapter.items = desks
        // The whole list is replaced, so a full refresh is used instead of item-level
        // notifications.
        adapter.notifyDataSetChanged()

        confirmButton.text = resources.getQuantityString(
                R.plurals.activityMultiDeskBookingConfirmation_confirm_label, desks.size, desks.size
        )
    }

    override fun showBookingTimes(date: String, time: String) {
        findViewById<ViewGroup>(R.id.date_layout).apply {
            findViewById<TextView>(R.id.titleTextView).text = date
            findViewById<TextView>(R.id.subtitleTextView).text = time
        }
    }

    override fun showTitle(title: String?) {
        setupDefaultToolbar(title)
    }

    /**
     * Makes a new cost adapter on each call, so the cost list always matches the latest costs and
     * method. Clicks on it go to the presenter, which can answer with showMemberPlans.
     */
    override fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod) {
        val bookingCostAdapter = BookingCostRecyclerAdapter(
                this, costs, method.plan, method.invoiceType
        )

        costsRecyclerView.adapter = bookingCostAdapter
        bookingCostAdapter.clickListener = View.OnClickListener {
            presenter.onSelectMemberPlanClicked()
        }

        setupPaymentTotalRow(costs)
    }

    /**
     * An expired booking spec has its own handler; any other error shows a dialog whose OK button
     * does nothing beyond closing it.
     */
    override fun showError(throwable: Throwable) {
        when (throwable) {
            is BookingSpecExpiredException -> handleBookingSpecError(throwable)
            else -> handleErrors(throwable, ApiErrorDialogButton("OK", Runnable { }))
        }
    }

    override fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod) {
        // With no cost data there is nothing to choose a plan against, so the booking is validated
        // directly instead of opening the picker.
        if (costs == null) {
            presenter.validateBooking()
        } else {
            PlanSelectionActivity.start(
                    this, PLAN_SELECTION_RESULT_CODE, costs, method.plan, method.invoiceType
            )
        }
    }

    /**
     * The confirm button is disabled while loading so a second booking request can't be started
     * mid-request.
     */
    override fun showLoading(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
            confirmButton.isEnabled = false
        } else {
            hideLoadingScreen(instant)
            confirmButton.isEnabled = true
        }
    }

    override fun loadingScreenAnimationCompleted() {
        // Runs once the loading animation finishes. CLEAR_TOP removes activities above an existing
        // HomeActivity in the task, and the extra asks room listing to reset its filter on resume
        // before My Bookings opens on the desk tab.
        super.loadingScreenAnimationCompleted(true)
        startActivity(Intent(this, HomeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra(
                    RoomListingActivity.RESET_ROOM_LISTING_FILTER_ON_RESUME_INTENT_NAME, true
            )
        })
        OptixNavUtils.Bookings.showMyBookings(this, Workspace.BOOKING_TYPE_DESK)
    }

    override fun showOnBookingCreated(info: BookingInfo?) {
        // Nothing to do
    }

    /**
     * Works out the row's adapter position when the menu opens and reads the item only when a menu
     * entry is clicked.
     */
    private fun showPopupMenu(child: View) {
        val holder = desksRecyclerView.findContainingViewHolder(child)
        holder?.let {
            val position = holder.adapterPosition
            val menu = PopupMenu(this, child)
            menu.inflate(R.menu.popup_menu_desk_more)
            menu.setOnMenuItemClickListener {
                // A null workspace id turns into -1. Only positive ids open room details; zero or
                // below shows the error toast instead.
                val workspaceId = adapter.items.get(position).availability.workspaceId ?: -1
                if (workspaceId > 0) {
                    OptixNavUtils.Bookings.openRoomDetails(this, workspaceId, RoomDetailsActivity.ROOM_INFO_RESULT_CODE)
                } else {
                    Toast.makeText(this, "Error occurred while opening room detail.", Toast.LENGTH_SHORT).show()
                }
                true
            }
            menu.show()
        }
    }

    private fun confirmButtonPressed() {
        presenter.createBooking()
        // Disabled right away, before any loading callback, so a double tap can't call
        // createBooking twice; then a "book_space" analytics event with space_type "desk" is
        // recorded.
        confirmButton.isEnabled = false
        analytics().trackEvent("book_space", Collections.singletonMap("space_type", "desk"))
    }

    /**
     * A null cost falls back to a total of 0.0, and a missing venue currency symbol falls back to
     * "$". For example, a total of 12.5 with no venue is formatted with "$".
     */
    private fun setupPaymentTotalRow(bookingConfirmationInfo: BookingCost?) {
        val row = findViewById<View>(R.id.booking_payment_total_layout)
        if (!BookingCostCell.showTotalRow(this, bookingConfirmationInfo)) {
            row.visibility = View.GONE

        } else {
            row.visibility = View.VISIBLE

            val totalTextView: TextView = row.findViewById(R.id.paymentTotalTextView)
            val currencySymbol = APIVenueService.venue?.currencySymbol ?: "$"
            totalTextView.text = AppUtil.formatCurrency(currencySymbol, bookingConfirmationInfo?.total ?: 0.0f)
        }
    }

    /**
     * A read-only version of the shared desk list adapter: rows show title and thumbnail, and the
     * selection checkbox is never visible.
     */
    class DeskConfirmAdapter(context: Context) : AbsDeskListAdapter<AvailableResourceListItem>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val holder = super.onCreateViewHolder(parent, viewType)
            // Always hide checkbox since we are not selecting
            holder.checkbox.visibility = View.GONE
            return holder
        }

        override fun onBind(holder: Holder?, item: AvailableResourceListItem, payloads: List<Any>?) {
            holder?.titleTextView?.text = item.availability.title

            val imageUri = item.availability.image?.thumb
            if (!imageUri.isNullOrEmpty()
                    && "null" != imageUri
                    && (imageUri.startsWith("http://") || imageUri.startsWith("https://"))) {
                holder?.imageView?.loadCenterCrop(imageUri)
            }
        }
    }
}
