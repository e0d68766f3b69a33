/*
 * Shows the payment methods of a team or member in a list and lets the user add, verify, delete or
 * make default a card, and toggle auto payment. In team mode it also edits the team's tax number,
 * street and unit. The activity acts as the view for PaymentMethodsViewModel: user actions call
 * into the view model, and results come back through the callbacks getCardsSuccess,
 * setDefaultCardSuccess, removeCardSuccess and the failure handlers. Other screens report back
 * through onActivityResult. When the user leaves, the caller gets a "refresh" flag and the
 * possibly updated team in the result intent.
 */
package prilatia.net.optixapp.payments.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView

import java.io.Serializable

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.invoicing.AddressSearchActivity
import prilatia.net.optixapp.adapters.MainOptionItem
import prilatia.net.optixapp.adapters.PaymentMethodsAdapter
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.fragments.EditBottomSheetFragment
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.services.ActiveOnBoardingCheckService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.ui.TeamAddUserActivity
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.trimUnderscore
import prilatia.net.optixapp.venue.VenueRepository

class PaymentMethodsActivity : GenericActivity(), PaymentMethodsLifecycle.View, PaymentMethodsAdapter.PaymentMethodAdapterCallback, EditBottomSheetFragment.BottomSheetDialogFragmentInterface, TextInputDialogFragment.TextInputDialogInterface, OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface {

    @Inject
    lateinit var paymentRepository: PaymentRepository

    @Inject
    lateinit var venueRepository: VenueRepository

    @Inject
    lateinit var teamRepository: TeamRepository

    private lateinit var viewModel: PaymentMethodsViewModel

    private lateinit var paymentMethodsListView: ListView

    private lateinit var adapter: PaymentMethodsAdapter

    private var paymentMethods: ArrayList<PaymentMethod> = ArrayList()

    private lateinit var footerView: View

    private lateinit var toggleSwitch: Switch

    /**
     * Set once a card is added, removed or made default, and returned as the "refresh" extra so
     * the previous screen knows to reload; it is never cleared.
     */
    private var refresh = false

    /**
     * True only while setAutoPaymentFailed sets the switch back in code, so the change listener
     * skips that change.
     */
    private var revertingAutoPay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrilatiaApplication.appComponent(this).inject(this)
        setContentView(R.layout.activity_payment_methods)

        // The view model is built here rather than injected, so it must come after inject() has
        // filled in the three repositories.
        viewModel = PaymentMethodsViewModel(PrilatiaApplication.instance(this), paymentRepository, teamRepository, venueRepository)
        // initState reads the starting intent before anything below looks at fromActivity, team,
        // id or type.
        viewModel.initState(intent)
        viewModel.onViewAttached(this)

        setupDefaultToolbar(R.string.PaymentMethods_title)

        paymentMethodsListView = findViewById(R.id.paymentsListView)

