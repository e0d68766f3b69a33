/*
 * A deprecated version of the cost-row adapter. It builds the same ordered BookingCostCell rows
 * from a BookingCost, the selected plan and the invoice type, but inflates layouts that also hold
 * an icon view. The constructor decides which rows appear and fixes the list. getView inflates or
 * reuses a view according to the cell type, fills the title and subtitle, puts the plan icon on
 * the first row only, and colours red cells. Only position 0, which is always the plan row, is
 * enabled.
 */
package prilatia.net.optixapp.bookings.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;

@Deprecated
public class BookingCostAdapterWithIcon extends BaseAdapter {

    /**
     * Fixed once construction ends. Positions in this list are the positions the list view asks
     * about.
     */
    private ArrayList<BookingCostCell> cellInfoArrayList;
    private Context context;
    /**
     * Switches single-line rows to the padded icon layout. It is checked only at inflate time.
     */
    private boolean morePadding = false;

    public BookingCostAdapterWithIcon(Context context, BookingCost bookingCost, MemberPlan selectedPlan, Invoice.Type selectedInvoiceType, boolean showTotal) {
        this.context = context;
        cellInfoArrayList = new ArrayList<>();
        // Always true, so the plan row is at index 0. Both the icon logic and isEnabled rely on
        // this.
        if (BookingCostCell.showPlanRow(bookingCost)) {
            // 1. plan name and type
            cellInfoArrayList.add(BookingCostCell.buildPlanRow(context, bookingCost, selectedPlan, selectedInvoiceType));
        }

        if (BookingCostCell.showRateRow(bookingCost, selectedPlan)) {
            // 2. rate
            cellInfoArrayList.add(BookingCostCell.buildRateRow(context, bookingCost, selectedPlan));
        }

        if (BookingCostCell.showPlanUsageRow((selectedPlan))) {
            // 3. plan usage
            cellInfoArrayList.add(BookingCostCell.buildPlanUsageRow(context, bookingCost));
        }

        if (BookingCostCell.showPlanBalanceRow(bookingCost, selectedPlan)) {
            // 4. after purchasing plan balance
            cellInfoArrayList.add(BookingCostCell.buildPlanBalanceRow(context, bookingCost));
        }

        if (BookingCostCell.showOverageRow(bookingCost, selectedPlan)) {
            // 5. overage
            cellInfoArrayList.add(BookingCostCell.buildOverageRow(context, bookingCost, selectedPlan));
        }

        if (BookingCostCell.showDiscountRow(bookingCost, selectedPlan)) {
            // 6. discount
            cellInfoArrayList.add(BookingCostCell.buildDiscountRow(context, bookingCost, selectedPlan));
        }

        if (BookingCostCell.showTaxRow(bookingCost)) {
            // 7. taxes
            cellInfoArrayList.add(BookingCostCell.buildTaxRow(context, bookingCost));
        }

        // The four-argument constructor passes false here, so its lists never end with a total
        // row.
        if (showTotal) {
            if (BookingCostCell.showTotalRow(context, bookingCost)) {
                // 8. total
                cellInfoArrayList.add(BookingCostCell.buildTotalRow(context, bookingCost));
            }
        }
    }

    public BookingCostAdapterWithIcon(Context context, BookingCost bookingCost, MemberPlan selectedPlan, Invoice.Type selectedInvoiceType) {
        this(context, bookingCost, selectedPlan, selectedInvoiceType, false);
    }

    @Override
    public int getCount() {
        return cellInfoArrayList.size();
    }

    @Override
    public BookingCostCell getItem(int position) {
        return cellInfoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingCostCellViewHolder bookingCostCellViewHolder = null;
        BookingCostCell cellInfo = getItem(position);
        if (convertView != null) {
            bookingCostCellViewHolder = (BookingCostCellViewHolder) convertView.getTag();
            // Recycled views are accepted only when they were inflated for the same cell type.
            // Otherwise the missing subtitle view or leftover red text would leak into another
            // kind of row.
            if (bookingCostCellViewHolder.type != cellInfo.type) {
                convertView = null; // invalid view should create a new one
            }
        }
        if (convertView == null) {
            bookingCostCellViewHolder = new BookingCostCellViewHolder();
            final LayoutInflater inflater = LayoutInflater.from(context);
            if (cellInfo.type == BookingCostCell.SINGLE_LINE_CELL) {
                if (morePadding) {
                    convertView = inflater.inflate(R.layout.list_item_w_icon_title_padding, parent, false);
                } else {
                    convertView = inflater.inflate(R.layout.list_item_w_icon_title, parent, false);
                }
            } else {
                convertView = inflater.inflate(R.layout.list_item_w_icon_title_subtitle, parent, false);
                // Single-line icon layouts never get a subtitle view, so subtitleTextView stays
                // null for them.
                bookingCostCellViewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
            }
            bookingCostCellViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            // Present in all three icon layouts. The icon is set or cleared on every bind below.
            bookingCostCellViewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
            bookingCostCellViewHolder.type = cellInfo.type;
            convertView.setTag(bookingCostCellViewHolder);
        }
        bookingCostCellViewHolder.titleTextView.setText(cellInfo.title);
        if (cellInfo.type != BookingCostCell.SINGLE_LINE_CELL) {
            bookingCostCellViewHolder.subtitleTextView.setText(cellInfo.subtitle);
        }
        // The background is cleared for every other position. A view recycled from position 0
        // would otherwise still show the plan icon on another row.
        if (position == 0) {
            bookingCostCellViewHolder.iconImageView.setBackgroundResource(R.drawable.ic_plan);
        } else {
            bookingCostCellViewHolder.iconImageView.setBackground(null);
        }

        // Only red cells are coloured, and the colour is never undone. The type check keeps red
        // views limited to red cells.
        if (cellInfo.type == BookingCostCell.RED_CELL) {
            bookingCostCellViewHolder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.alert_red));
            bookingCostCellViewHolder.subtitleTextView.setTextColor(ContextCompat.getColor(context, R.color.alert_red));
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the plan row at index 0 can be selected.
        if (position == 0) {
            return true; // plan row
        } else {
            return false;
        }
    }

    /**
     * Must be called before the list first lays out its rows. Views already inflated keep their
     * unpadded layout when reused.
     */
    public void setMorePadding() {
        morePadding = true;
    }

    private class BookingCostCellViewHolder {

        TextView titleTextView;
        TextView subtitleTextView;
        /**
         * Inflated only for rows of the stored type. subtitleTextView is null when that type is
         * SINGLE_LINE_CELL.
         */
        ImageView iconImageView;
        int type;
    }
}
