/*
 * Lists a booking's invitees grouped by invitation status, each group under a header showing its
 * count, and lets the user drop an invitee with a button on that invitee's row. updateParticipants
 * turns the participant list into a flat list of CellInfo rows, and getView renders either a
 * header or a participant row from each one. Pressing a row's button first hands that participant
 * to the hosting BookingEditActivity, then removes it from the adapter's own copy and rebuilds the
 * rows. The adapter keeps two forms of the same data: participants as a flat list, and
 * cellInfoList as the grouped rows derived from it.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.BookingEditActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;

public class EditBookingInviteesAdapter extends BaseAdapter {
    /**
     * Row kinds are stored in CellInfo.type and CellViewHolder.type, and getView compares the two
     * to decide whether a recycled view fits.
     */
    public final static int SECTION = 0;
    public final static int NORMAL_CELL = 1;

    private Context context;
    private ArrayList<CellInfo> cellInfoList = new ArrayList<>();
    private EditBookingEvent editBookingEvent;
    private ArrayList<Participant> participants;

    public interface EditBookingEvent {
        void ParticpantSelected(Participant participant);
    }

    /**
     * The cast below fails with ClassCastException for any context that is not that activity.
     */
    public EditBookingInviteesAdapter(Context context, ArrayList<Participant> participants) {
        this.context = context;
        // This adapter must be used with a BookingEditActivity.
        editBookingEvent = (BookingEditActivity) this.context;

        updateParticipants(participants);
    }

    public void updateParticipants(ArrayList<Participant> newParticipants){
        // A copy is kept, so later removals in extraButtonClicked leave the caller's list
        // unchanged.
        this.participants = new ArrayList<>(newParticipants);
        ArrayList<Participant> _new = new ArrayList<>();
        ArrayList<Participant> attending = new ArrayList<>();
        ArrayList<Participant> notAttending = new ArrayList<>();
        ArrayList<Participant> maybe = new ArrayList<>();
        ArrayList<Participant> unknown = new ArrayList<>();

        // Each participant lands in exactly one bucket, and any status other than the four named
        // goes to the unknown group. The bucket order sets the display order: new, attending, not
        // attending, maybe, unknown.
        for (Participant participant: newParticipants) {
            if (participant.invitationStatus == Participant.InvitationStatus.NEW) {
                _new.add(participant);
            } else if (participant.invitationStatus == Participant.InvitationStatus.ATTENDING) {
                attending.add(participant);
            } else if (participant.invitationStatus == Participant.InvitationStatus.NOT_ATTENDING) {
                notAttending.add(participant);
            } else if (participant.invitationStatus == Participant.InvitationStatus.MAYBE) {
                maybe.add(participant);
            } else {
                unknown.add(participant);
            }
        }

        cellInfoList = new ArrayList<>();
        String str;
        // Empty groups get no header at all. With two attending participants and one maybe, the
        // rows are: an Attending header with count 2, two participant rows, a Maybe header with
        // count 1 and one participant row, so getCount is 5.
        if (_new.size() > 0) {
            str = String.format(context.getString(R.string.adapterEditBookingInvitees_NewInvitees), _new.size());
            // Every row is created with selectable false, so isEnabled returns false for all rows
            // and the adapter only responds to the row button.
            cellInfoList.add(new CellInfo(SECTION, str, false));

            for (Participant participant: _new) {
                cellInfoList.add(new CellInfo(NORMAL_CELL, participant, false));
            }
        }
        if (attending.size() > 0) {
            str = String.format(context.getString(R.string.adapterEditBookingInvitees_Attending), attending.size());
            cellInfoList.add(new CellInfo(SECTION, str, false));

            for (Participant participant: attending) {
                cellInfoList.add(new CellInfo(NORMAL_CELL, participant, false));
            }
        }
        if (notAttending.size() > 0) {
            str = String.format(context.getString(R.string.adapterEditBookingInvitees_NotAttending), notAttending.size());
            cellInfoList.add(new CellInfo(SECTION, str, false));

            for (Participant participant: notAttending) {
                cellInfoList.add(new CellInfo(NORMAL_CELL, participant, false));
            }
        }
        if (maybe.size() > 0) {
            str = String.format(context.getString(R.string.adapterEditBookingInvitees_Maybe), maybe.size());
            cellInfoList.add(new CellInfo(SECTION, str, false));

            for (Participant participant: maybe) {
                cellInfoList.add(new CellInfo(NORMAL_CELL, participant, false));
            }
        }
        if (unknown.size() > 0) {
            str = String.format(context.getString(R.string.adapterEditBookingInvitees_Unknown), unknown.size());
            cellInfoList.add(new CellInfo(SECTION, str, false));

            for (Participant participant: unknown) {
                cellInfoList.add(new CellInfo(NORMAL_CELL, participant, false));
            }
        }
        // cellInfoList has been replaced as a whole at this point, so the list redraws from the
        // new rows.
        notifyDataSetChanged();
    }

    public ArrayList<Participant> getCurrentListOfParticpants() {
        // Returns the adapter's own list rather than a copy, so changes made by the caller affect
        // the list that later removals and rebuilds work on.
        return participants == null ? new ArrayList<Participant>() : participants;
    }

    @Override
    public int getCount() {

        return cellInfoList.size();
    }

    @Override
    public CellInfo getItem(int position) {

        return cellInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class CellInfo {
        public final int type;
        /**
         * Holds the String header title for SECTION rows and the Participant for NORMAL_CELL rows.
         */
        public final Object content;
        public final boolean selectable;

        public CellInfo(int type, Object content, boolean selectable) {
            this.type = type;
            this.content = content;
            this.selectable = selectable;
        }
    }

    static class CellViewHolder {
        int type;

        TextView titleTextView;
        Button extraButton;
        CircleImageView circleImageView;
        Space indentationSpace;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CellViewHolder viewHolder = null;

        final CellInfo cellInfo = getItem(position);

        if (convertView != null) {
            viewHolder = (CellViewHolder)convertView.getTag();

            // BaseAdapter reports a single view type here, so a recycled view may come from the
            // other layout. A type mismatch discards it and forces a new inflate.
            if (viewHolder.type != cellInfo.type) {
                convertView = null;
            }
        }

        if (convertView == null) {
            viewHolder = new CellViewHolder();
            viewHolder.type = cellInfo.type;

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (cellInfo.type == SECTION) {
                convertView = layoutInflater.inflate(R.layout.list_section_dense_w_title, null);

                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.indentationSpace = (Space)convertView.findViewById(R.id.indentationSpace);

            } else if (cellInfo.type == NORMAL_CELL) {
                convertView = layoutInflater.inflate(R.layout.list_item_dense_w_avatar_title_button, null);

                viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
                viewHolder.extraButton =(Button) convertView.findViewById(R.id.extra_button);
                viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.indentationSpace = (Space)convertView.findViewById(R.id.indentationSpace);
            }

            convertView.setTag(viewHolder);
        }

        if (cellInfo.type == SECTION) {
            viewHolder.titleTextView.setText((String)cellInfo.content);
            viewHolder.indentationSpace.setVisibility(View.VISIBLE);

        } else if (cellInfo.type == NORMAL_CELL) {
            final Participant participant = (Participant)cellInfo.content;

            viewHolder.indentationSpace.setVisibility(View.VISIBLE);


            // When both names are empty or the literal text "null", the email is shown instead. A
            // first name with an empty last name shows the first name followed by a space.
            if ((participant.firstname.compareTo("null") == 0 || participant.firstname.compareTo("") == 0)
                && (participant.lastname.compareTo("null") == 0 || participant.lastname.compareTo("") == 0)){
                viewHolder.titleTextView.setText(participant.email);
            } else {
                viewHolder.titleTextView.setText(participant.firstname + " " + participant.lastname);
            }

            User user = APIAuthService.getAuthenticatedUser(context);

            // The signed-in user's own row hides the button with INVISIBLE, which keeps its space.
            // The else branch is needed because a recycled row may have been hidden before.
            if (user != null && participant.userId == user.userId){
                viewHolder.extraButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.extraButton.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind, so a recycled button acts on the row's
            // current position.
            viewHolder.extraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extraButtonClicked(position);
                }
            });

            // Participants with the default photo get an initial-letter bitmap 40 dp across.
            // Others have their thumbnail loaded, with R.drawable.sd_avatar_blue passed along.
            if (User.isUsingDefaultPhoto(participant.imageThumbPath)) {
                AppUtil.cancelImage(context, viewHolder.circleImageView);
                viewHolder.circleImageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(context, User.getInitial(participant.firstname, participant.lastname, participant.email), AppUtil.dpToPixel(40.0F), 14, R.color.white_primary, R.color.black_secondary));
            } else {
                AppUtil.loadImage(context, viewHolder.circleImageView, participant.imageThumbPath, R.drawable.sd_avatar_blue, null);
            }
        }

        return convertView;
    }

    /**
     * position indexes cellInfoList as it was at the last bind, and header rows are skipped by the
     * instanceof check.
     */
    private void extraButtonClicked(int position) {
        CellInfo cellInfo = cellInfoList.get(position);

        if (cellInfo.content instanceof Participant){
            // The activity is told before the removal, so it receives the participant while the
            // participant is still in the list. The rebuild that follows updates the section
            // counts and drops the row.
            editBookingEvent.ParticpantSelected((Participant)cellInfo.content);
            // remove drops the first element equal to the participant, as decided by Participant's
            // equals.
            participants.remove(cellInfo.content);
            updateParticipants(participants);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return cellInfoList.get(position).selectable;
    }
}
