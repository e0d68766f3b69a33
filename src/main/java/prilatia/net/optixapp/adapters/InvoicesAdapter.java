/*
 * Renders a mixed list of section headers and invoices. Any String element becomes a header row,
 * and every other element is cast to Invoice and drawn with its due date, number, party name,
 * status and total. getItemViewType decides the kind for each element. getView inflates and tags a
 * matching layout only when no recycled view is passed in, so it relies on the list view to
 * recycle within one type. Only invoice rows can be tapped.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;

public class InvoicesAdapter extends BaseAdapter {
    private final int SECTION = 0;
    private final int CELL = 1;
    Context mContext;
    /**
     * Elements must be Strings (headers) or Invoices, since any other element is cast to Invoice
     * in getView.
     */
    ArrayList<Object> invoicesArrayList;

    public InvoicesAdapter(Context context, ArrayList<Object> invoicesArrayList) {
        this.mContext = context;
        this.invoicesArrayList = invoicesArrayList;
    }

    @Override
    public int getCount() {
        return invoicesArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return invoicesArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // With two types the list view recycles headers only into headers and cells only into
        // cells, which the tag cast in getView depends on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (invoicesArrayList.get(position) instanceof String) {
            return SECTION;
        } else {
            return CELL;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        InvoiceViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new InvoiceViewHolder();
            if (type == SECTION) {
                LayoutInflater inflater = (LayoutInflater)
                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.list_section_dense_w_title, null);
                // In a header row the month field holds the header title.
                viewHolder.dateMonthTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.sectionGridline = convertView.findViewById(R.id.sectionTopBorder);
            } else if (type == CELL) {
                LayoutInflater inflater = (LayoutInflater)
                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.list_item_dense_w_date_title_subtitle_amount, null);
                viewHolder.dateMonthTextView = (TextView) convertView.findViewById(R.id.dateMonthTextView);
                viewHolder.dateDayTextView = (TextView) convertView.findViewById(R.id.dateDayTextView);
                viewHolder.invoiceNameTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.subtitleNameTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                viewHolder.amountTextView = (TextView) convertView.findViewById(R.id.amountTextview);
                viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.statusTextView);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InvoiceViewHolder) convertView.getTag();
        }

        if (type == CELL) {
            Invoice invoice = (Invoice) invoicesArrayList.get(position);
            Calendar cal = AppUtil.getCalendarInstance(TimeZone.getDefault());
            // dueTimestamp is scaled from seconds to milliseconds in long arithmetic, because
            // multiplying by the long literal keeps large values from overflowing an int.
            cal.setTimeInMillis(invoice.dueTimestamp * 1000L);

            viewHolder.dateMonthTextView.setText(AppUtil.month3Letters(mContext, cal.get(Calendar.MONTH)));
            // The day is zero padded to two digits, e.g. 5 becomes 05.
            viewHolder.dateDayTextView.setText(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));
            viewHolder.invoiceNameTextView.setText("Invoice #" + invoice.invoiceNumber);

            // Paid and void invoices get fixed colors, and any other status is colored by the
            // overdue flag.
            if (invoice.status == Invoice.InvoiceStatus.PAID) {
                viewHolder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_paid));
            } else if (invoice.status == Invoice.InvoiceStatus.VOID) {
                viewHolder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_void));
            } else {
                if (invoice.overdue)
                    viewHolder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_overdue));
                else
                    viewHolder.statusTextView.setTextColor(ContextCompat.getColor(mContext, R.color.invoice_due));
            }

            viewHolder.statusTextView.setText(invoice.getStatusString(mContext).toUpperCase());

            // An organization id of 0 or more wins over a member id. If both are negative, the
            // subtitle is cleared.
            if (invoice.orgId >= 0) {
                viewHolder.subtitleNameTextView.setText(APIVenueService.venue.getOrganizationName(invoice.orgId));

            } else if (invoice.memberId >= 0) {
                // For a member invoice the name shown is the signed-in user's, built from first
                // and last name with the invoiceUserName format string.
                User user = APIAuthService.getAuthenticatedUser(mContext);
                viewHolder.subtitleNameTextView.setText(String.format(mContext.getString(R.string.invoiceUserName), user.firstname, user.lastname));
            } else {
                viewHolder.subtitleNameTextView.setText("");
            }

            viewHolder.amountTextView.setText(AppUtil.formatCurrency(invoice.currencySymbol, invoice.total));
        } else if (type == SECTION) {
            String dateString = (String) invoicesArrayList.get(position);
            // A header at position 0 hides its top gridline so the list does not open with a
            // border, and every later header shows it.
            viewHolder.sectionGridline.setVisibility((position == 0) ? View.GONE : View.VISIBLE);
            viewHolder.dateMonthTextView.setText(dateString);
        }


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only invoice rows respond to taps; headers are inert.
        if (getItemViewType(position) == CELL) {
            return true;
        }
        return false;
    }

    /**
     * A header uses only dateMonthTextView and sectionGridline, and a cell uses every view field
     * except sectionGridline.
     */
    static class InvoiceViewHolder {
        int type;
        TextView dateMonthTextView;
        TextView dateDayTextView;
        TextView invoiceNameTextView;
        TextView subtitleNameTextView;
        TextView amountTextView;
        TextView statusTextView;
        View sectionGridline;
    }
}
