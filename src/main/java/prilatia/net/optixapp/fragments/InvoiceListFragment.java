/*
 * Lists the authenticated user's invoices together with those of the user's organizations,
 * filtered by a mode and grouped under month headers, newest first. RetrieveInvoices starts two
 * requests, one for member invoices and one for organizations, and the organizations reply queues
 * one invoice request per organization. Every request tag goes into responseKeysArray, which
 * serves as a pending count: each success removes one entry, and once it is empty RefreshListData
 * merges both invoice lists, sorts them and rebuilds the adapter. Any failure stops the spinner,
 * cancels the pending requests and offers a retry dialog. onPause cancels the requests and
 * onResume fetches again.
 */
package prilatia.net.optixapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.adapters.InvoicesAdapter;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.services.InvoiceService;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.widgets.BottomSheetDelegate;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

public class InvoiceListFragment extends Fragment
        implements APIUserService.APIUserService_GetUserInvoices,
        APIUserService.APIUserService_GetUserOrganizations {

    public static final int INVOICE_DETAIL_CODE = 4029;
    /**
     * Argument key under which onCreate reads a serialized InvoiceFilterMode.
     */
    public static final String INVOICE_TYPE = "invoice_type";

    private User user;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FullsizeMessageFragment fullsizeMessage;
    private APIUserService service;
    /**
     * Tags of the requests still outstanding; its size, not its contents, decides when the list is
     * rebuilt.
     */
    private ArrayList<String> responseKeysArray;
    /**
     * Member and organization results are gathered separately; each list is null until its first
     * reply and again after every clear.
     */
    private ArrayList<Invoice> memberArrayList;
    private ArrayList<Invoice> organizationArrayList;
    private ListView listView;
    /**
     * Filter passed to every invoice request; stays Unpaid when the fragment has no arguments.
     */
    private InvoiceFilterMode mode = InvoiceFilterMode.Unpaid;

    public static InvoiceListFragment newInstance() {
        return new InvoiceListFragment();
    }

    public enum InvoiceFilterMode {
        Unpaid,
        Paid,
        All,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        responseKeysArray = new ArrayList<>();
        user = APIAuthService.getAuthenticatedUser(getContext());

        if (getArguments() != null) {
            mode = (InvoiceFilterMode)getArguments().getSerializable(INVOICE_TYPE);
        }

        InvoiceService.sync(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invoice_list, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.invoiceSwipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RetrieveInvoices();
            }
        });

        listView = (ListView)view.findViewById(R.id.invoiceListView);
        fullsizeMessage = (FullsizeMessageFragment)getChildFragmentManager()
                .findFragmentById(R.id.fullsize_message_fragment);
        // The embedded message fragment starts hidden and is shown only when a refresh yields no
        // rows; the layout must contain a child fragment with this id.
        fullsizeMessage.getView().setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only inside ActiveBookingActivity is the list handed to the activity's bottom-sheet
        // delegate.
        if (getActivity() instanceof ActiveBookingActivity) {
            BottomSheetDelegate delegate = ((ActiveBookingActivity) getActivity()).
                    getBottomSheetDelegate();
            delegate.setSheetOffsetForScrollableElement(listView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // listView is null until onCreateView has run, so no fetch starts before the views exist.
        if (this.listView != null) {
            RetrieveInvoices();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Outstanding requests are cancelled here; onResume starts a fresh refresh.
        cancelAllAPIServices();
    }

    public void RetrieveInvoices()
    {
        // Cancels the previous round's tags and drops its stored results before a new service is
        // created. Example: two tags are queued here; if the organizations reply lists three
        // organizations, the count goes 2 to 1 to 4, and the rebuild runs after the member reply
        // and the three organization invoice replies.
        swipeRefreshLayout.setRefreshing(true);
        ClearInvoiceStorageArrays();

        service = new APIUserService(getContext());
        responseKeysArray.add(service.getUserInvoices(user.memberId, this, APIUserService.InvoiceType.Member, this.mode));
        responseKeysArray.add(service.getUserOrganizations(true,this));
    }

    /**
     * Resets a round: nulls both result lists and cancels each stored tag through the current
     * service. On the first call the tag list is empty, so the still-null service is never used.
     */
    private void ClearInvoiceStorageArrays()
    {
        if (memberArrayList != null)
        {
            memberArrayList.clear();
            memberArrayList = null;
        }
        if (organizationArrayList != null)
        {
            organizationArrayList.clear();
            organizationArrayList = null;
        }
        if (responseKeysArray != null)
        {
            for (String key:responseKeysArray)
            {
                service.cancelRequestTag(key);
            }
            responseKeysArray.clear();
        }
    }

    private void RefreshListData()
    {

        if (getContext() != null) {
            final ArrayList<Object> adapterObjects = new ArrayList<>();
            ArrayList<Invoice> invoiceArrayList = new ArrayList<>();
            if ((this.memberArrayList != null) && (this.memberArrayList.size() > 0)) {
                invoiceArrayList.addAll(this.memberArrayList);
            }
            if ((this.organizationArrayList != null) && (this.organizationArrayList.size() > 0)) {
                invoiceArrayList.addAll(this.organizationArrayList);
            }
            // Clearing after the copy leaves both fields null for the next round; callers reach
            // this point only with an empty tag list, so nothing is cancelled.
            ClearInvoiceStorageArrays();
            if (invoiceArrayList.size() > 0) {
                Collections.sort(invoiceArrayList, new Comparator<Invoice>() {
                    @Override
                    public int compare(Invoice o1, Invoice o2) {
                        // Sorted by dueTimestamp in descending order, so the latest due date comes
                        // first and invoices of the same month sit next to each other, which the
                        // header loop relies on.
                        return Integer.valueOf(o2.dueTimestamp).compareTo(o1.dueTimestamp);
                    }
                });
            }
            int yearMonth = -1; // arbitrary start condition so first iteration is guaranteed to add date
            for (final Invoice invoice : invoiceArrayList) {
                // Invoices with a zero total get no row and never open a month header.
                if (invoice.total != 0) {
                    Calendar cal = AppUtil.getCalendarInstance(TimeZone.getDefault());
                    // dueTimestamp is in seconds; the long literal 1000l makes the product a long,
                    // so large second counts do not overflow int.
                    cal.setTimeInMillis(invoice.dueTimestamp*1000l);

                    // Calendar.MONTH is zero-based (0 to 11), so year*100+month gives each month
                    // its own key; the last month of one year and the first month of the next
                    // differ by 89.
                    int yyyymm = cal.get(Calendar.YEAR)*100 + cal.get(Calendar.MONTH);
                    if (yearMonth < 0 || yearMonth != yyyymm) {
                        // New month: add a month header before the invoice
                        yearMonth = yyyymm;
                        adapterObjects.add(AppUtil.dateStringMMMMYYYY(getContext(), invoice.dueTimestamp, TimeZone.getDefault()));
                    }
                    adapterObjects.add(invoice);
                }
            }
            // The rows mix String month headers with Invoice objects in one list.
            final InvoicesAdapter adapter = new InvoicesAdapter(this.getContext(), adapterObjects);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only Invoice rows open the detail screen; taps on header rows are ignored.
                    if (adapterObjects != null && adapterObjects.get(position) instanceof Invoice) {
                        Invoice invoice = (Invoice) adapterObjects.get(position);
                        OptixNavUtils.Payments.showInvoiceDetail(getContext(), invoice);
                    }
                }
            });

            swipeRefreshLayout.setRefreshing(false);
            // The empty-state panel is shown when no rows were built; Unpaid and Paid set their
            // own message types, while All keeps the panel's current type.
            if (this.fullsizeMessage != null && (this.fullsizeMessage.getView() != null)) {
                if (adapter.getCount() == 0) {
                    this.fullsizeMessage.getView().setVisibility(View.VISIBLE);
                    if (this.mode == InvoiceFilterMode.Unpaid) {
                        this.fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_UNPAID_INVOICES);

                    } else if (this.mode == InvoiceFilterMode.Paid) {
                        this.fullsizeMessage.setType(WarningMessageLayout.MessageType.NO_PAID_INVOICES);
                    }
                } else {
                    this.fullsizeMessage.getView().setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Cancels and forgets each outstanding tag; with no tags, or no service yet, it does nothing.
     */
    private void cancelAllAPIServices()
    {
        if ((responseKeysArray != null) && (responseKeysArray.size() > 0))
        {
            if (service != null)
            {
                for (String key:responseKeysArray)
                {
                    service.cancelRequestTag(key);
                }
                responseKeysArray.clear();
            }
        }
    }
    /**
     * The Cancel runnable is empty, so only Retry starts new work, by running a full
     * RetrieveInvoices round. The host activity must be a GenericActivity for the cast.
     */
    private void showRetryDialog(int code, String message, String detail) {
        ApiErrorDialogButton cancelButton = new ApiErrorDialogButton(
                getString(R.string.apiError_Cancel), new Runnable() {
            @Override
            public void run() {
                //  Override default behavior to not retry.
            }
        });
        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(
                getString(R.string.apiError_Retry), new Runnable() {
            @Override
            public void run() {
                RetrieveInvoices();
            }
        });
        new ApiErrorDialogUtil((GenericActivity) getActivity(),
                code, message, detail,
                getString(R.string.invoiceErrorDetail), null,
                cancelButton, retryButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes the oldest entry no matter which request finished, so the list acts as a counter;
     * tag strings are never matched to replies.
     */
    public void removeItemFromResponseKeysArray()
    {
        if (responseKeysArray.size() > 0)
        {
            responseKeysArray.remove(0);
        }
    }

    /**
     * Results are appended to the list for their type; a type other than Member or Organization is
     * neither stored nor counted.
     */
    @Override    public void apiUserService_GetUserInvoicesSuccess(ArrayList<Invoice> invoices, APIUserService.InvoiceType invoiceType)
    {
        if (invoiceType == APIUserService.InvoiceType.Member)
        {
            if (this.memberArrayList == null)
            {
                this.memberArrayList = new ArrayList<>();
            }
            this.memberArrayList.addAll(invoices);
            removeItemFromResponseKeysArray();
        }
        else if (invoiceType == APIUserService.InvoiceType.Organization)
        {
            if (this.organizationArrayList == null)
            {
                this.organizationArrayList = new ArrayList<>();
            }
            this.organizationArrayList.addAll(invoices);
            removeItemFromResponseKeysArray();
        }

        // Only the last outstanding reply triggers the rebuild; earlier replies just accumulate.
        if (responseKeysArray.size() == 0)
        {
            RefreshListData();
        }
    }


    @Override
    public void apiUserService_GetUserInvoicesFailed(int code, String message, String detail)
    {
        // Ends the round: remaining requests are cancelled, but results already stored stay until
        // the next RetrieveInvoices clears them.
        swipeRefreshLayout.setRefreshing(false);
        cancelAllAPIServices();
        showRetryDialog(code, message, detail);
    }

    @Override
    public void apiUserService_GetUserOrganizationsSuccess(ArrayList<Organization> organizations)
    {
        // This reply's own tag is removed first, then one tagged invoice request is queued per
        // organization. With no organizations and the member reply already in, the count reaches
        // zero and the list is rebuilt here.
        removeItemFromResponseKeysArray();
        try
        {
            for (Organization organization:organizations)
            {
                int orgId = organization.organizationId;
                responseKeysArray.add(service.getUserInvoices(orgId, this, APIUserService.InvoiceType.Organization, this.mode));
            }
        }
        catch (Exception ignored)
        {
            // An exception while queueing only stops the spinner; requests queued before it stay
            // counted.
            swipeRefreshLayout.setRefreshing(false);
        }
        if (responseKeysArray.size() == 0)
        {
            this.RefreshListData();
        }
    }

    @Override
    public void apiUserService_GetUserOrganizationsFailed(int code, String message, String detail)
    {
        swipeRefreshLayout.setRefreshing(false);
        cancelAllAPIServices();
        showRetryDialog(code, message, detail);
    }


}
