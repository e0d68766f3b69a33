/*
 * Supplies a list view with a flat run of rows built from a list of payment methods: a header row,
 * one row per payment method, an add-card row and, when options are shown, an options header row
 * and a switch row. getItem and getItemViewType map each position to content and to one of four
 * layouts by the same position arithmetic, so the two must change together. getView reuses a
 * recycled row only when the view-holder type stored in its tag matches, and rebinds the row on
 * every call. The selected method is kept as the defaultCard flag on the PaymentMethod objects
 * themselves; the selection methods rewrite these flags and then refresh the list.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.PaymentMethod;
import prilatia.net.optixapp.utilities.AppUtil;

public class PaymentMethodsAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts and to resolve strings and colours while binding rows.
     */
    Context mContext;
    /**
     * Holds the caller's list itself, not a copy, so removePaymentMethod and the selection methods
     * also change the caller's list and flags.
     */
    ArrayList<PaymentMethod> paymentMethods;
    /**
     * These view-type codes must stay within 0 to getViewTypeCount() - 1, because the list view
     * uses them as indexes into its recycled-view pools.
     */
    private static final int SECTION = 0;
    private static final int PAYMENT_METHOD_CELL = 1;
    private static final int TITLE_CELL = 2;
    private static final int SWITCH_CELL = 3;
    /**
     * Text shown in the section header at position 0.
     */
    private String headerName;
    /**
     * When true, two more rows follow the add-card row: an options section header and a switch
     * row.
     */
    private boolean showOptions;
    /**
     * Chooses how payment rows show the default card: a radio button in ConfirmType, colours and a
     * default label otherwise.
     */
    private AdapterType type;

    private PaymentMethodAdapterCallback callback;


    public enum AdapterType {
        ConfirmType,
        EditType
    }

    public PaymentMethodsAdapter(Context context, ArrayList<PaymentMethod> payments, String tempHeaderName,  boolean displayOptions, PaymentMethodAdapterCallback paymentMethodAdapterCallback, AdapterType adapterType){
        mContext = context;
        paymentMethods = payments;
        headerName = tempHeaderName;
        showOptions = displayOptions;
        callback = paymentMethodAdapterCallback;
        type = adapterType;
    }

    /**
     * Replaces the list reference and redraws; the list must not be null, because getCount and
     * getItem call size() on it.
     */
    public void setPaymentMethods(ArrayList<PaymentMethod> payments){
        paymentMethods = payments;
        notifyDataSetChanged();
    }

    /**
     * Leaves exactly one flag set when index is in range, for example index 1 on three methods
     * gives false, true, false; an out-of-range index such as -1 clears all flags.
     */
    public void setSelectedPaymentMethodIndex(int index) {
        for (int i = 0; i < paymentMethods.size(); i++) {
            paymentMethods.get(i).defaultCard = (i == index);
        }
        notifyDataSetChanged();
    }

    /**
     * paymentMethod must not be null, since equals is called on it; the match uses
     * PaymentMethod.equals, not identity.
     */
    public void SetSelectedPaymentMethod(PaymentMethod paymentMethod) {
        // Only the first entry equal to paymentMethod is marked. The other entries are cleared
        // when a match is found, and keep their current flag otherwise.
        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMethod.equals(paymentMethods.get(i))) {
                setSelectedPaymentMethodIndex(i);
                return;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A null list or a method that isn't present leaves the list unchanged, but the list is still
     * redrawn; ArrayList.remove drops only the first equal entry.
     */
    public void removePaymentMethod(PaymentMethod paymentMethod) {
        if (paymentMethods != null && paymentMethods.contains(paymentMethod)) {
            paymentMethods.remove(paymentMethod);
        }
        notifyDataSetChanged();
    }

//Logic
   public int getSelectedPaymentMethodIndex() {
        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMethods.get(i).defaultCard) {
                return i;
            }
        }
        return -1;
    }

    public int getNumberOfPaymentOptions() {

        return (paymentMethods != null) ? paymentMethods.size() : 0;
    }

    /**
     * Returns null for a null or empty list; otherwise index must be within 0 to size - 1, or
     * ArrayList.get throws.
     */
    public PaymentMethod getPaymentOptionAtIndex(int index) {
        PaymentMethod foundPaymentMethod = null;
        if (paymentMethods != null && paymentMethods.size() > 0) {
            foundPaymentMethod = paymentMethods.get(index);
        }
        return foundPaymentMethod;
    }


