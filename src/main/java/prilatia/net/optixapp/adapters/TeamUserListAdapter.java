/*
 * Backs a team member list whose rows are built once in the constructor: admins first, then users,
 * then, if the add flag is set, one extra Participant for an "Add User" row. getItemViewType
 * splits positions into three kinds using the stored admin count and that flag. getView inflates
 * one layout per kind, caches its child views in a ViewHolder tag, and fills in a name, a role
 * label and an avatar. The activity is held weakly, and its inflater and context are fetched again
 * on every getView call.
 */
package prilatia.net.optixapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;

public class TeamUserListAdapter extends BaseAdapter {

    public static final int TYPE_ADMIN = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_ADD = 2;
    boolean addUserMenu = false;
    private ArrayList<Participant> participantList = new ArrayList<>();
    private int adminCount = 0;
    private WeakReference<Activity> activityWeakReference;

    public TeamUserListAdapter(Activity activity, ArrayList<Participant> users, ArrayList<Participant> teamAdmins, boolean addFriends) {
        super();

        // Admins go in before users, so positions 0 to adminCount-1 are admins. For example, 2
        // admins, 3 users and the flag on give 6 rows: 0-1 admin, 2-4 user, 5 add.
        this.participantList.addAll(teamAdmins);
        this.adminCount = teamAdmins.size();
        this.participantList.addAll(users);
        this.addUserMenu = addFriends;
        if (addUserMenu) {
            // This appended entry is always last. getView reads none of its fields, because the
            // add branch only sets fixed text and an icon.
            this.participantList.add(new Participant(0));
        }
        this.activityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public int getCount() {
        return this.participantList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.participantList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the three TYPE constants so the list keeps a separate recycle pool per kind.
        // A recycled row then always has the layout and holder fields of its own kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The add-row test comes first, so with no admins or users and the menu on, the single row
        // at position 0 is the add row, not an admin. Only the leading admin rows get the admin layout.
        return addUserMenu && position == getCount() - 1 ? TYPE_ADD : position < adminCount ? TYPE_ADMIN : TYPE_USER;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    //MARK: - Cell view holder -
    static class ViewHolder {
        CircleImageView imageView;
        ImageView iconImageView;
        TextView name;
        TextView userType;
        int type;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        Participant cellInfo = this.participantList.get(position);
        LayoutInflater inflater = activityWeakReference.get().getLayoutInflater();

        ViewHolder viewHolder = null;
        if (rowView != null) {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Inflation happens only when no recycled row is given. A reused row keeps the holder
        // stored in its tag.
        if (rowView == null) {
            if (getItemViewType(position) == TYPE_ADD) {
                //set the viewholder layout for invitng users
                rowView = inflater.inflate(R.layout.list_item_w_margin_icon_title, null);
                viewHolder = new ViewHolder();
                viewHolder.iconImageView = (ImageView) rowView.findViewById(R.id.iconImageView);
                viewHolder.name = (TextView) rowView.findViewById(R.id.titleTextView);
                rowView.setTag(viewHolder);
            }else if ( getItemViewType(position) == TYPE_ADMIN ) {
                rowView = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) rowView.findViewById(R.id.titleTextView);
                viewHolder.userType = (TextView) rowView.findViewById(R.id.subtitleTextView);
                viewHolder.imageView = (CircleImageView) rowView.findViewById(R.id.avatarImageView);
                rowView.setTag(viewHolder);
            } else {
                rowView = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle_option, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) rowView.findViewById(R.id.titleTextView);
                viewHolder.userType = (TextView) rowView.findViewById(R.id.subtitleTextView);
                viewHolder.imageView = (CircleImageView) rowView.findViewById(R.id.avatarImageView);
                rowView.setTag(viewHolder);
            }
        }

        //handle the info with viewholders
        //MARK: - Cell Info -
        if (getItemViewType(position) == TYPE_ADD) {
            // Visibility is set again on every bind because the row view may be reused.
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.iconImageView.setVisibility(View.VISIBLE);

            viewHolder.name.setText("Add User");

            viewHolder.iconImageView.setBackgroundResource(R.drawable.ic_add_user);
        } else {
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.userType.setVisibility(View.VISIBLE);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            //name data
            //set descriptor
            if (cellInfo.firstname != null && !cellInfo.firstname.equals("") && !cellInfo.firstname.equals("null")) {
                if (cellInfo.lastname != null && !cellInfo.lastname.equals("") && !cellInfo.lastname.equals("null")) {
                    viewHolder.name.setText(cellInfo.firstname + " " + cellInfo.lastname);
                } else {
                    viewHolder.name.setText(cellInfo.firstname);
                }
            } else {
                viewHolder.name.setText(cellInfo.email);
            }

            //cell type descriptor
            if (cellInfo.teamAdmin) {
                viewHolder.userType.setText("Administrator");
            } else {
                viewHolder.userType.setText("User");
            }

            // photo
            if (User.isUsingDefaultPhoto(cellInfo.imageThumbPath)) {
                AppUtil.cancelImage(activityWeakReference.get(), viewHolder.imageView);
                viewHolder.imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(activityWeakReference.get(),
                        User.getInitial(cellInfo.firstname, cellInfo.lastname, cellInfo.email), AppUtil.dpToPixel(40), 14, R.color.white_primary, R.color.black_secondary));
            } else {
                AppUtil.loadImage(activityWeakReference.get(), viewHolder.imageView, cellInfo.imageThumbPath, R.drawable.sd_avatar_blue, null);
            }
        }

        return rowView;
    }

    public void addSelectedSuggestion(ContactItem item) {
    }

    public void removeSelectedSuggestion(ContactItem item) {

    }
}
