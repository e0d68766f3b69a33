/*
 * Builds the row list for a plan-selection ListView and renders each row. updatePlanList rebuilds
 * the rows in display order: an "available plans" header, one radio row per plan (or a text row
 * when there are none), then, if either invoice option is enabled, a "use no plan" header with
 * member and/or team invoice rows. setSelectedPlan and setSelectedInvoice change only the
 * selection and redraw. getView inflates a layout per row type and caches its views in a holder
 * set as the view's tag. Radio state is worked out at bind time: plan rows compare ids with
 * selectedPlan, and the invoice rows are checked only when selectedPlan is null and
 * selectedInvoice matches.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Invoice;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.utilities.AppUtil;

public class PlansAdapter extends BaseAdapter {

    /**
     * Row type codes, stored in PlanSelectionCellInfo.type and PlanSelectionViewHolder.type;
     * getView compares them to tell whether a recycled view can be reused.
     */
    public static final int SECTION = 0;
    public static final int PLAN_CELL = 1;
    public static final int NO_PLAN_CELL_MEMBER_INVOICE = 2;
    public static final int MEMBER_DISCOUNT_PLAN_CELL = 4;
    public static final int TEXT_CELL = 3;
    public static final int NO_PLAN_CELL_TEAM_INVOICE = 5;
    /**
     * Rows in display order; empty until updatePlanList runs, so getCount is 0 before then.
     */
    private ArrayList<PlanSelectionCellInfo> cellInfoList = new ArrayList<>();
    private Context mContext;

    /**
     * Null means no plan is chosen; the invoice rows then take their checked state from
     * selectedInvoice.
     */
    private MemberPlan selectedPlan;
    private Invoice.Type selectedInvoice;

    /**
     * Stores the initial selection but builds no rows; updatePlanList must be called before
     * anything is shown.
     */
    public PlansAdapter(Context context, MemberPlan selectedPlan, Invoice.Type selectedInvoice) {
        mContext = context;
        this.selectedPlan = selectedPlan;
        this.selectedInvoice = selectedInvoice;
    }
    /**
     * planList must be non-null because its size is read. Example: two plans, showMemberInvoice
     * true, showTeamInvoice false gives five rows: header, plan, plan (last in section), "use no
     * plan" header, member invoice (last in section).
     */
    public void updatePlanList(ArrayList<MemberPlan> planList, MemberPlan selectedPlan, Invoice.Type selectedInvoice,
                               boolean showMemberInvoice, boolean showTeamInvoice) {

        this.selectedPlan = selectedPlan;
        this.selectedInvoice = selectedInvoice;

        this.cellInfoList = new ArrayList<>();

        this.cellInfoList.add(new PlanSelectionCellInfo(SECTION, mContext.getString(R.string.planSelection_available_plans), false));

        if (planList.size() == 0) {
            PlanSelectionCellInfo cellInfo = new PlanSelectionCellInfo(TEXT_CELL, mContext.getString(R.string.planSelection_no_plans_available), false);
            this.cellInfoList.add(cellInfo);
        } else {
            for(MemberPlan plan : planList) {
                PlanSelectionCellInfo cellInfo;
                // Plans with a positive memberDiscount get the taller layout with an extra
                // discount line.
                if (plan.memberDiscount > 0)
                    cellInfo = new PlanSelectionCellInfo(MEMBER_DISCOUNT_PLAN_CELL, plan, true);
                else
                    cellInfo = new PlanSelectionCellInfo(PLAN_CELL, plan, true);
                cellInfoList.add(cellInfo);
            }
        }

        if (showMemberInvoice || showTeamInvoice) {
            cellInfoList.get(cellInfoList.size() - 1).isLastRowInSection = true;
        }

        // Add "Use No Plan" section
        if (showMemberInvoice || showTeamInvoice) {
            cellInfoList.add(new PlanSelectionCellInfo(SECTION, mContext.getString(R.string.planSelection_use_no_plan), false));
        }

        if (showMemberInvoice) {
            cellInfoList.add(new PlanSelectionCellInfo(NO_PLAN_CELL_MEMBER_INVOICE, mContext.getString(R.string.planSelection_add_to_invoice),true));
        }

        if (showTeamInvoice) {
            cellInfoList.add(new PlanSelectionCellInfo(NO_PLAN_CELL_TEAM_INVOICE, mContext.getString(R.string.planSelection_add_to_teams_invoice),true));
        }

        // The list always holds at least the first header, so size - 1 is never negative; this
        // marks the last row of the final section.
        cellInfoList.get(cellInfoList.size() - 1).isLastRowInSection = true;

        this.notifyDataSetChanged();
    }

    /**
     * Leaves the rows as they are; the redraw recomputes every radio button from the new
     * selection.
     */
    public void setSelectedPlan(MemberPlan selectedPlan) {
        this.selectedPlan = selectedPlan;
        this.notifyDataSetChanged();
    }

    public void setSelectedInvoice(Invoice.Type selectedInvoice) {
        this.selectedInvoice = selectedInvoice;
        this.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return cellInfoList.size();
    }

    @Override
    public PlanSelectionCellInfo getItem(int position) {
        return cellInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; row identity comes from position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanSelectionViewHolder viewHolder = null;
        PlanSelectionCellInfo cellInfo = getItem(position);

        // if convertView is available, attempt to re-use old view
        if (convertView != null) {
            viewHolder = (PlanSelectionViewHolder)convertView.getTag();
            // obtain the cached ViewHolder for this view
            if (viewHolder.type != cellInfo.type) {
                // recycled wrong row type, make a new one
                convertView = null;
            }
        }

        // if there is no reusable view, inflate() and make one
        if (convertView == null) {
            viewHolder = new PlanSelectionViewHolder();
            // cache the ViewHolder for later with setTag() / getTag()
            viewHolder.type = cellInfo.type;
            // inflate the nice row and make it a ViewGroup object
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            // Each type gets its own layout and fills only the holder fields that layout has; the
            // rest stay null and are not touched when binding that type.
            if (cellInfo.type == SECTION) {
                convertView = inflater.inflate(R.layout.list_section_w_title, null);
                viewHolder.sectionGridline = convertView.findViewById(R.id.sectionTopBorder);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            } else if (cellInfo.type == PLAN_CELL) {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title_subtitle, null);
                viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radioButton);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.bottomPadding = (ViewGroup)convertView.findViewById(R.id.sectionBottomPadding);
            } else if (cellInfo.type == MEMBER_DISCOUNT_PLAN_CELL) {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title_subtitle_subtitle, null);
                viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                viewHolder.subSubtitleTextView = (TextView) convertView.findViewById(R.id.subSubtitleTextView);
                viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radioButton);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.bottomPadding = (ViewGroup)convertView.findViewById(R.id.sectionBottomPadding);
            } else if (cellInfo.type == NO_PLAN_CELL_MEMBER_INVOICE || cellInfo.type == NO_PLAN_CELL_TEAM_INVOICE) {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title, null);
                viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radioButton);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.bottomPadding = (ViewGroup)convertView.findViewById(R.id.sectionBottomPadding);
            } else {
                convertView = inflater.inflate(R.layout.list_item_w_radio_title, null);
                viewHolder.radioButton = (RadioButton)convertView.findViewById(R.id.radioButton);
                // The final branch serves TEXT_CELL; INVISIBLE hides the radio button but keeps
                // its space, so the title lines up with the radio rows.
                viewHolder.radioButton.setVisibility(View.INVISIBLE);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.bottomPadding = (ViewGroup)convertView.findViewById(R.id.sectionBottomPadding);
            }
            convertView.setTag(viewHolder);
        }

        // get data from model

        if (cellInfo.type == SECTION) {
            // The top gridline is hidden only on the first header, so the list does not start with
            // a divider.
            viewHolder.sectionGridline.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            viewHolder.titleTextView.setText((String)cellInfo.content);
        } else if (cellInfo.type == PLAN_CELL || cellInfo.type == MEMBER_DISCOUNT_PLAN_CELL) {
            MemberPlan plan = (MemberPlan) cellInfo.content;
            String planName = plan.planName;
            viewHolder.titleTextView.setText(planName);
            // All four ids must match; a plan with the same planId but a different opId is not
            // shown as selected.
            viewHolder.isSelected = selectedPlan != null && plan.planId == selectedPlan.planId && plan.orgId == selectedPlan.orgId && plan.mpId == selectedPlan.mpId && plan.opId == selectedPlan.opId;

            String planType;
            // Rows with a positive opId are labelled with the organization name from the venue,
            // falling back to the generic team string when the name is null or empty; other rows
            // use the member string.
            if (plan.opId > 0) {
                planType = APIVenueService.venue.getOrganizationName(plan.orgId);
                if (planType == null || planType.compareTo("") == 0)
                    planType = mContext.getString(R.string.planSelection_team);
            }
            else {
                planType = mContext.getString(R.string.planSelection_member);
            }

            if (plan.isUnlimitedCredit()) {
                viewHolder.subtitleTextView.setText(String.format(mContext.getString(R.string.planSelection_plan_unlimited), planType));
            }
            else if (plan.creditUnit == MemberPlan.CreditUnit.HOUR) {
                // HOUR credit is held in hours and converted to whole minutes; 1.5 h gives 90, and
                // the int cast truncates, so 0.01 h gives 0.
                String remainingHrs = AppUtil.durationLongString(mContext, (int) (plan.creditRemaining * 60));
                viewHolder.subtitleTextView.setText(String.format(mContext.getString(R.string.planSelection_plan_hours_available), planType, remainingHrs));
            } else {
                viewHolder.subtitleTextView.setText(String.format(mContext.getString(R.string.planSelection_plan_dollar_available), planType, AppUtil.formatCurrency(APIVenueService.venue.currencySymbol, plan.creditRemaining)));
            }

            if (plan.expiryDate > 0) {
                String dateStr = AppUtil.dateStringMMMD_YYYY(mContext, plan.expiryDate);
                String expStr = String.format(mContext.getString(R.string.planSelection_expiry), dateStr);
                // Runs after the subtitle has been set above, so the expiry text is appended to
                // it.
                viewHolder.subtitleTextView.setText(viewHolder.subtitleTextView.getText() + " " + expStr);
            }
            viewHolder.radioButton.setChecked(viewHolder.isSelected);
            // Bottom padding is shown only on the row flagged as last in its section, and hidden
            // otherwise because views are reused.
            viewHolder.bottomPadding.setVisibility(cellInfo.isLastRowInSection ? View.VISIBLE : View.GONE);

            // subSubtitleTextView exists only in the discount layout, so the type is checked
            // first; a discount of 10 shows as "10%".
            if (cellInfo.type == MEMBER_DISCOUNT_PLAN_CELL && plan.memberDiscount > 0) {
                viewHolder.subSubtitleTextView.setText(String
                        .format(mContext.getString(R.string.planSelection_plan_member_discount_available), plan.memberDiscount + "%"));
            }
        } else if (cellInfo.type == NO_PLAN_CELL_MEMBER_INVOICE) {
            // assign the label text
            viewHolder.titleTextView.setText((String) cellInfo.content);
            viewHolder.radioButton.setChecked(selectedPlan == null && selectedInvoice == Invoice.Type.INVOICE_TYPE_MEMBER);
            viewHolder.bottomPadding.setVisibility(cellInfo.isLastRowInSection ? View.VISIBLE : View.GONE);
        } else if (cellInfo.type == NO_PLAN_CELL_TEAM_INVOICE) {
            // assign the label text
            viewHolder.titleTextView.setText((String) cellInfo.content);
            viewHolder.radioButton.setChecked(selectedPlan == null && selectedInvoice == Invoice.Type.INVOICE_TYPE_ORGANIZATION);
            viewHolder.bottomPadding.setVisibility(cellInfo.isLastRowInSection ? View.VISIBLE : View.GONE);
        } else {
            // assign the label text
            viewHolder.titleTextView.setText((String) cellInfo.content);
            // TEXT_CELL row: the label only, with its radio button already hidden when the view
            // was inflated.
            viewHolder.bottomPadding.setVisibility(cellInfo.isLastRowInSection ? View.VISIBLE : View.GONE);
        }

        // return the view
        return convertView;
    }

    /**
     * Holds the views of one row; type records which layout was inflated so getView can reject a
     * mismatched recycled view.
     */
    static class PlanSelectionViewHolder {
        int type;
        TextView titleTextView;
        TextView subtitleTextView;
        RadioButton radioButton;
        View sectionGridline;
        ViewGroup bottomPadding;
        /**
         * Recomputed on every bind of a plan row before it sets the radio button.
         */
        boolean isSelected;
        TextView subSubtitleTextView;
    }

    /**
     * One row: type picks the layout, content is a MemberPlan for plan rows and a String for all
     * others, and selectable is returned by isEnabled.
     */
    public static class PlanSelectionCellInfo {

        public final int type;
        public final Object content;
        public final boolean selectable;
        /**
         * Set by updatePlanList after the row is created, so it cannot be final.
         */
        boolean isLastRowInSection;
        public PlanSelectionCellInfo(int type, Object content, boolean selectable) {
            super();
            this.type = type;
            this.content = content;
            this.selectable = selectable;
        }
    }
    @Override
    public boolean isEnabled(int position) {
        // Headers and the "no plans" text row are created with selectable false, so they are not
        // clickable.
        return cellInfoList.get(position).selectable;
    }
}
