/*
 * Shows one invoice's details as a passive view driven by an InvoiceDetailViewModel. The activity
 * builds its starting intent from an invoice id and a member-or-organization type. It passes that
 * intent to the view model, attaches in onResume and detaches in onPause, and renders whatever the
 * view model pushes back through showInvoice, showRefreshing, showToast and showError. User
 * actions go the other way: the email row opens a text input dialog whose result becomes
 * viewModel.sendEmail, and the pay button starts ConfirmPaymentActivity with the loaded invoice.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.VenueSettings;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.InvoiceDetailItemAdapter;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.payments.ui.ConfirmPaymentActivity;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;

public class DetailInvoiceActivity extends GenericActivity
        implements InvoiceDetailLifecycle.View, TextInputDialogFragment.TextInputDialogInterface {

    /**
     * Intent extra keys: the id and type keys are read back by InvoiceDetailViewModel.initState,
     * and EXTRA_INVOICE carries the loaded invoice to ConfirmPaymentActivity.
     */
    public static final String EXTRA_INVOICE = "extra:invoice";
    public static final String EXTRA_INVOICE_ID = "extra:invoice_id";
    public static final String EXTRA_INVOICE_TYPE = "extra:invoice_type";

    private InvoiceDetailLifecycle.ViewModel viewModel;

    /**
     * Passed as the request code when ConfirmPaymentActivity is started for a result.
     */
    private int CONFIRM_PAYMENT_RESULT_CODE = 2;

    private TextView invoiceNumTextView;
    private TextView statusTextView;
    private TextView titleTextView;
    private TextView dueDateTextView;
    private FloatingActionButton payFloatingActionButton;
    private ListView itemsListView;
    /**
     * Header and footer added by the previous showInvoice call, kept so the next call can remove
     * them before adding new ones; null until first added.
     */
    private View itemsListHeaderView;
    private View itemsListFooterView;

    // Boilerplate //////////////////////////////////////////////////////////////////////////////////

    public static Intent getStartingIntent(Context context, Invoice invoice) {
        // A positive orgId makes this an organization invoice, otherwise a member invoice; for
        // example orgId 0 gives Member. invoiceId is held as a string and must parse as an int, or
        // parseInt throws NumberFormatException.
        APIUserService.InvoiceType invoiceType = invoice.orgId > 0 ? APIUserService.InvoiceType.Organization : APIUserService.InvoiceType.Member;
        int invoiceId = Integer.parseInt(invoice.invoiceId);

        return getStartingIntent(context, invoiceId, invoiceType);
    }

    public static Intent getStartingIntent(Context context, int invoiceId, APIUserService.InvoiceType invoiceType) {
        Intent intent = new Intent(context, DetailInvoiceActivity.class);
        intent.putExtra(EXTRA_INVOICE_ID, invoiceId);
        // The type travels as its enum ordinal and the view model turns it back with
        // values()[ordinal], so both sides depend on the same InvoiceType constant order.
        intent.putExtra(EXTRA_INVOICE_TYPE, invoiceType.ordinal());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_detail);
        viewModel = new InvoiceDetailViewModel(PrilatiaApplication.instance(this));

        // The id and type are read before any attach, so the first onResume already knows which
        // invoice to fetch.
        viewModel.initState(getIntent());

        setupDefaultToolbar(R.string.invoiceDetailTitle);

        setupFab();
        setupEmailButton();

        // These lookups must finish in onCreate, because onResume attaches the view model and a
        // successful load calls showInvoice, which writes to these fields.
        itemsListView = findViewById(R.id.itemsListView);

        dueDateTextView = findViewById(R.id.dueDateTextView);
        titleTextView = findViewById(R.id.detailTitleTextView);
        statusTextView = findViewById(R.id.statusTextView);
        invoiceNumTextView = findViewById(R.id.invoiceNumberTextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every attach starts a fresh load, including on return from ConfirmPaymentActivity;
        // detaching in onPause makes callbacks that arrive later skip the UI.
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        viewModel.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            // "Back" button in title bar
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void setupFab() {
        payFloatingActionButton = findViewById(R.id.payFloatingButton);
        payFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailInvoiceActivity.this, ConfirmPaymentActivity.class);
                // getInvoice returns the invoice from the last successful load, and null before
                // one has arrived.
                intent.putExtra(EXTRA_INVOICE, viewModel.getInvoice());
                startActivityForResult(intent, CONFIRM_PAYMENT_RESULT_CODE);
            }
        });
    }

    //Email Button
    private void setupEmailButton() {

        RelativeLayout emailButtonLayout = findViewById(R.id.emailButtonLayout);

        emailButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any dialog already tagged "dialog" is removed in the same transaction, so
                // repeated taps replace it instead of stacking copies; the back stack entry lets
                // Back undo the transaction.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment dialogFragment = getFragmentManager().findFragmentByTag("dialog");
                if (dialogFragment != null) {
                    ft.remove(dialogFragment);
                }
                ft.addToBackStack(null);

                // Identifier 1 comes back in onReturnText, which does not check it because this is
                // the only text input dialog the screen opens.
                TextInputDialogFragment dialog =
                        TextInputDialogFragment.newInstance(
                                "Email a print-ready invoice",
                                "Please enter the recipient's email address below",
                                "", 1, InputType.TYPE_CLASS_TEXT, false, false, true);
                dialog.show(ft, "dialog");
            }
        });
    }

    @Override
    public void onReturnText(TextInputDialogFragment dialog, int identifier, String textInput) {
        // The entered text is passed on unchanged as the address, together with whether the screen
        // was started for an organization invoice.
        viewModel.sendEmail(textInput, viewModel.isOrganizationInvoice());
    }

    // View Lifecycle ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void close() {
        finish();
    }

    @Override
    public void showRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            showLoadingScreen();
        } else {
            hideLoadingScreen(false);
        }
    }

    @Override
    public void showInvoice(DetailInvoice detailInvoice) {

        // Each resume reloads and calls this again, so the earlier header and footer are removed
        // first; without this the list would gain another pair on every reload.
        if (itemsListHeaderView != null) {
            itemsListView.removeHeaderView(itemsListHeaderView);
        }
        if (itemsListFooterView != null) {
            itemsListView.removeFooterView(itemsListFooterView);
        }
        InvoiceDetailItemAdapter itemAdapter = new InvoiceDetailItemAdapter(this, detailInvoice);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //headerView
        if (detailInvoice.invoiceDetailItemArrayList != null && detailInvoice.invoiceDetailItemArrayList.size() > 0) {
            itemsListHeaderView = inflater.inflate(R.layout.list_section_dense_w_title, itemsListView, false);
            TextView itemHeadTextView = itemsListHeaderView.findViewById(R.id.titleTextView);
            itemHeadTextView.setText("Items");
            itemsListHeaderView.findViewById(R.id.sectionTopBorder).setVisibility(View.INVISIBLE);
            itemsListView.addHeaderView(itemsListHeaderView, null, false);
        }


        //Footer
        itemsListFooterView = inflater.inflate(R.layout.invoice_footer_layout, itemsListView, false);
        TextView subTotalTextView = itemsListFooterView.findViewById(R.id.subtotalTextView);
        String subTotalStr = AppUtil.formatCurrency(detailInvoice.currencySymbol, detailInvoice.subtotal);
        subTotalTextView.setText(subTotalStr);
        TextView totalTextView = itemsListFooterView.findViewById(R.id.totalTextView);
        String totalStr = AppUtil.formatCurrency(detailInvoice.currencySymbol, detailInvoice.total);
        totalTextView.setText(totalStr);

        // Status is chosen in order: PAID first, then VOID, then the overdue flag, and anything
        // else shows as due. The paid text is the status word, a space and the paid date,
        // upper-cased as a whole so the month text from the date is upper case too.
        if (detailInvoice.status == Invoice.InvoiceStatus.PAID) {
            String paidStr = detailInvoice.getStatusString(this).toUpperCase()
                    + " "
                    + AppUtil.dateStringMMMD_YYYY(this, detailInvoice.paidTimestamp, TimeZone.getDefault());
            statusTextView.setTextColor(ContextCompat.getColor(this, R.color.invoice_paid));
            statusTextView.setText(paidStr.toUpperCase());
        } else if (detailInvoice.status == Invoice.InvoiceStatus.VOID) {
            statusTextView.setTextColor(ContextCompat.getColor(this, R.color.invoice_void));

            statusTextView.setText(detailInvoice.getStatusString(this).toUpperCase());

        } else if (detailInvoice.overdue) {
            statusTextView.setTextColor(ContextCompat.getColor(this, R.color.invoice_overdue));
            statusTextView.setText(detailInvoice.getStatusString(this).toUpperCase());
        } else {
            statusTextView.setTextColor(ContextCompat.getColor(this, R.color.invoice_due));
            statusTextView.setText(detailInvoice.getStatusString(this).toUpperCase());
        }
        titleTextView.setText(detailInvoice.name);


        // The whole footer text area is hidden when both payment instructions and tax number are
        // null or empty; otherwise each empty one is hidden on its own, so only present lines
        // show.
        if ((detailInvoice.paymentInstructions != null && !detailInvoice.paymentInstructions.isEmpty())
                || (detailInvoice.taxNumber != null && !detailInvoice.taxNumber.isEmpty())) {
            TextView footerInstructionTextView = itemsListFooterView.findViewById(R.id.footerInstructionTextView);
            if (detailInvoice.paymentInstructions != null && !detailInvoice.paymentInstructions.isEmpty()) {
                footerInstructionTextView.setText(detailInvoice.paymentInstructions);
            } else {
                footerInstructionTextView.setVisibility(View.GONE);
            }
            TextView footerTaxNumberTextView = itemsListFooterView.findViewById(R.id.footerTaxNumberTextView);
            if (detailInvoice.taxNumber != null && !detailInvoice.taxNumber.isEmpty()) {
                footerTaxNumberTextView.setText(getString(R.string.InvoiceDetail_TaxNumber) + detailInvoice.taxNumber);
            } else {
                footerTaxNumberTextView.setVisibility(View.GONE);
            }
        } else {
            itemsListFooterView.findViewById(R.id.footerTextAreaLayout).setVisibility(View.GONE);
        }
        // Header and footer go in before setAdapter, which older ListView versions require; the
        // footer is non-selectable like the header.
        itemsListView.addFooterView(itemsListFooterView, null, false);
        itemsListView.setAdapter(itemAdapter);


        itemsListView.refreshDrawableState();

        String dueString = AppUtil.dateStringMMMD_YYYY(this, detailInvoice.dueTimestamp, TimeZone.getDefault());
        dueDateTextView.setText(dueString);

        invoiceNumTextView.setText(String.format(Locale.getDefault(), "#%s", detailInvoice.invoiceNumber));

        // The pay button shows for any status other than PAID, but only when the venue settings
        // report at least one payment method; INVISIBLE keeps its layout space.
        if (detailInvoice.status != Invoice.InvoiceStatus.PAID && VenueSettings.with(this).hasAnyPaymentMethods()) {
            payFloatingActionButton.setVisibility(View.VISIBLE);
        } else {
            payFloatingActionButton.setVisibility(View.INVISIBLE);
        }

        TextView invoiceDateTextView = findViewById(R.id.invoiceDateTextView);
        String dateString = AppUtil.dateStringMMMD_YYYY(this, detailInvoice.createdTimeStamp, TimeZone.getDefault());
        invoiceDateTextView.setText(dateString);

        buildTaxLayout(detailInvoice);
        buildNotes(detailInvoice);

    }
    /**
     * Fills two parallel columns, tax labels in one and amounts in the other, adding one view to
     * each per taxGroup entry so row i of both columns belongs to the same tax. Both are cleared
     * first so a reload replaces the rows. Each key is formatted into the invoiceTaxPercentage
     * string and each Double amount is narrowed to float for formatCurrency; rows follow the map's
     * iteration order.
     */
    public void buildTaxLayout(DetailInvoice detailInvoice){
        LinearLayout taxTitleLayout = findViewById(R.id.taxTitleLayout);
        LinearLayout taxNumberLayout = findViewById(R.id.taxNumberLayout);
        taxTitleLayout.removeAllViews();
        taxNumberLayout.removeAllViews();

        for(Map.Entry<String,Double> entry : detailInvoice.taxGroup.entrySet()){
        TextView extraTitleView = (TextView) LayoutInflater.from(DetailInvoiceActivity.this).inflate(R.layout.invoice_tax_title,taxTitleLayout,false);
            extraTitleView.setText(String.format(getString(R.string.invoiceTaxPercentage), entry.getKey()));

            TextView extraNumberTitleView = (TextView) LayoutInflater.from(DetailInvoiceActivity.this).inflate(R.layout.invoice_tax_number_title,taxNumberLayout,false);
            extraNumberTitleView.setText(AppUtil.formatCurrency(detailInvoice.currencySymbol, entry.getValue().floatValue()));

            taxTitleLayout.addView(extraTitleView);
            taxNumberLayout.addView(extraNumberTitleView);
        }
    }
    /**
     * Reveals the notes area and fills its title and text only when AppUtil.isNull does not report
     * the notes as null.
     */
    public void buildNotes(DetailInvoice detailInvoice){
        if(!AppUtil.isNull(detailInvoice.notes)){
        LinearLayout invoiceNotesAreaLayout = findViewById(R.id.invoiceNotesAreaLayout);
        invoiceNotesAreaLayout.setVisibility(View.VISIBLE);
        LinearLayout invoiceNotesLayout = findViewById(R.id.invoiceNotesLayout);
        TextView invoiceNotesTitleTextView = invoiceNotesLayout.findViewById(R.id.titleTextView);
        invoiceNotesTitleTextView.setText("Notes");
        TextView invoiceNotesTextView = invoiceNotesLayout.findViewById(R.id.subtitleTextView);
        invoiceNotesTextView.setText(detailInvoice.notes);
            }
    }
    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * shouldResend is true when sending the email failed and false when loading the invoice
     * failed. After a failed load the dialog adds the invoiceErrorDetailNoRetry text and OK closes
     * the screen; after a failed email OK runs nothing, so the invoice stays on screen.
     */
    @Override
    public void showError(int responseCode, String responseMessage, String realResponse, boolean shouldResend) {
        final boolean isSendEmail = shouldResend;

        ApiErrorDialogButton okButton = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
            @Override
            public void run() {
                if (!isSendEmail) {
                    close();
                }
            }
        });

        if (shouldResend) {
            new ApiErrorDialogUtil(this,
                    responseCode,
                    responseMessage,
                    realResponse,
                    null,
                    okButton,
                    null,
                    null);
        } else {
            new ApiErrorDialogUtil(this,
                    responseCode,
                    responseMessage,
                    realResponse,
                    getString(R.string.invoiceErrorDetailNoRetry),
                    okButton,
                    null,
                    null);
        }
    }
}