//Adapter Methods

    @Override
    public int getCount() {
        // Two fixed rows are the header and the add-card row, and showOptions adds two more; for
        // example, three methods give 7 rows with options and 5 without.
        int count = 0;
        if (showOptions) {
            count = paymentMethods.size() + 4;
        }
        else {
            count = paymentMethods.size() + 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The empty string is returned for any position that none of the branches below covers.
        Object object = "";
        if (position == 0) {
            object = headerName;
        }
        else if (position <= paymentMethods.size()) {
            // Rows 1 to n map to list indexes 0 to n - 1 because row 0 is the header.
            object = paymentMethods.get(position - 1);
        }
        else if (position == paymentMethods.size() + 1) {
            object = mContext.getString(R.string.PaymentMethods_Add_Card);
        }
        else if (showOptions) {
            // With two methods, position 4 is the options title and position 5 is the
            // pay-automatically text.
            if (position == paymentMethods.size() + 2) {
                object = mContext.getString(R.string.PaymentMethods_Options);
            }
            else {
                object = mContext.getString(R.string.PaymentMethods_pay_automatically);
            }
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With two methods and options on, the types run: 0 SECTION, 1 and 2 PAYMENT_METHOD_CELL,
        // 3 TITLE_CELL, 4 SECTION (left at the default so the options row is drawn as a header), 5
        // SWITCH_CELL.
        int viewType = SECTION;
        if (position != 0) {
            if (position <= paymentMethods.size()) {
                viewType = PAYMENT_METHOD_CELL;
            }
            else if (position == paymentMethods.size() + 1) {
                viewType = TITLE_CELL;
            }
            else if (showOptions) {
                if (position != paymentMethods.size() + 2) {
                    viewType = SWITCH_CELL;
                }
            }
            else {
                // Without options, getCount ends at the add-card row, so this branch only covers
                // positions past the last row.
                viewType = TITLE_CELL;
            }
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This local type (a view-type code) hides the AdapterType field, which the binding code
        // below reaches as this.type.
        int type = getItemViewType(position);
        Object holder = null;
        if(convertView != null) {
            // A recycled row built for a different layout is dropped and a new one inflated; the
            // tag is always a GenericViewHolder because every inflated row gets its holder at the
            // setTag call below.
            if(((GenericViewHolder)convertView.getTag()).type != type) {
                convertView = null;
            }
            else {
                holder = convertView.getTag();
            }

        }
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == SECTION) {
                holder = new SectionHeaderViewHolder();
                convertView = inflater.inflate(R.layout.list_section_w_title, null);
                // The section layout's top border is hidden on every header row this adapter
                // builds.
                convertView.findViewById(R.id.sectionTopBorder).setVisibility(View.INVISIBLE);
                ((SectionHeaderViewHolder)holder).titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            }
            else if (type == PAYMENT_METHOD_CELL) {
                holder = new PaymentMethodCellViewHolder();
                convertView = inflater.inflate(R.layout.list_item_payment_method, null);
                ((PaymentMethodCellViewHolder)holder).iconImageView = (ImageView) convertView.findViewById(R.id.paymentImageView);
                ((PaymentMethodCellViewHolder)holder).brandTextView = (TextView) convertView.findViewById(R.id.paymentNameTextView);
                ((PaymentMethodCellViewHolder)holder).betweenTextView = (TextView) convertView.findViewById(R.id.paymentBetweenTextView);
                ((PaymentMethodCellViewHolder)holder).numberTextView = (TextView) convertView.findViewById(R.id.paymentIdTextView);
                ((PaymentMethodCellViewHolder)holder).defaultTextView = (TextView) convertView.findViewById(R.id.paymentDefaultTextView);
                ((PaymentMethodCellViewHolder)holder).radioButton = (RadioButton) convertView.findViewById(R.id.paymentRadioButton);
                ((PaymentMethodCellViewHolder)holder).radioButton.setFocusable(false);
                ((PaymentMethodCellViewHolder)holder).alertButton = (TextView) convertView.findViewById(R.id.paymentAlertButton);
            }
            else if (type == TITLE_CELL) {
                holder = new TitleCellViewHolder();
                convertView = inflater.inflate(R.layout.list_item_w_icon_title, null);
                ((TitleCellViewHolder)holder).iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
                ((TitleCellViewHolder)holder).titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                ((TitleCellViewHolder)holder).paddingView = convertView.findViewById(R.id.sectionBottomPadding);
            }
            else if (type == SWITCH_CELL) {
                holder = new SwitchCellViewHolder();
                convertView = inflater.inflate(R.layout.list_item_w_icon_title_switch, null);
                ((SwitchCellViewHolder)holder).iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
                ((SwitchCellViewHolder)holder).titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                ((SwitchCellViewHolder)holder).switchButton = (Switch) convertView.findViewById(R.id.switchButton);
            }

            // The holder is stored in the tag so that later calls can both check its type and skip
            // the findViewById lookups.
            convertView.setTag(holder);
        }
        // Binding runs for both new and recycled rows, so each branch sets every value it changes
        // in both cases, such as colour and visibility; otherwise a recycled row would keep the
        // state of the row it last showed.
        if (type == PAYMENT_METHOD_CELL) {
            PaymentMethodCellViewHolder paymentHolder = (PaymentMethodCellViewHolder)holder;
            PaymentMethod paymentMethod = (PaymentMethod) getItem(position);
            int resourceId = AppUtil.getCardImageResource(paymentMethod);
            paymentHolder.iconImageView.setImageResource(resourceId);
            paymentHolder.brandTextView.setText(paymentMethod.typeName);
            paymentHolder.numberTextView.setText(paymentMethod.last4);
            // Refers to the AdapterType field, not the local view-type code.
            if (this.type == AdapterType.ConfirmType) {

                // The radio button shows the defaultCard flag, and the default label is hidden in
                // this mode.
                paymentHolder.radioButton.setVisibility(View.VISIBLE);
                paymentHolder.defaultTextView.setVisibility(View.GONE);
                if (paymentMethod.defaultCard) {
                    paymentHolder.radioButton.setChecked(true);
                }
                else {
                    paymentHolder.radioButton.setChecked(false);
                }
            }
            else {
                paymentHolder.radioButton.setVisibility(View.GONE);
                if (paymentMethod.defaultCard) {
                    // The default card is drawn in the primary colour with its default label
                    // shown.
                    paymentHolder.brandTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    paymentHolder.betweenTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    paymentHolder.numberTextView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    paymentHolder.defaultTextView.setVisibility(View.VISIBLE);
                }
                else {
                    paymentHolder.brandTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_primary));
                    paymentHolder.betweenTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_tertiary));
                    paymentHolder.numberTextView.setTextColor(ContextCompat.getColor(mContext, R.color.black_primary));
                    paymentHolder.defaultTextView.setVisibility(View.GONE);
                }
                // Unverified cards show an alert marker holding "!"; verified cards hide it.
                if (paymentMethod.isVerified) {
                    paymentHolder.alertButton.setVisibility(View.GONE);
                }
                else {
                    paymentHolder.alertButton.setVisibility(View.VISIBLE);
                    ((TextView) paymentHolder.alertButton).setText("!");
                }
            }
        }
        else if (type == SECTION) {
            SectionHeaderViewHolder sectionHolder = (SectionHeaderViewHolder) holder;
            String title = (String) getItem(position);
            sectionHolder.titleTextView.setText(title);
        }
        else if (type == TITLE_CELL) {
            TitleCellViewHolder titleHolder = (TitleCellViewHolder)holder;
            // The add-card row always gets the add icon, and its bottom padding view is made
            // visible each time.
            titleHolder.iconImageView.setBackgroundResource(R.drawable.ic_add);
            titleHolder.titleTextView.setText((String) getItem(position));
            titleHolder.paddingView.setVisibility(View.VISIBLE);
        }
        else if (type == SWITCH_CELL) {
            SwitchCellViewHolder switchCellViewHolder = (SwitchCellViewHolder)holder;
            switchCellViewHolder.iconImageView.setBackgroundResource(R.drawable.ic_pay_invoice);
            switchCellViewHolder.titleTextView.setText((String) getItem(position));
            // setSelected sets the View's selected state, which is separate from a Switch's
            // checked state.
            switchCellViewHolder.switchButton.setSelected(true);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the add-card row and payment rows respond to clicks; section headers, including the
        // options header, and the switch row do not.
        return (getItemViewType(position) == TITLE_CELL || getItemViewType(position) == PAYMENT_METHOD_CELL);
    }

