/*
 * Shows a bottom sheet of actions for one payment method and reports the chosen action to the host
 * activity. newInstance packs the name, subtitle, image resource, default flag and verified flag
 * into arguments. onCreate reads them back, and onCreateView builds the option rows from the two
 * flags. onAttach keeps the host as the callback, so the host must implement
 * BottomSheetDialogFragmentInterface or the cast throws ClassCastException. A tap calls
 * onReturnButton with the matching ButtonClicked value and then dismisses the sheet.
 */
package prilatia.net.optixapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.PaymentMethodsBottomSheetAdapter;

public class EditBottomSheetFragment extends BottomSheetDialogFragment {

    String mName;
    String mSubtitle;
    /**
     * Drawable resource id for the header image; values of zero or below leave the layout's own
     * image in place.
     */
    int id = -1;
    boolean defaultCard = false;
    boolean isVerified = false;

    /**
     * Option codes in display order; the click handler maps a row position back to its code
     * through this list, so it must be the same list the adapter was given.
     */
    ArrayList<Integer> list = new ArrayList<Integer>();

    private BottomSheetDialogFragmentInterface dialogInterface;

    /**
     * Use this instead of the constructor: onCreate reads every value from these arguments and
     * calls getArguments() without a null check, so an instance built without them throws a
     * NullPointerException there.
     */
    public static EditBottomSheetFragment newInstance(String name, String subtitle, int id, boolean defaultCard, boolean isVerified) {
        EditBottomSheetFragment f = new EditBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("subtitle", subtitle);
        args.putInt("id", id);
        args.putBoolean("defaultCard", defaultCard);
        args.putBoolean("isVerified", isVerified);
        f.setArguments(args);
        return f;
    }


    @Override
    public void onAttach(Activity activity) {
        dialogInterface = (BottomSheetDialogFragmentInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mName = getArguments().getString("name");
        mSubtitle = getArguments().getString("subtitle");
        id = getArguments().getInt("id");
        defaultCard = getArguments().getBoolean("defaultCard");
        isVerified = getArguments().getBoolean("isVerified");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_payment_methods, container, false);
        TextView paymentNameTextView = (TextView) v.findViewById(R.id.paymentNameTextView);
        paymentNameTextView.setText(mName);
        TextView paymentIdTextView = (TextView) v.findViewById(R.id.paymentIdTextView);
        paymentIdTextView.setText(mSubtitle);
        ImageView paymentImageView = (ImageView) v.findViewById(R.id.editImageView);
        // Only a positive id is applied; 0 (what getInt returns for a missing key) or the -1
        // default keeps the layout's image.
        if (id>0) {
            paymentImageView.setImageResource(id);
        }


        // The list is rebuilt on each view creation, so the rows follow the current flags.
        // Example: verified and not default gives [DEFAULT, REMOVE], so position 0 reports
        // SetDefaultButton and position 1 reports DeleteButton.
        list = new ArrayList<Integer>();

        // 2 = validate, 1 = set as default, 0 = delete
        if (!isVerified){
            list.add(PaymentMethodsBottomSheetAdapter.PAYMENT_METHOD_EDIT_OPTION_VERIFY);
        }
        if (!defaultCard) {
            list.add(PaymentMethodsBottomSheetAdapter.PAYMENT_METHOD_EDIT_OPTION_DEFAULT);
        }
        // Remove is offered in every case and is always the last row.
        list.add(PaymentMethodsBottomSheetAdapter.PAYMENT_METHOD_EDIT_OPTION_REMOVE);

        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new PaymentMethodsBottomSheetAdapter(getContext(), list));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                   // Codes are matched rather than positions, because an option's position shifts
                   // with the flags.
                   if (list.get(position) == PaymentMethodsBottomSheetAdapter.PAYMENT_METHOD_EDIT_OPTION_VERIFY){
                       dialogInterface.onReturnButton(EditBottomSheetFragment.this, ButtonClicked.ValidateButton);
                   }

                   if (list.get(position) == PaymentMethodsBottomSheetAdapter.PAYMENT_METHOD_EDIT_OPTION_DEFAULT){
                       dialogInterface.onReturnButton(EditBottomSheetFragment.this, ButtonClicked.SetDefaultButton);
                   }

                   if (list.get(position) == PaymentMethodsBottomSheetAdapter.PAYMENT_METHOD_EDIT_OPTION_REMOVE){
                       dialogInterface.onReturnButton(EditBottomSheetFragment.this, ButtonClicked.DeleteButton);
                   }
                // The sheet is dismissed only after the callback has run, and a tap on any row
                // closes it.
                EditBottomSheetFragment.this.dismiss();

            }
        });
        return v;
    }


    /**
     * Implemented by the host activity; the sheet passes itself along with the chosen action.
     */
    public interface BottomSheetDialogFragmentInterface {
        void onReturnButton(EditBottomSheetFragment dialog, ButtonClicked id);
    }

    /**
     * Reported through onReturnButton: DeleteButton for the remove row, SetDefaultButton for
     * set-as-default, ValidateButton for verify.
     */
    public enum ButtonClicked {
        DeleteButton, SetDefaultButton, ValidateButton,
    }

}
