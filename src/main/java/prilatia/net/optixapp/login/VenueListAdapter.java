/*
 * Shows venues in a RecyclerView, optionally followed by one extra row that offers adding a venue.
 * setVenues replaces the adapter's own copy of the list and redraws every row. getItemCount and
 * getItemViewType place the extra row at index data.size(), and onBindViewHolder fills either that
 * row or a venue row from the same layout. Every row sends its clicks to one listener, which can
 * map a position back to a venue through getItemFromPosition.
 */
package prilatia.net.optixapp.login;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;

public final class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.VenueViewHolder> {


    private final Context context;
    private final LayoutInflater inflater;
    private final List<VenueListItem> data;
    private final View.OnClickListener onClickListener;
    private final boolean hasAddOption;
    /**
     * It only has to differ from 0, the type that RecyclerView.Adapter returns by default.
     */
    private final int ADD_VENUE = 1;


    VenueListAdapter(Context context,
                     View.OnClickListener itemClickListener,
                     boolean hasAddOption) {

        this.context = context;
        data = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        onClickListener = itemClickListener;
        this.hasAddOption = hasAddOption;

    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list show only after
     * another call; a null argument makes addAll throw.
     */
    public void setVenues(List<VenueListItem> venues) {
        data.clear();
        data.addAll(venues);
        notifyDataSetChanged();
    }

    @Override
    public VenueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.list_item_w_card_icon_title_subtitle,
                parent,
                false);

        VenueViewHolder holder = new VenueViewHolder(itemView);

        // The one listener is shared by every row, so it must work out which row was tapped by
        // itself.
        itemView.setOnClickListener(onClickListener);

        return holder;
    }

    @Override
    public void onBindViewHolder(VenueViewHolder holder, int position) {

        // The add row sets only its two texts; the icon and plus images are not touched here.
        if (getItemViewType(position) == ADD_VENUE) {
            holder.titleTextView.setText(context.getString(R.string.VenueListAdapter_add_title));
            holder.subtitleTextView.setText(context.getString(R.string.VenueListAdapter_add_subtitle));

        } else {
            VenueListItem venue = data.get(position);
            holder.titleTextView.setText(venue.name);

            // Several locations show the count, e.g. 3 locations pass "3" into
            // VenueListAdapter_subtitle_1; exactly one shows its city and country; a null or empty
            // list clears any text left on a recycled row.
            if (venue.locations != null && venue.locations.size() > 0) {

                if (venue.locations.size() > 1) {
                    holder.subtitleTextView.setText(
                            String.format(context.getString(R.string.VenueListAdapter_subtitle_1), "" + venue.locations.size()));

                } else {
                    holder.subtitleTextView.setText(
                            String.format(context.getString(R.string.VenueListAdapter_subtitle_2), venue.locations.get(0).city,venue.locations.get(0).country));
                }

            } else {
                holder.subtitleTextView.setText("");
            }

            // The initials image from getAcronym serves both as Picasso's placeholder while the
            // logo loads and as the icon when there is no logo URL.
            Drawable initialDrawable = new BitmapDrawable(context.getResources(), InitialAvatarImage.getBitmapFromInitial(context,venue.getAcronym(), AppUtil.dpToPixel(56.0F), 20, R.color.white_primary, R.color.black_secondary));

            if (!AppUtil.isNull(venue.logoUrl)) {
                Picasso.with(context)
                        .load(venue.logoUrl)
                        .placeholder(initialDrawable)
                        .into(holder.iconImageView);
            } else {
                holder.iconImageView.setImageDrawable(initialDrawable);
            }

            holder.plusImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 venues give 4 rows with the add row at position 3; with no venues the add
        // row is the only one.
        return hasAddOption ? data.size() + 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {

        if (hasAddOption && position == data.size()) {
            return ADD_VENUE;
        }

        return super.getItemViewType(position);
    }

    /**
     * Returns null for a negative position and for data.size(), which is the add row when one
     * exists; a larger position makes List.get throw IndexOutOfBoundsException.
     */
    VenueListItem getItemFromPosition(int position) {

        if (position < 0 || position == data.size()) {
            return null;
        }

        return data.get(position);
    }


    static final class VenueViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImageView;
        ImageView plusImageView;
        TextView titleTextView;
        TextView subtitleTextView;

        VenueViewHolder(View itemView) {
            super(itemView);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            plusImageView = (ImageView) itemView.findViewById(R.id.plusImageView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
        }
    }
}
