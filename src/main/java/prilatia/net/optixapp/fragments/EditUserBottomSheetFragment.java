/*
 * Shows a bottom sheet for one team member, with a header (name, role text, avatar) and two
 * actions, and reports the chosen action to the host activity. newInstance stores the name, admin
 * flag and image path as arguments; onCreate reads them, and onCreateView builds the header and a
 * two-row list. The admin flag decides the role subtitle, the first row's title and which
 * ButtonClicked value that row reports. onAttach casts the host to
 * BottomSheetDialogFragmentInterface, so a host that does not implement it throws
 * ClassCastException.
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

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.BottomSheetAdapter;
import prilatia.net.optixapp.utilities.AppUtil;

public class EditUserBottomSheetFragment extends BottomSheetDialogFragment {

    String mName;
    boolean admin;
    String imagePath;
    private BottomSheetDialogFragmentInterface dialogInterface;

    /**
     * Use this instead of the constructor; onCreate calls getArguments() without a null check, so
     * an instance built without these arguments throws a NullPointerException.
     */
    public static EditUserBottomSheetFragment newInstance(String name, boolean admin, String imagePath) {
        EditUserBottomSheetFragment f = new EditUserBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("admin", admin);
        args.putString("imagePath", imagePath);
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
        admin = getArguments().getBoolean("admin");
        imagePath = getArguments().getString("imagePath");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet_user_methods, container, false);

        TextView nameTextView = (TextView) v.findViewById(R.id.titleTextView);
        nameTextView.setText(mName);

        TextView subTitleTextView = (TextView) v.findViewById(R.id.subtitleTextView);
        if (admin) {
            subTitleTextView.setText("Administrator");
        } else {
            subTitleTextView.setText("Team member");
        }

        ImageView paymentImageView = (ImageView) v.findViewById(R.id.avatarImageView);
        // The avatar view is filled from imagePath through AppUtil, with the blue avatar drawable
        // passed as the default-image argument.
        AppUtil.loadImage(getContext(), paymentImageView, imagePath, R.drawable.sd_avatar_blue, null);

        BottomSheetAdapter bottomSheetAdapter = new BottomSheetAdapter(getContext());
        // BottomSheetType is an inner class, so each row object must be created through this
        // adapter instance with the qualified new syntax.
        BottomSheetAdapter.BottomSheetType bottomSheetType = bottomSheetAdapter.new BottomSheetType();
        if (admin) {
            bottomSheetType.title = "Revoke administrator rights";
        } else {
            bottomSheetType.title = "Make administrator";
        }
        // The id field holds a drawable resource; both title variants use the same add-user
        // drawable.
        bottomSheetType.id = R.drawable.ic_add_user;
        // Rows are added in order, so this row is position 0 and the removal row is position 1;
        // the click handler depends on that order.
        bottomSheetAdapter.addtoTypeArrayList(bottomSheetType);

        BottomSheetAdapter.BottomSheetType bottomSheetType2 = bottomSheetAdapter.new BottomSheetType();
        bottomSheetType2.title = "Remove from team";
        bottomSheetType2.id = R.drawable.ic_delete;
        bottomSheetAdapter.addtoTypeArrayList(bottomSheetType2);

        ListView listView = (ListView) v.findViewById(R.id.bottom_user_listView);
        listView.setAdapter(bottomSheetAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 reports SetRevokeAdminButton for an admin and SetAdminButton
                // otherwise, matching the title chosen above; any position other than 0 or 1
                // reports nothing and leaves the sheet open.
                if (position == 0) {
                    if (admin) {
                        dialogInterface.onReturnButton(EditUserBottomSheetFragment.this, ButtonClicked.SetRevokeAdminButton);
                    } else {
                        dialogInterface.onReturnButton(EditUserBottomSheetFragment.this, ButtonClicked.SetAdminButton);
                    }
                    EditUserBottomSheetFragment.this.dismiss();
                } else if (position == 1) {
                    dialogInterface.onReturnButton(EditUserBottomSheetFragment.this, ButtonClicked.DeleteButton);
                    EditUserBottomSheetFragment.this.dismiss();
                }
            }
        });
        return v;
    }

    /**
     * Implemented by the host activity; receives the sheet and the chosen action.
     */
    public interface BottomSheetDialogFragmentInterface {
        void onReturnButton(EditUserBottomSheetFragment dialog, ButtonClicked id);
    }

    /**
     * DeleteButton comes from row 1; the other two come from row 0, depending on the admin flag.
     */
    public enum ButtonClicked {
        DeleteButton, SetAdminButton, SetRevokeAdminButton,
    }


}
