/*
 * Shows a list of edit actions for a payment method: each entry in the supplied integer list is
 * one of three option codes and appears as a row with the matching fixed label. Each getView call
 * inflates a new row, and a code outside the three constants leaves the title as the layout sets
 * it.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

public class PaymentMethodsBottomSheetAdapter extends BaseAdapter {

    /**
     * Option codes that the caller puts in the list; each maps to one row label in getView.
     */
    public final static int PAYMENT_METHOD_EDIT_OPTION_REMOVE = 0;
    public final static int PAYMENT_METHOD_EDIT_OPTION_DEFAULT = 1;
    public final static int PAYMENT_METHOD_EDIT_OPTION_VERIFY = 2;

    private ArrayList<Integer> list = new ArrayList<>();
    private Context context;

   public PaymentMethodsBottomSheetAdapter(Context context, ArrayList<Integer> list) {
       this.context = context;
       // The caller's list replaces the initial empty list, so getCount reads the caller's list
       // directly and it must not be null.
       this.list   = list;


    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is returned, so code handling row clicks must read the option code from
        // its own list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_item_w_icon_title, null);
        ImageView iconImageView = (ImageView) v.findViewById(R.id.iconImageView);
        TextView titleTextView = (TextView) v.findViewById(R.id.titleTextView);

        // Each Integer entry is unboxed to compare it with the int constants, so a null entry
        // would throw NullPointerException.
        if(list.get(position) == PAYMENT_METHOD_EDIT_OPTION_REMOVE)
           titleTextView.setText("Remove payment method");
        else if(list.get(position) == PAYMENT_METHOD_EDIT_OPTION_DEFAULT)
            titleTextView.setText("Set as default payment method");
        else if(list.get(position) == PAYMENT_METHOD_EDIT_OPTION_VERIFY)
            titleTextView.setText("Validate");

        return v;
    }
}
