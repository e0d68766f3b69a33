/*
 * Lets the user pick a member plan, or an invoice type with no plan, for a booking, and returns
 * the choice to the caller as an activity result. Callers launch it with start and read the result
 * with getSelectedPlan and getSelectedInvoiceType, which share the extra keys in the companion.
 * onCreate reads any preselection from the launch intent, builds the adapter with it and attaches
 * the view model, passing this activity as its View. A tap on a selectable cell writes the result
 * and finishes the screen at once.
 */
package prilatia.net.optixapp.activities.bookings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ListView
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.PlansAdapter
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil

class PlanSelectionActivity : GenericActivity(), BookingPlanSelectionLifecycle.View {
    @Inject
    lateinit var teamRepository: TeamRepository

    @Inject
    lateinit var bookingsRepository: BookingsRepository

    /**
     * Lazy so the lateinit repositories are read only after injection; reading them before
     * appComponent.inject would throw UninitializedPropertyAccessException.
     */
    private val viewModel: BookingPlanSelectionLifecycle.ViewModel by lazy {
        BookingPlanSelectionViewModel(intent, teamRepository, bookingsRepository)
    }

    private lateinit var plansAdapter: PlansAdapter
    private var selectedPlan: MemberPlan? = null
    private var selectedInvoice: Invoice.Type? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plan_selection)
        // Injection must run before viewModel is first touched, which happens at onViewAttached
        // below.
        appComponent.inject(this)

        // Both preselections may be absent and stay null. The invoice type travels as its string
        // value and is turned back into a type with ofStringValue.
        selectedPlan = intent?.getParcelableExtra(EXTRA_SELECTED_PLAN)
        selectedInvoice = intent?.getStringExtra(EXTRA_SELECTED_INVOICE)?.let {
            Invoice.Type.ofStringValue(it)
        }
        plansAdapter = PlansAdapter(this, selectedPlan, selectedInvoice)

        setupDefaultToolbar(R.string.activityPlanSelection_title)
        val plansListView = findViewById<ListView>(R.id.selectionListView)
        plansListView.setAdapter(plansAdapter)
        plansListView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            onItemCellClicked(position)
        }

        viewModel.onViewAttached(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onViewDetached()
    }

    override fun showMemberPlans(
        plans: List<MemberPlan>,
        showMemberInvoice: Boolean,
        showTeamInvoice: Boolean
    ) {
        // if payment methods are disabled, hide the invoice options
        if (Specialities.with(this).hasSpeciality("speciality.payment_methods_disabled")) {
            // With this speciality both invoice flags are forced false, whatever the caller
            // passed, and the default-invoice step in the else branch is skipped.
            plansAdapter.updatePlanList(
                ArrayList(plans),
                selectedPlan, selectedInvoice,
                false, false
            )
        } else {
            // if none selected, default to the team invoice or else the member invoice
            if (selectedPlan == null && selectedInvoice == null) {
                // The default is stored in the field, so later calls and taps see it. Example:
                // nothing preselected and showTeamInvoice true gives INVOICE_TYPE_ORGANIZATION.
                // showTeamInvoice false gives INVOICE_TYPE_MEMBER, even when showMemberInvoice is
                // also false.
                selectedInvoice = if (showTeamInvoice) {
                    Invoice.Type.INVOICE_TYPE_ORGANIZATION
                } else {
                    Invoice.Type.INVOICE_TYPE_MEMBER
                }
            }
            plansAdapter.updatePlanList(
                ArrayList(plans),
                selectedPlan, selectedInvoice,
                showMemberInvoice, showTeamInvoice
            )
        }
    }

    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    override fun showError(error: Throwable) {
        // The loading screen is always hidden, but a dialog opens only for VolleyNetworkException;
        // any other throwable leaves the screen open with no message.
        hideLoadingScreen(false)

        val closeButton = ApiErrorDialogButton(
            getString(R.string.apiError_Cancel),
            Runnable { finish() }
        )

        // Retry shows the loading screen without animation and asks the view model to load the
        // plans again.
        val refreshButton = ApiErrorDialogButton(
            getString(R.string.apiError_Retry),
            Runnable {
                showLoadingScreen(true)
                viewModel.loadMemberPlans()
            }
        )

        if (error is VolleyNetworkException) {
            ApiErrorDialogUtil(
                this,
                error.code,
                error.errorMessage,
                error.detail,
                getString(R.string.errorPlanSelectionLoad),
                null, closeButton, refreshButton
            )
        }
    }

    private fun onItemCellClicked(position: Int) {
        val cellInfo = plansAdapter.getItem(position)
        // Taps on non-selectable cells do nothing and keep the screen open.
        if (!cellInfo.selectable) return

        // Plan cells hold a member plan; any other cell resets the plan to null
        selectedPlan = when (cellInfo.type) {
            PlansAdapter.PLAN_CELL, PlansAdapter.MEMBER_DISCOUNT_PLAN_CELL -> {
                cellInfo.content as MemberPlan
            }
            else -> null
        }

        plansAdapter.setSelectedPlan(selectedPlan)

        val data = Intent()
        // The plan extra is always written, so getSelectedPlan returns null after a no-plan cell
        // is tapped.
        data.putExtra(EXTRA_PLAN_SELECTION, selectedPlan)

        // Only the two no-plan cells add an invoice type. For a plan cell the extra is left out,
        // so getSelectedInvoiceType returns null.
        when (cellInfo.type) {
            PlansAdapter.NO_PLAN_CELL_MEMBER_INVOICE -> {
                data.putExtra(EXTRA_INVOICE_TYPE, Invoice.Type.INVOICE_TYPE_MEMBER.stringValue)
                plansAdapter.setSelectedInvoice(Invoice.Type.INVOICE_TYPE_MEMBER)
            }
            PlansAdapter.NO_PLAN_CELL_TEAM_INVOICE -> {
                data.putExtra(EXTRA_INVOICE_TYPE, Invoice.Type.INVOICE_TYPE_ORGANIZATION.stringValue)
                plansAdapter.setSelectedInvoice(Invoice.Type.INVOICE_TYPE_ORGANIZATION)
            }
        }

        // The result must be set before finish so the caller receives it with RESULT_OK.
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {
        private const val EXTRA_PLAN_SELECTION = "plan_selection"
        private const val EXTRA_INVOICE_TYPE = "invoice_type"
        private const val EXTRA_BOOKING_COST = "bookingCost"
        private const val EXTRA_SELECTED_PLAN = "selectedPlan"
        private const val EXTRA_SELECTED_INVOICE = "selectedInvoice"

        /**
         * The result comes back to the caller's onActivityResult under requestCode. The invoice
         * type is stored as its stringValue, which onCreate reads back.
         */
        @JvmStatic
        fun start(
            activity: Activity,
            requestCode: Int,
            bookingCost: BookingCost,
            preselectedPlan: MemberPlan? = null,
            preselectedInvoiceType: Invoice.Type? = null
        ) {
            val intent = Intent(activity, PlanSelectionActivity::class.java)
            intent.putExtra(EXTRA_BOOKING_COST, bookingCost)
            intent.putExtra(EXTRA_SELECTED_PLAN, preselectedPlan)
            intent.putExtra(EXTRA_SELECTED_INVOICE, preselectedInvoiceType?.stringValue)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun getSelectedPlan(resultIntent: Intent?)
                = resultIntent?.getParcelableExtra<MemberPlan>(EXTRA_PLAN_SELECTION)

        /**
         * Returns null when there is no intent or no invoice extra, as after a plan cell was
         * chosen.
         */
        @JvmStatic
        fun getSelectedInvoiceType(resultIntent: Intent?)
                = resultIntent?.getStringExtra(EXTRA_INVOICE_TYPE)?.let {
                    Invoice.Type.ofStringValue(it)
                }
    }
}
