/*
 * Contract between the invoice detail screen and its view model: the View side only renders state,
 * shows messages and closes, while the ViewModel side keeps the invoice identity from the starting
 * intent, loads details and sends email.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.os.Bundle;

import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface InvoiceDetailLifecycle {

    interface View extends Lifecycle.View {

        void close();

        void showRefreshing(boolean isRefreshing);

        void showToast(String text);

        /**
         * shouldResend is true for a failed email request and false for a failed invoice load, as
         * the view model passes it.
         */
        void showError(int responseCode, String responseMessage, String realResponse, boolean shouldResend);

        void showInvoice(DetailInvoice detailInvoice);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        void initState(Intent intent);

        void saveState(Bundle outState);

        DetailInvoice getInvoice();

        boolean isOrganizationInvoice();

        void loadInvoice();

        void sendEmail(String email, boolean isOrgInvoice);
    }
}