        // fromActivity 0: edit existing payment methods, 1: pick one and continue to adding a user
        if (viewModel.fromActivity == PaymentMethodsViewModel.FROM_PAYMENT_METHOD) {
            // Position 0 is not a card, so positions 1..n map to card indexes 0..n-1 and position
            // n+1 asks for payout methods. With 3 cards, a tap at position 2 opens the edit sheet
            // for paymentMethods[1], and a tap at 4 calls getPayoutMethods.
            paymentMethodsListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                if (i > 0 && i <= paymentMethods.size) {
                    val paymentMethod = paymentMethods.get(i - 1)

                    val id = AppUtil.getCardImageResource(paymentMethod)

                    val editFragment = EditBottomSheetFragment.newInstance(paymentMethod.typeName,
                            paymentMethod.last4, id, paymentMethod.defaultCard, paymentMethod.isVerified)
                    editFragment.show(supportFragmentManager, editFragment.tag)
                    // The focused card is what later SetDefault, Delete and Validate presses in
                    // onReturnButton act on.
                    viewModel.focusedPaymentMethod = paymentMethod
                } else if (i == paymentMethods.size + 1) {
                    viewModel.getPayoutMethods()
                }
            }
        } else if (viewModel.fromActivity == PaymentMethodsViewModel.FROM_CREATE_TEAM) {
            val detailView = findViewById<View>(R.id.payment_method_detail)
            detailView.visibility = View.VISIBLE

            paymentMethodsListView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                if (i > 0 && i <= paymentMethods.size) {
                    // In this mode a tap only moves the selection; the choice counts when the next
                    // button is pressed.
                    adapter.selectedPaymentMethodIndex = i - 1
                } else if (i == paymentMethods.size + 1) {
                    viewModel.getPayoutMethods()
                }
            }

            val confirmButton: Button = findViewById(R.id.payment_method_next_button)
            confirmButton.visibility = View.VISIBLE
            confirmButton.setOnClickListener {
                pushAddUserActivity()
            }
        }

        // Loads the cards; the list adapter is only created in getCardsSuccess, so nothing reads
        // adapter before that callback.
        viewModel.getPaymentMethods()

        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated every time so getCardsSuccess can always set its visibility, but it is only
        // attached to the list below.
        footerView = layoutInflater.inflate(R.layout.payment_footer_view, null, false)

        if (!Specialities.with(this).hasSpeciality("require_auto_payments")) {
            paymentMethodsListView.addFooterView(footerView)
            buildInvoicingLayout()
            buildAddressLayout()
        }
    }

    override fun onResume() {
        super.onResume()

        // Attaches again on each resume because onPause detaches it; onActivityResult, which runs
        // before onResume, does the same.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()

        viewModel.onViewDetached()
    }

    private fun buildInvoicingLayout() {
        val invoicingLayout = footerView.findViewById<View>(R.id.invoicing_title)
        val paddingView = invoicingLayout.findViewById<View>(R.id.sectionTopPadding)
        paddingView.visibility = View.VISIBLE
        val invoicingTextView = invoicingLayout.findViewById<TextView>(R.id.titleTextView)
        invoicingTextView.setText(R.string.PaymentMethods_invoicing)

        val taxNumberLayout = footerView.findViewById<ViewGroup>(R.id.tax_number_layout)

        // The tax number row is only filled and clickable for a team; otherwise it is hidden.
        if (viewModel.team != null) {
            val taxNumberTitleTextView = taxNumberLayout.findViewById<TextView>(R.id.titleTextView)
            taxNumberTitleTextView.text = getString(R.string.PaymentMethods_invoicing_tax_number)

            val taxNumberTextView = taxNumberLayout.findViewById<TextView>(R.id.subtitleTextView)
            if (AppUtil.isNull(viewModel.team?.taxNumber)) {
                taxNumberTextView.text = getString(R.string.PaymentMethods_invoicing_tax_number_subtitle)
            } else {
                taxNumberTextView.text = viewModel.team?.taxNumber
            }

            taxNumberLayout.setOnClickListener {
                // If the row still shows the placeholder, the dialog opens empty instead of
                // prefilled with the placeholder text.
                var defaultText = "" + taxNumberTextView.text.toString()

                if (defaultText == getString(R.string.PaymentMethods_invoicing_tax_number_subtitle)) {
                    defaultText = ""
                }

                // The TAX_NUMBER_DIALOG_FRAGMENT id is passed back in onReturnText, which uses it
                // to know which row to update.
                CreateTextInputDialog("Change your tax number", "Please enter a new tax number", defaultText, TAX_NUMBER_DIALOG_FRAGMENT)
            }
        } else {
            taxNumberLayout.visibility = View.GONE
        }

        toggleSwitch = footerView.findViewById(R.id.toggle_switch)

        // This also fires when isChecked is set in code and the state flips, as in getCardsSuccess,
        // and then calls setAutoPayment with that value. The revert in setAutoPaymentFailed is not sent.
        toggleSwitch.setOnCheckedChangeListener { _, b ->
            if (!revertingAutoPay) {
                viewModel.setAutoPayment(b)
            }
        }
    }

    private fun buildAddressLayout() {
        val layout = footerView.findViewById<ViewGroup>(R.id.address_title)
        val paddingView = layout.findViewById<View>(R.id.sectionTopPadding)
        paddingView.visibility = View.VISIBLE
        val textView = layout.findViewById<TextView>(R.id.titleTextView)
        textView.setText(R.string.PaymentMethods_address_title)

        val addressLayout = footerView.findViewById<ViewGroup>(R.id.address_layout)

        // The street and unit rows work like the tax row: the placeholder is shown when the team
        // value is null, and the rows are hidden when there is no team.
        if (viewModel.team != null) {
            val streetLayout = footerView.findViewById<ViewGroup>(R.id.address_street_layout)
            val titleTextView = streetLayout.findViewById<TextView>(R.id.titleTextView)
            titleTextView.text = getString(R.string.PaymentMethods_address_street)

            val subtitleTextView = streetLayout.findViewById<TextView>(R.id.subtitleTextView)

            if (AppUtil.isNull(viewModel.team?.address)) {
                subtitleTextView.text = getString(R.string.PaymentMethods_address_street_subtitle)
            } else {
                subtitleTextView.text = viewModel.team?.address
            }

            streetLayout.setOnClickListener {
                // searchAddressOpen stops a second tap from opening a second search screen;
                // onActivityResult resets it, whatever the result.
                if (!searchAddressOpen) {
                    searchAddressOpen = true
                    var defaultText = "" + subtitleTextView.text.toString()

                    if (defaultText == getString(R.string.PaymentMethods_address_street_subtitle)) {
                        defaultText = ""
                    }

                    OptixNavUtils.Payments.showAddressSearch(this, AddressSearchActivity.ADDRESS_SEARCH_ACTIVITY, defaultText)
                }
            }

            val unitLayout = footerView.findViewById<ViewGroup>(R.id.address_unit_layout)

            val unitTitleTextView = unitLayout.findViewById<TextView>(R.id.titleTextView)
            unitTitleTextView.text = getString(R.string.PaymentMethods_address_unit)

            val unitSubtitleTextView = unitLayout.findViewById<TextView>(R.id.subtitleTextView)

            if (AppUtil.isNull(viewModel.team?.address2)) {
                unitSubtitleTextView.text = getString(R.string.PaymentMethods_address_unit_subtitle)
            } else {
                unitSubtitleTextView.text = viewModel.team?.address2
            }

            unitLayout.setOnClickListener {
                var defaultText = "" + unitSubtitleTextView.text.toString()

                if (defaultText == getString(R.string.PaymentMethods_address_unit_subtitle)) {
                    defaultText = ""
                }

                CreateTextInputDialog("Change your unit number", "Please enter a new unit number", defaultText, UNIT_NUMBER_DIALOG_FRAGMENT)
            }
        } else {
            addressLayout.visibility = View.GONE
        }
    }

    private fun pushAddUserActivity() {
        // Does nothing when the view model has no team.
        viewModel.team?.let { team ->
            val intent = TeamAddUserActivity.getStartingIntent(this, viewModel.user, team, null, TeamAddUserActivity.TYPE_CREATE)
            startActivity(intent)
        }
    }

    private fun refreshPreviousPage() {
        if (!refresh) {
            refresh = true
        }
    }

    /**
     * Guard for the address search screen; see the street row click handler.
     */
    private var searchAddressOpen = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onViewAttached(this)

        when (requestCode) {
            // After a card is added through either screen, the list is reloaded and the caller is
            // flagged to refresh.
            OPEN_ADD_PAYMENT_METHOD, SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE -> {
                viewModel.getPaymentMethods()
                refreshPreviousPage()
            }
            AddressSearchActivity.ADDRESS_SEARCH_ACTIVITY -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first address line is written to the view at once; the full Address
                    // goes to the view model.
                    val address: Address? = data?.getParcelableExtra("address")

                    address?.let {
                        // findViewById returns the first subtitleTextView under address_layout.
                        val layout = footerView.findViewById<ViewGroup>(R.id.address_layout)
                        val textView = layout.findViewById<TextView>(R.id.subtitleTextView)
                        textView.text = address.getAddressLine(0)

                        viewModel.updateTeamAddress(address)
                    }
                }
                searchAddressOpen = false
            }
        }
    }

    override fun onBackPressed() {
        // Sends the caller the refresh flag and the current team, with RESULT_OK even when nothing
        // changed.
        val returnIntent = Intent()
        returnIntent.putExtra("refresh", refresh)

        if (viewModel.team != null) {
            returnIntent.putExtra("team", viewModel.team as Parcelable)
        }

        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The toolbar up button gets the same result as back; finishing is left to the superclass.
        if (menuItem.itemId == android.R.id.home) {
            val returnIntent = Intent()
            returnIntent.putExtra("refresh", refresh)

            if (viewModel.team != null) {
                returnIntent.putExtra("team", viewModel.team as Parcelable)
            }

            setResult(Activity.RESULT_OK, returnIntent)
        }

        return super.onOptionsItemSelected(menuItem)
    }


    override fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean) {
        // Keeps its own copy of the cards, which is what the click handlers index into.
        paymentMethods = ArrayList(cards)


        if (viewModel.fromActivity == PaymentMethodsViewModel.FROM_PAYMENT_METHOD) {
            // The adapter is rebuilt on every load: EditType for managing cards, ConfirmType for
            // the create-team pick.
            adapter = PaymentMethodsAdapter(this, paymentMethods, viewModel.name, false, this, PaymentMethodsAdapter.AdapterType.EditType)
        } else if (viewModel.fromActivity == PaymentMethodsViewModel.FROM_CREATE_TEAM) {
            adapter = PaymentMethodsAdapter(this, paymentMethods, viewModel.name, false, this, PaymentMethodsAdapter.AdapterType.ConfirmType)
        }

        paymentMethodsListView.adapter = adapter
        adapter.setPaymentMethods(ArrayList(cards))

        // Stored so setDefaultCardFailed can put the previous selection back.
        viewModel.prevSelectedIndex = adapter.selectedPaymentMethodIndex

        // The switch only exists when the invoicing footer was built
        if (::toggleSwitch.isInitialized) {
            toggleSwitch.isChecked = autoPayEnabled
        }

        // With no cards the invoicing and address footer is hidden; it comes back on the next
        // non-empty load.
        if (cards.size == 0) {
            footerView.visibility = View.GONE
        } else {
            footerView.visibility = View.VISIBLE
        }
    }

    /**
     * The chosen gateway's method keys, kept between addCardPressed and onOptionClicked, which
     * looks them up by position.
     */
    private val payoutMethods: ArrayList<String> = ArrayList()

    override fun addCardPressed(payoutGateway: PayoutGateway) {
        if (payoutGateway.isStripe()) {
            val startPaymentMethodActivity = Intent(this@PaymentMethodsActivity, AddPaymentMethodActivity::class.java)
            // Team admins add cards to the organization and members to themselves; the id that
            // does not apply is sent as -1.
            if (viewModel.type == MainOptionItem.MainOptionItemType.AdminTeam) {
                startPaymentMethodActivity.putExtra("orgId", viewModel.id)
                startPaymentMethodActivity.putExtra("memberId", -1)
            } else {
                startPaymentMethodActivity.putExtra("memberId", viewModel.id)
                startPaymentMethodActivity.putExtra("orgId", -1)
            }
            startActivityForResult(startPaymentMethodActivity, OPEN_ADD_PAYMENT_METHOD)
        } else {
            payoutMethods.clear()
            payoutMethods.addAll(payoutGateway.payoutMethods)

            // With exactly one method the sheet is skipped and that method opens at once; an empty
            // list still shows the sheet, with no options.
            if (payoutMethods.size == 1) {
                onOptionClicked(0)
            } else {
                // Titles are built from payoutMethods, so position i in the sheet matches
                // payoutMethods[i] in onOptionClicked.
                val titles: List<String> = payoutMethods.trimUnderscore()

                val fragment = OptionSelectionBottomSheetFragment.newInstance("Choose a payment method", titles)
                fragment.show(supportFragmentManager, fragment.tag)
            }
        }
    }

    override fun setDefaultCardSuccess() {
        // The new selection becomes the point to return to if a later default change fails.
        viewModel.prevSelectedIndex = adapter.selectedPaymentMethodIndex
        refreshPreviousPage()
        viewModel.getPaymentMethods()
    }

    override fun setDefaultCardFailed() {
        // A negative index means no earlier selection was stored, so the adapter keeps the
        // selection it has.
        if (viewModel.prevSelectedIndex >= 0) {
            adapter.selectedPaymentMethodIndex = viewModel.prevSelectedIndex
        }
    }

    override fun setAutoPaymentFailed(autoPayValueSent: Boolean) {
        // The flag must be set before isChecked changes and cleared after. Example: true was sent
        // and failed, so the switch goes back to false and the listener sends nothing.
        revertingAutoPay = true
        toggleSwitch.isChecked = !autoPayValueSent
        revertingAutoPay = false
    }

    override fun removeCardSuccess() {
        // Acts on the card chosen in the edit sheet; if none is focused, nothing happens, not even
        // the refresh flag.
        viewModel.focusedPaymentMethod?.let {

            adapter.removePaymentMethod(it)

            // If the removed card was the default and cards remain, the last one left becomes
            // default. With 3 cards, deleting the default leaves 2, and the card at index 1 is
            // sent to setPaymentDefaultButtonClicked. That path reloads through
            // setDefaultCardSuccess.
            if (adapter.numberOfPaymentOptions > 0 && it.defaultCard) {
                viewModel.focusedPaymentMethod = adapter.getPaymentOptionAtIndex(adapter.numberOfPaymentOptions - 1)
                viewModel.setPaymentDefaultButtonClicked()
            } else {
                // Otherwise it reloads at once and clears the focus, since the focused card no
                // longer exists.
                hideLoadingScreen(false)
                viewModel.getPaymentMethods()
                viewModel.focusedPaymentMethod = null
            }
            ActiveOnBoardingCheckService.start(this)
            refreshPreviousPage()
        }
    }

    override fun paymentMethodSelected(paymentMethod: PaymentMethod, index: Int) {
        // Removes the card from the local list and passes that list back to the adapter, so the
        // list and the adapter stay in step.
        if (paymentMethods.contains(paymentMethod)) {
            paymentMethods.remove(paymentMethod)
            adapter.setPaymentMethods(paymentMethods)
            paymentMethodsListView.refreshDrawableState()
        }
    }

    override fun onReturnButton(dialog: EditBottomSheetFragment, buttonClicked: EditBottomSheetFragment.ButtonClicked) {
        // The sheet's buttons act on viewModel.focusedPaymentMethod, which was set when the sheet
        // opened.
        if (buttonClicked == EditBottomSheetFragment.ButtonClicked.SetDefaultButton) {
            if (viewModel.focusedPaymentMethod != null) {
                viewModel.setPaymentDefaultButtonClicked()
            }
        } else if (buttonClicked == EditBottomSheetFragment.ButtonClicked.DeleteButton) {
            viewModel.removePaymentButtonClicked()
        } else if (buttonClicked == EditBottomSheetFragment.ButtonClicked.ValidateButton) {
            //validate

            if (viewModel.type == MainOptionItem.MainOptionItemType.AdminTeam) {
                // Verification opens the web view with the same organization or member split as
                // adding, plus the card's payment id, or -1 if no card is focused.
                val id = viewModel.id
                val venueId = venueRepository.getVenueId()
                OptixNavUtils.Payments.showSpreedlyWebview(this@PaymentMethodsActivity, -1, id, venueId, "verify_bank_account", viewModel.focusedPaymentMethod?.paymentId ?: -1)
            } else {
                val id = viewModel.id
                val venueId = venueRepository.getVenueId()
                OptixNavUtils.Payments.showSpreedlyWebview(this@PaymentMethodsActivity, id, -1, venueId, "verify_bank_account", viewModel.focusedPaymentMethod?.paymentId ?: -1)
            }

        }
    }

    override fun onOptionClicked(position: Int) {
        // getOrNull leaves an out-of-range position with no effect.
        val payoutMethod = payoutMethods.getOrNull(position)

        payoutMethod?.let {
            if (viewModel.type == MainOptionItem.MainOptionItemType.AdminTeam) {
                val id = viewModel.id
                OptixNavUtils.Payments.showSpreedlyWebview(this@PaymentMethodsActivity, -1, id, venueRepository.getVenueId(), it)
            } else {
                val id = viewModel.id
                OptixNavUtils.Payments.showSpreedlyWebview(this@PaymentMethodsActivity, id, -1, venueRepository.getVenueId(), it)
            }
        }
    }

    private fun CreateTextInputDialog(title: String, subtitle: String, optionSubtitle: String, fragmentId: Int) {
        // This uses the framework fragment manager, not supportFragmentManager; any earlier
        // "dialog" is removed in the same transaction, so only one input dialog is shown at a
        // time.
        val fm = fragmentManager
        val ft = fm.beginTransaction()
        val prev = fm.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Added to the back stack, so back closes the dialog before it closes this screen.
        ft.addToBackStack(null)

        val signInFragment = TextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId, InputType.TYPE_CLASS_TEXT, true)
        // fragmentId goes into the dialog and comes back as dialogType in onReturnText.
        signInFragment.show(ft, "dialog")
    }

    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        // The row shows the entered text at once, without waiting for the view model to save it.
        if (dialogType == TAX_NUMBER_DIALOG_FRAGMENT) {
            val textLayout = footerView.findViewById<ViewGroup>(R.id.tax_number_layout)
            val titleTextView = textLayout.findViewById<TextView>(R.id.subtitleTextView)
            titleTextView.text = text
            viewModel.updateTeamTaxNumber(text)
        } else if (dialogType == UNIT_NUMBER_DIALOG_FRAGMENT) {
            val textLayout = footerView.findViewById<ViewGroup>(R.id.address_unit_layout)
            val titleTextView = textLayout.findViewById<TextView>(R.id.subtitleTextView)
            titleTextView.text = text
            viewModel.updateTeamUnitNumber(text)
        }
    }

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // Both buttons have empty actions, so pressing OK only closes the dialog.
        val okAction = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable {
        })

        val okActionEndBooking = ApiErrorDialogButton(getString(R.string.apiError_OK), Runnable {
        })
        // Codes 620 and 621 pass okActionEndBooking in place of okAction; the other arguments are
        // the same.
        if (code == 620 || code == 621) {
            ApiErrorDialogUtil(this, code, message, detail, getString(R.string.ConfirmPayment_fail_retrieve_payment_methods), okActionEndBooking, null, null, okActionEndBooking)
        } else {
            ApiErrorDialogUtil(this, code, message, detail, getString(R.string.ConfirmPayment_fail_retrieve_payment_methods), okAction, null, null, okActionEndBooking)
        }
    }

    companion object {

        /**
         * Request code for AddPaymentMethodActivity, matched in onActivityResult.
         */
        const val OPEN_ADD_PAYMENT_METHOD = 4

        /**
         * -1 for id or from, and null for team, type or name, leave that extra out of the intent.
         */
        fun getStartingIntent(context: Context, team: Organization?, id: Int, type: MainOptionItem.MainOptionItemType?, from: Int, name: String?): Intent {
            val intent = Intent(context, PaymentMethodsActivity::class.java)

            if (team != null) {
                intent.putExtra("team", team as Parcelable)
            }
            if (id != -1) {
                intent.putExtra("id", id)
            }
            if (type != null) {
                intent.putExtra("type", type as Serializable)
            }
            if (from != -1) {
                intent.putExtra("from", from)
            }
            if (name != null) {
                intent.putExtra("name", name)
            }

            return intent
        }
        /**
         * Dialog ids passed through CreateTextInputDialog; onReturnText uses them to choose the
         * tax or unit row.
         */
        const val TAX_NUMBER_DIALOG_FRAGMENT = 0
        const val UNIT_NUMBER_DIALOG_FRAGMENT = 1
    }

}
