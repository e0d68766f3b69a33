/*
 * Feeds a list view with the line items of one DetailInvoice, one row per item, using a single
 * three-text layout. The constructor keeps the invoice's item list and the invoice itself, because
 * getView reads the currency symbol from the invoice and everything else from the item at the
 * row's position. Rows are reused through a tag holder, and no row can be tapped.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.DetailInvoice;
import prilatia.net.optixapp.dataModels.InvoiceDetailItem;
import prilatia.net.optixapp.utilities.AppUtil;

public class InvoiceDetailItemAdapter extends BaseAdapter {

    private final int SECTION = 0;
    private final int CELL = 1;

    Context mContext;
    ArrayList<InvoiceDetailItem> invoiceDetailItemArrayList;
    private DetailInvoice detail;

    public InvoiceDetailItemAdapter(Context context, DetailInvoice detail) {
        this.mContext = context;
        // The invoice's list is stored by reference, so it must not be null (getCount reads its
        // size), and changes to it show after notifyDataSetChanged.
        this.invoiceDetailItemArrayList = detail.invoiceDetailItemArrayList;
        this.detail = detail;
    }

    @Override
    public int getCount() {
        return invoiceDetailItemArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return invoiceDetailItemArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the one CELL layout, so any recycled view fits any position.
        return CELL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ItemViewHolder viewHolder;


        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_item_w_title_value_subtitle, null);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.valueTextView);
            viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);

            convertView.setTag(viewHolder);
        } else {
            // This cast holds because every view this adapter builds is tagged with an
            // ItemViewHolder above.
            viewHolder = (ItemViewHolder) convertView.getTag();
        }


        if (type == CELL) {
            InvoiceDetailItem invoiceDetailItem = invoiceDetailItemArrayList.get(position);

            viewHolder.titleTextView.setText(invoiceDetailItem.name);
            // The row value is quantity times unit price, e.g. a quantity of 2.5 at a price of 4
            // gives 10, formatted with the invoice's currency symbol.
            viewHolder.valueTextView.setText(AppUtil.formatCurrency(detail.currencySymbol, invoiceDetailItem.quantity * invoiceDetailItem.price));
            String quantity;
            // A whole quantity such as 3.0 is shown as 3, while a fractional one such as 1.5 keeps
            // its decimal form.
            if (invoiceDetailItem.quantity % 1 == 0)
                quantity = String.valueOf((int) invoiceDetailItem.quantity);
            else
                quantity = String.valueOf((invoiceDetailItem.quantity));
            // Items with a positive mpId or opId get a first line of quantity, " x " and the
            // formatted unit price above the description; other items show the description alone.
            String description = invoiceDetailItem.mpId > 0 || invoiceDetailItem.opId > 0 ? quantity + " x " + AppUtil.formatCurrency(detail.currencySymbol, invoiceDetailItem.price) + "\n" + invoiceDetailItem.description : invoiceDetailItem.description;
            viewHolder.subtitleTextView.setText(description);
        }


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are display only, so returning false keeps them from being selected or clicked.
        return false;
    }

    static class ItemViewHolder {
        TextView titleTextView;
        TextView valueTextView;
        TextView subtitleTextView;
    }
}
