/*
 * Builds a fixed, ordered list of booking cost rows from the booking cost, selected plan and
 * invoice type, then shows them in a RecyclerView. The list is built once, at construction, and a
 * row is added only when its BookingCostCell show check passes. This gives the order plan, rate,
 * plan usage, plan balance, overage, discount, tax, then total. Each row's type chooses both the
 * layout inflated in onCreateViewHolder, through getItemViewType, and the text styling applied in
 * onBindViewHolder. Different inputs need a new adapter, because nothing rebuilds the list.
 */
package prilatia.net.optixapp.bookings.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan

class BookingCostRecyclerAdapter(
        private val context: Context,
        bookingCost: BookingCost?,
        selectedPlan: MemberPlan?,
        selectedInvoice: Invoice.Type?,
        showTotal: Boolean = false)
    : RecyclerView.Adapter<BookingCostRecyclerAdapter.ViewHolder>(){

    /**
     * Read on every bind and attached only to selectable rows, so it must be assigned before rows
     * bind to reach them.
     */
    var clickListener: View.OnClickListener? = null

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * toList turns the builder into a read-only snapshot, so getItemCount and positions stay fixed
     * for the adapter's lifetime.
     */
    private val cellInfoList = ArrayList<BookingCostCell>().apply {

        if (BookingCostCell.showPlanRow(bookingCost))
            add(BookingCostCell.buildPlanRow(context, bookingCost, selectedPlan, selectedInvoice))

        if (BookingCostCell.showRateRow(bookingCost, selectedPlan))
            add(BookingCostCell.buildRateRow(context, bookingCost, selectedPlan))

        if (BookingCostCell.showPlanUsageRow(selectedPlan))
            add(BookingCostCell.buildPlanUsageRow(context, bookingCost))

        if (BookingCostCell.showPlanBalanceRow(bookingCost, selectedPlan))
            add(BookingCostCell.buildPlanBalanceRow(context, bookingCost))

        if (BookingCostCell.showOverageRow(bookingCost, selectedPlan))
            add(BookingCostCell.buildOverageRow(context, bookingCost, selectedPlan))

        if (BookingCostCell.showDiscountRow(bookingCost, selectedPlan))
            add(BookingCostCell.buildDiscountRow(context, bookingCost, selectedPlan))

        if (BookingCostCell.showTaxRow(bookingCost))
            add(BookingCostCell.buildTaxRow(context, bookingCost))

        // showTotal is tested first, so when it is false the short-circuit skips showTotalRow and
        // no total row is added, whatever the cost holds.
        if (showTotal && BookingCostCell.showTotalRow(context, bookingCost))
            add(BookingCostCell.buildTotalRow(context, bookingCost))

    }.toList()


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cellInfo = getItem(position)

        holder.titleTextView.text = cellInfo.title
        // Type 2 cells use the title-only layout
        if (cellInfo.type != BookingCostCell.SINGLE_LINE_CELL) {
            // The safe call covers a holder whose layout has no subtitle view, where
            // subtitleTextView is null.
            holder.subtitleTextView?.text = cellInfo.subtitle
        }

        // Type 1 cells are shown in the alert colour
        if (cellInfo.type == BookingCostCell.RED_CELL) {
            holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.alert_red))
            holder.subtitleTextView?.setTextColor(ContextCompat.getColor(context, R.color.alert_red))
        }

        if (cellInfo.selectable) {
            holder.itemView.setOnClickListener(clickListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is the cell's type from getItemViewType. Only SINGLE_LINE_CELL gets the
        // title-only layout, and any other type, including RED_CELL, gets the title and subtitle
        // layout.
        val view = if (viewType == BookingCostCell.SINGLE_LINE_CELL) {
            inflater.inflate(R.layout.list_item_w_title, parent, false)
        } else {
            inflater.inflate(R.layout.list_item_w_title_subtitle, parent, false)
        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int
            = cellInfoList.size

    override fun getItemViewType(position: Int): Int
            = getItem(position).type

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getItemCount.
     */
    fun getItem(position: Int): BookingCostCell
            = cellInfoList[position]

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById<TextView>(R.id.titleTextView)
        /**
         * Nullable because findViewById finds nothing when the inflated layout lacks this id.
         */
        val subtitleTextView: TextView? = itemView.findViewById<TextView>(R.id.subtitleTextView)
    }

}
