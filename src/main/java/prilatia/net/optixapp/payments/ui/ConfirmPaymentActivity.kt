/*
 * Lets the user pick a stored payment method and pay an invoice, acting as the
 * ConfirmPaymentLifecycle View for ConfirmPaymentViewModel. onCreate builds the view model from
 * the launching intent, wires the list and the confirm button, and requests payment methods. The
 * view model answers through getCardsSuccess, addCardPressed, showRefreshing and showError, and it
 * is attached in onResume and detached in onPause. Adding a card opens either
 * AddPaymentMethodActivity or a Spreedly web view, and either result reloads the list in
 * onActivityResult. When the loading animation completes, the screen returns RESULT_OK and
 * finishes.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import javax.inject.Inject
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.adapters.PaymentMethodsAdapter
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.services.InvoiceService
import prilatia.net.optixapp.utilities.ApiErrorDialogButton
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.trimUnderscore
import prilatia.net.optixapp.venue.VenueRepository

class ConfirmPaymentActivity : GenericActivity(), ConfirmPaymentLifecycle.View, OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface {

    @Inject lateinit var paymentRepository: PaymentRepository
    @Inject lateinit var venueRepository: VenueRepository

    private lateinit var viewModel: ConfirmPaymentViewModel

    private lateinit var adapter: PaymentMethodsAdapter
    private lateinit var listView: ListView

    /**
     * Backing list for the cards on screen; its indices are the ones
     * adapter.selectedPaymentMethodIndex refers to, and getCardsSuccess replaces its contents.
     */
    private val paymentMethods: ArrayList<PaymentMethod> = ArrayList()
    /**
     * Filled from the gateway in addCardPressed; onOptionClicked indexes it by the bottom-sheet
     * position, so its order must match the list handed to the sheet.
     */
    private val payoutMethods: ArrayList<String> = ArrayList()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_confirm_payment)
        // Injection must run before the view model is built on the next lines, because both
        // repositories are lateinit and reading them earlier throws.
        PrilatiaApplication.appComponent(this).inject(this)

        val application = PrilatiaApplication.instance(this)
        val intent = this.intent
        this.viewModel = ConfirmPaymentViewModel(application, intent, paymentRepository, venueRepository)

        listView = findViewById(R.id.paymentOptionsListView)
        // The adapter starts empty; real cards arrive later through getCardsSuccess.
        val cards: ArrayList<PaymentMethod> = ArrayList()
        // A positive orgId selects the team header text; zero or a negative id selects the
        // personal one.
        adapter = if (viewModel.orgId > 0) {
            PaymentMethodsAdapter(this, cards, getString(R.string.PaymentMethods_team_payment_method), false, null, PaymentMethodsAdapter.AdapterType.ConfirmType)
        } else {
            PaymentMethodsAdapter(this, cards, getString(R.string.PaymentMethods_personal_payment_method), false, null, PaymentMethodsAdapter.AdapterType.ConfirmType)
        }
        listView.adapter = adapter

        listView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val cards = paymentMethods
                // Position 0 does nothing; with 3 cards, positions 1 to 3 select indices 0 to 2
                // and position 4 is the add-card row.
                if (position > 0 && position <= cards.size) { // Card selected
                    adapter.selectedPaymentMethodIndex = (position - 1)
                } else if (position == cards.size + 1) { // Add a card button
                    // The view model replies through addCardPressed with the payout gateway.
                    viewModel.getPayoutMethods()
                }
            }
        }

        setupDefaultToolbar(R.string.PaymentMethods_title_confirm)

        loadPaymentMethods()

        val confirmButton = findViewById<Button>(R.id.confirmPaymentButton)
        confirmButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                confirmPaymentButtonClicked()
            }
        })

        val total = viewModel.total
        if (total.isNotEmpty()) {
            val paymentTotalTextView = findViewById<TextView>(R.id.paymentTotalTextView)
            paymentTotalTextView.text = total
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with onViewDetached in onPause.
        viewModel.onViewAttached(this)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onViewDetached()
    }

    override fun loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true)

        // The no-argument Handler posts to the calling thread's looper, so a second paid toast
        // appears 200 ms after the one shown below.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                Toast.makeText(this@ConfirmPaymentActivity, R.string.ConfirmPayment_invoice_paid, Toast.LENGTH_LONG).show()
            }
        }, 200)

        val intent = Intent()
        // The caller gets RESULT_OK with an empty intent.
        setResult(RESULT_OK, intent)

        Toast.makeText(this@ConfirmPaymentActivity, R.string.ConfirmPayment_invoice_paid, Toast.LENGTH_LONG).show()

        finish()
        // finish only schedules teardown, so this context is still usable for starting the invoice
        // sync.
        InvoiceService.sync(this)
    }

    //---------------------------------------------------------------------------------------------
    // Private Methods
    //---------------------------------------------------------------------------------------------

    private fun confirmPaymentButtonClicked() {
        // An empty list shows a toast instead of paying; otherwise the adapter's selected index
        // picks the card.
        if (paymentMethods.size > 0) {
            showLoadingScreen(true)
            val card = paymentMethods[adapter.selectedPaymentMethodIndex]
            viewModel.payInvoice(card.paymentId)

            analytics().trackEvent("pay_invoice")
        } else {
            Toast.makeText(this, R.string.ConfirmPayment_no_method_selected, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from either the add-card screen or the Spreedly web view reloads the cards,
        // whatever the result code.
        if (requestCode == OPEN_ADD_PAYMENT_METHOD || requestCode == SpreedlyWebViewActivity.SPREEDLY_WEBVIEW_REQUEST_CODE) {
            loadPaymentMethods()
        }
    }

    private fun loadPaymentMethods() {
        showLoadingScreen()
        viewModel.getPaymentMethods()
    }

    //---------------------------------------------------------------------------------------------
    // ConfirmPaymentLifecycle.View Methods
    //---------------------------------------------------------------------------------------------

    override fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean) {
        // The contents are replaced in place so the same list object stays shared with the
        // adapter; autoPayEnabled is not used here.
        paymentMethods.clear()
        paymentMethods.addAll(cards)

        adapter.setPaymentMethods(paymentMethods)
    }

    override fun addCardPressed(payoutGateway: PayoutGateway) {
        // Stripe gateways use the native add-card screen; any other gateway goes through a
        // Spreedly web view for a chosen payout method.
        if (payoutGateway.isStripe()) {
            val intent = Intent(this, AddPaymentMethodActivity::class.java)
            intent.putExtra("orgId", viewModel.orgId)
            intent.putExtra("memberId", viewModel.memberId)
            startActivityForResult(intent, OPEN_ADD_PAYMENT_METHOD)
        } else {
            payoutMethods.clear()
            payoutMethods.addAll(payoutGateway.payoutMethods)

            // With exactly one payout method the sheet is skipped and that method is opened as
            // position 0.
            if (payoutMethods.size == 1) {
                onOptionClicked(0)
            } else {
                // The sheet shows the names passed through trimUnderscore, but the chosen position
                // maps back to the untrimmed entry in payoutMethods.
                val sheet = OptionSelectionBottomSheetFragment.newInstance("Choose a payment method", payoutMethods.trimUnderscore())
                sheet.show(supportFragmentManager, sheet.tag)
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    // OptionSelectionBottomSheetFragment.OptionsSelectionBottomSheetInterface Methods
    //---------------------------------------------------------------------------------------------

    override fun onOptionClicked(position: Int) {
        // getOrNull makes an out-of-range position do nothing; inside run, this is the payout
        // method string passed to the web view.
        payoutMethods.getOrNull(position)?.run {
            OptixNavUtils.Payments.showSpreedlyWebview(this@ConfirmPaymentActivity, viewModel.memberId, viewModel.orgId, venueRepository.getVenueId(), this)
        }
    }

    //---------------------------------------------------------------------------------------------
    // ConfirmPaymentLifecycle.View Methods
    //---------------------------------------------------------------------------------------------

    override fun showRefreshing(refreshing: Boolean, animation: Boolean) {
        if (refreshing) {
            showLoadingScreen(animation)
        } else {
            hideLoadingScreen(animation)
        }
    }

    override fun showError(code: Int, message: String, detail: String) {
        // The OK button runs no extra action.
        val okAction = ApiErrorDialogButton(getString(R.string.apiError_OK), object : Runnable {
            override fun run() {

            }
        })

        // The same fallback text about retrieving payment methods is passed whichever request
        // failed.
        ApiErrorDialogUtil(this, code, message, detail, getString(R.string.ConfirmPayment_fail_retrieve_payment_methods), okAction, null, null, null)
    }

    companion object {
        /**
         * Matched in onActivityResult; the private setter keeps other classes from changing it.
         */
        var OPEN_ADD_PAYMENT_METHOD = 4028
            private set
    }
}
