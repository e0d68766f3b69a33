/*
 * Scheduled job that fetches the authenticated member's invoices and counts those that are due or
 * overdue with a non-zero total. It stores that count and broadcasts an invoice notification
 * event. The job stays running after onStartJob while the API call is pending. Each callback, and
 * any exception while starting the call, ends it through jobFinished using the parameters saved in
 * onStartJob.
 */
package prilatia.net.optixapp.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.fragments.InvoiceListFragment;
import prilatia.net.optixapp.utilities.Events;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;

import timber.log.Timber;

public class InvoiceService extends JobService implements APIUserService.APIUserService_GetUserInvoices {

    static final int JOB_ID = 1005;

    private JobParameters params;

    public static void sync(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // A one millisecond minimum latency and deadline make the job run almost immediately;
        // scheduling again with the same id replaces any pending job.
        JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, InvoiceService.class))
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build();

        jobScheduler.schedule(job);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        this.params = params;
        checkUnreadInvoices();
        // True tells the scheduler that the work continues asynchronously and will end with
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means an interrupted run is not rescheduled.
        return false;
    }

    private void checkUnreadInvoices() {
        User authUser = APIAuthService.getAuthenticatedUser(this);

        try {
            APIUserService service = new APIUserService(this);
            // Any exception here, including reading memberId when no user is authenticated, lands
            // in the catch and finishes the job.
            service.getUserInvoices(authUser.memberId, this, APIUserService.InvoiceType.Member, InvoiceListFragment
                    .InvoiceFilterMode.All);
        } catch (Exception ex) {
            Timber.e("Invoice service error");
            jobFinished(params, false);
        }
    }

    @Override
    public void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> allInvoices, APIUserService.InvoiceType type) {
        int overdueInvoices = 0;
        for (int i = 0; i < allInvoices.size(); i++) {
            // Example: an overdue invoice of 50, a due invoice of 0 and a settled invoice of 30
            // give a count of 1.
            if ((allInvoices.get(i).overdue || allInvoices.get(i).due) && allInvoices.get(i).total != 0) {
                overdueInvoices++;
            }
        }

        RxBus.instance().send(Events.invoiceNotification());

        PersistenceUtil.setOverdueInvoicesCount(this, overdueInvoices);
        jobFinished(params, false);
    }

    @Override
    public void apiUserService_GetUserInvoicesFailed(int errorCode, String errorMessage, String errorDescription) {
        jobFinished(params, false);
    }
}
