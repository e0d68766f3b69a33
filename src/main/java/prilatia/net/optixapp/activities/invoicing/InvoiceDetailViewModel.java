/*
 * Holds which invoice the detail screen shows and runs its two API requests, fetching the invoice
 * detail and emailing it, passing results to whichever view is attached. initState must run before
 * the first onViewAttached, since attaching calls loadInvoice with the id and type it stored.
 * Between onViewDetached and the next attach the view is null and each callback skips the UI,
 * though a fetched invoice is still kept for getInvoice.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIInvoicingService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.utilities.Lifecycle;

import timber.log.Timber;

public final class InvoiceDetailViewModel implements InvoiceDetailLifecycle.ViewModel,
        APIUserService.APIUserService_GetUserInvoiceDetail,
        APIInvoicingService.APIInvoicingService_SendEmail {

    /**
     * Sentinel passed as the getIntExtra default to tell a missing extra apart; an id equal to
     * Integer.MIN_VALUE would read as missing.
     */
    private final static int NO_VALUE = Integer.MIN_VALUE;

    private InvoiceDetailLifecycle.View view;
    private DetailInvoice detailInvoice;

    private int invoiceId = NO_VALUE;
    private APIUserService.InvoiceType invoiceType = null;

    private final APIUserService apiUserService;
    private final APIInvoicingService apiInvoicingService;

    InvoiceDetailViewModel(@NonNull PrilatiaApplication application) {
        apiUserService = new APIUserService(application);
        apiInvoicingService = new APIInvoicingService(application);
    }


    // VIEW MODEL ///////////////////////////////////////////////////////////////////////////////////

    @Override
    public void initState(Intent intent) {
        invoiceId = intent.getIntExtra(DetailInvoiceActivity.EXTRA_INVOICE_ID, NO_VALUE);
        int tempInvoiceType = intent.getIntExtra(DetailInvoiceActivity.EXTRA_INVOICE_TYPE, NO_VALUE);
        if (tempInvoiceType != NO_VALUE) {
            // Turns the ordinal written by getStartingIntent back into the enum; an ordinal
            // outside values() throws ArrayIndexOutOfBoundsException. With no type extra,
            // invoiceType stays null.
            this.invoiceType = APIUserService.InvoiceType.values()[tempInvoiceType];
        }
    }

    @Override
    public void saveState(Bundle outState) {
    }


    // VIEWMODEL -> VIEW ////////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        this.view = (InvoiceDetailLifecycle.View) view;

        // The load runs when either the id or the type was supplied; the screen closes only when
        // both are missing.
        if (invoiceId != NO_VALUE || invoiceType != null) {
            loadInvoice();

        } else {
            Timber.w("Cannot display invoice detail screen. No invoice details passed. Make sure you pass required information.");
            this.view.close();
        }
    }

    @Override
    public void onViewDetached() {
        view = null;
    }


    // STATE ////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public DetailInvoice getInvoice() {
        return detailInvoice;
    }

    @Override
    public boolean isOrganizationInvoice() {
        return (invoiceType == APIUserService.InvoiceType.Organization);
    }


    // FUNCTIONS ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void loadInvoice() {
        // view is used without a null check, so this must be called while a view is attached, as
        // onViewAttached does.
        this.view.showRefreshing(true);
        apiUserService.getUserInvoiceDetail(invoiceId, invoiceType, this);
    }

    @Override
    public void sendEmail(String address, boolean isOrganizationInvoice) {
        view.showRefreshing(true);
        // The email request uses the id from the intent, not one read from the loaded invoice.
        apiInvoicingService.sendEmail(invoiceId, address, isOrganizationInvoice, this);
    }


    // API CALLBACKS ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void apiUserService_GetUserInvoiceDetailSuccess(DetailInvoice detailInvoice) {
        // Stored before the view check so getInvoice returns it even if the view detached while
        // the request ran.
        this.detailInvoice = detailInvoice;

        if (view != null) {
            view.showRefreshing(false);
            view.showInvoice(detailInvoice);
        }
    }

    @Override
    public void apiUserService_GetUserInvoiceDetailFailed(int responseCode, String responseMessage, String realResponse) {
        if (view != null) {
            view.showRefreshing(false);
            // false marks a load failure, so the view's OK button will close the screen.
            view.showError(responseCode, responseMessage, realResponse, false);
        }
    }

    @Override
    public void apiInvoicingService_SendEmailSuccess(String requestKey) {
        if (view != null) {
            view.showRefreshing(false);
            view.showToast("Email successfully sent");
        }
    }

    @Override
    public void apiInvoicingService_SendEmailFailed(String requestKey, int responseCode, String responseMessage, String realResponse) {
        if (view != null) {
            view.showRefreshing(false);
            // true marks an email failure, so the screen stays open after the error dialog.
            view.showError(responseCode, responseMessage, realResponse, true);
        }
    }
}