//View Holder Classes

    static class GenericViewHolder {
        /**
         * Holds the view-type code of the layout this holder was built for; each subclass
         * constructor sets it.
         */
        int type;
    }

    static class SectionHeaderViewHolder extends GenericViewHolder {
        TextView titleTextView;

        public SectionHeaderViewHolder() {
            type = SECTION;
        }
    }

    static class PaymentMethodCellViewHolder extends GenericViewHolder {
        ImageView iconImageView;
        TextView brandTextView;
        TextView betweenTextView;
        TextView numberTextView;
        TextView defaultTextView;
        RadioButton radioButton;
        TextView alertButton;
        Button deleteButton;

        public PaymentMethodCellViewHolder() {
            type = PAYMENT_METHOD_CELL;
        }
    }

    static class TitleCellViewHolder extends GenericViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        View paddingView;

        public TitleCellViewHolder() {
            type = TITLE_CELL;
        }
    }

    static class SwitchCellViewHolder extends GenericViewHolder {
        ImageView iconImageView;
        TextView titleTextView;
        Switch switchButton;

        public SwitchCellViewHolder() {
            type = SWITCH_CELL;
        }
    }



//Interface

    public interface PaymentMethodAdapterCallback {

        void paymentMethodSelected(PaymentMethod method, int option);
    }
}
