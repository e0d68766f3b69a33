/*
 * Renders a mixed list of objects as profile rows in a RecyclerView: header, option, multi-option,
 * border and footer items. getItemViewType maps each object's class to a view-type code,
 * onCreateViewHolder inflates the layout for that code (a different variant when the host is
 * UserProfileViewActivity), and onBindViewHolder fills it. Taps on option rows and on multi-option
 * chip areas go to the host activity as adapter positions through ProfileOptionEvents, but only
 * when user interaction was enabled at construction. The list passed in is stored by reference,
 * not copied.
 */
package prilatia.net.optixapp.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.connect.UserProfileViewActivity;
import prilatia.net.optixapp.widgets.ChipView;
import prilatia.net.optixapp.widgets.ModifiedEditText;

public class ProfileOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public boolean skillsEditted = false;
    /**
     * View-type codes returned by getItemViewType; any other value, such as its -1, makes
     * onCreateViewHolder throw.
     */
    private final int SECTION = 0;
    private final int CELL = 1;
    private final int MULTI_CELL = 2;
    private final int BORDER = 3;
    private final int FOOTER = 4;
    private final LayoutInflater inflater;
    /**
     * Built once from the primary color and applied to row icons when each SingleCellViewHolder is
     * created.
     */
    private final PorterDuffColorFilter iconColorFilter;
    /**
     * Null when userInteraction is false, so every click handler below then does nothing.
     */
    private ProfileOptionEvents delegate;
    private List<Object> mOptionItemsList;
    private Activity mActivity;

    public ProfileOptionsAdapter(Activity activity, List<Object> optionsItemsList) {

        // Interaction defaults to on, so the activity must implement ProfileOptionEvents or the
        // cast in the other constructor throws ClassCastException.
        this(activity, optionsItemsList, true);
    }

    public ProfileOptionsAdapter(Activity activity, List<Object> optionsItemsList, boolean userInteraction) {
        super();

        mActivity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.mOptionItemsList = optionsItemsList;
        this.iconColorFilter = new PorterDuffColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        if (userInteraction)
            delegate = (ProfileOptionEvents)activity;
    }

    /**
     * Returns null instead of throwing for an out-of-range position; with three items, both -1 and
     * 3 give null.
     */
    public Object getItemAt(int position) {

        Object o =null;

        try { o = this.mOptionItemsList.get(position); }
        catch ( IndexOutOfBoundsException e ) {
        }

        return o;
    }

    @Override
    public int getItemCount() {
        return mOptionItemsList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == SECTION) {
            holder = new SectionViewHolder(inflater.inflate(R.layout.list_section_dense_w_title, parent, false));
        }
        else if (viewType == CELL) {

            // Option and multi-option rows use a different layout variant when hosted by
            // UserProfileViewActivity.
            if (mActivity instanceof UserProfileViewActivity)
                holder = new SingleCellViewHolder(inflater.inflate(R.layout.list_item_w_title_subtitle_medium, parent, false));

            else
                holder = new SingleCellViewHolder(inflater.inflate(R.layout.list_item_w_title_subtitle, parent, false));
        }
        else if (viewType == MULTI_CELL) {
            if (mActivity instanceof UserProfileViewActivity)
                holder = new MultiCellViewHolder(inflater.inflate(R.layout.list_item_w_text_flex_layout, parent, false));
            else
                holder = new MultiCellViewHolder(inflater.inflate(R.layout.list_item_w_flex_layout, parent, false));
        }
        else if (viewType == BORDER) {
            holder = new BorderViewHolder(inflater.inflate(R.layout.list_item_border, parent, false));
        }
        else if (viewType == FOOTER) {
            holder = new FooterViewHolder(inflater.inflate(R.layout.list_footer_w_title, parent, false));
        }
        else {
            // Reached when getItemViewType returned -1 for an object of an unknown class.
            throw new IllegalArgumentException("Unknown item view type");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Remember that these views are reused as needed
        if (holder instanceof BorderViewHolder) {
            holder.itemView.setEnabled(false);
        }
        else if (holder instanceof SectionViewHolder) {
            HeaderItem headerItem = (HeaderItem) mOptionItemsList.get(holder.getAdapterPosition());
            ((SectionViewHolder) holder).titleTextView.setText(headerItem.getTitle());
            holder.itemView.setEnabled(false);

            // The first header hides its top border and padding while every other header shows
            // them; both branches are needed because a reused holder keeps its last state.
            if (position == 0) {
                ((SectionViewHolder) holder).topBorder.setVisibility(View.GONE);
                ((SectionViewHolder) holder).topPadding.setVisibility(View.GONE);
            }
            else {
                ((SectionViewHolder) holder).topBorder.setVisibility(View.VISIBLE);
                ((SectionViewHolder) holder).topPadding.setVisibility(View.VISIBLE);
            }
        }
        else if (holder instanceof SingleCellViewHolder) {
            SingleCellViewHolder viewHolder = (SingleCellViewHolder) holder;
            OptionItem item = (OptionItem) mOptionItemsList.get(viewHolder.getAdapterPosition());

            // Required options get " *" appended to the title.
            if (item.isRequired)
                viewHolder.titleTextView.setText(item.title + " *");
            else
                viewHolder.titleTextView.setText(item.title);

            // Resets the title color before the highlight checks below, so a recycled row that was
            // highlighted does not keep the notification color.
            viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black_primary));
            viewHolder.subtitleTextView.setText(item.subtitle);

            if (item instanceof CustomOptionItem && ((CustomOptionItem) item).getHighlight())
                viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.in_app_notification_color));

            if (item.highlight)
                viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.in_app_notification_color));

            // The icon view is optional in the layout; NO_ICON is mapped to resource 0, which
            // clears the background.
            if (viewHolder.iconView != null)
                viewHolder.iconView.setBackgroundResource(item.iconRes != OptionItem.NO_ICON ? item.iconRes : 0);

            // On UserProfileViewActivity, clickable rows get a blue subtitle; all other rows get
            // the secondary color.
            if(item.clickable && mActivity instanceof UserProfileViewActivity)
                viewHolder.subtitleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.brandels_blue));
            else
                viewHolder.subtitleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black_secondary));



             // A new listener is attached on every bind; it reads getAdapterPosition at click
             // time, so it reports the row's current position rather than the one it was bound at.
             holder.itemView.setEnabled(item.clickable);
             holder.itemView.setOnClickListener( new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {

                     if (delegate != null)
                         delegate.onOptionItemClicked(holder.getAdapterPosition());
                 }
             });
        }
        else if (holder instanceof MultiCellViewHolder) {
            MultiCellViewHolder viewHolder = (MultiCellViewHolder) holder;
            MultiOptionItem item = (MultiOptionItem) mOptionItemsList.get(viewHolder.getAdapterPosition());

            // The row itself is disabled; clicks arrive only through the flexbox and the edit text
            // listeners below.
            holder.itemView.setEnabled(false);

            if (viewHolder.iconView != null)
                viewHolder.iconView.setBackgroundResource(item.iconRes);

            // The title is filled only when the inflated layout provides a title view.
            if (viewHolder.titleTextView != null) {

                if (item.isRequired)
                    viewHolder.titleTextView.setText(item.title + " *");
                else
                    viewHolder.titleTextView.setText(item.title);

                if (item.highlight)
                    viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.in_app_notification_color));
                else
                    viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mActivity, R.color.black_primary));
            }

            // Clears the previous chips before rebuilding them, and empty strings are skipped;
            // ["Java", "", "Kotlin"] gives two chips.
            viewHolder.flexboxLayout.removeAllViews();
            for (String suboption : item.subOptionsArray) {

                if (!suboption.equals("")) {
                    View chipView = new ChipView(mActivity, suboption, ChipView.CHIP_TYPE_NORMAL);
                    viewHolder.flexboxLayout.addView(chipView);
                }
            }
            viewHolder.flexboxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null)
                        delegate.onOptionItemClicked(holder.getAdapterPosition());
                }
            });

            viewHolder.modifiedEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delegate != null)
                        delegate.onOptionItemClicked(holder.getAdapterPosition());
                }
            });

            viewHolder.modifiedEditText.setHint(R.string.profileUserSkills_hint);
            // Appended after the chips so the input field sits last in the flexbox.
            viewHolder.flexboxLayout.addView(viewHolder.modifiedEditText);

            // The field is shown only for editable items with an empty subOptionsArray; [""] has
            // size 1, so the field stays hidden even though no chip is drawn.
            if (!item.editable || item.subOptionsArray.size() > 0)
                viewHolder.modifiedEditText.setVisibility(View.GONE);
            else
                viewHolder.modifiedEditText.setVisibility(View.VISIBLE);
        }
        else if (holder instanceof FooterViewHolder) {

            FooterItem footerItem = (FooterItem) mOptionItemsList.get(holder.getAdapterPosition());
            ((FooterViewHolder) holder).titleTextView.setText(footerItem.getTitle());
            // Footers are never clickable and always hide their top border.
            holder.itemView.setEnabled(false);

            ((FooterViewHolder) holder).topBorder.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Picks the view type from the item's runtime class, checked in this order; an unmatched
        // object gives -1.
        Object item = this.mOptionItemsList.get(position);

        if (item instanceof  HeaderItem)
            return SECTION;
        else if (item instanceof OptionItem)
            return CELL;
        else if (item instanceof MultiOptionItem)
            return MULTI_CELL;
        else if (item instanceof ItemBorder)
            return BORDER;
        else if (item instanceof  FooterItem)
            return FOOTER;

        return -1;
    }

    /**
     * Implemented by the host activity; onOptionItemClicked receives the adapter position of the
     * tapped row.
     */
    public interface ProfileOptionEvents {

        void onOptionItemClicked(int position);
        void MultiOptionItemChanged(MultiOptionItem item);
    }

    /**
     * Header row views; topBorder and topPadding are toggled by position in onBindViewHolder.
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final View topPadding;
        final View topBorder;

        public SectionViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            topPadding = itemView.findViewById(R.id.sectionTopPadding);
            topBorder = itemView.findViewById(R.id.sectionTopBorder);
        }
    }

    /**
     * Multi-option row views: chips and the input field share flexboxLayout, which is rebuilt on
     * each bind.
     */
    class MultiCellViewHolder extends RecyclerView.ViewHolder {

        final TextView titleTextView;
        /**
         * Null when the inflated layout has no icon view.
         */
        @Nullable
        final ImageView iconView;
        final FlexboxLayout flexboxLayout;
        final ModifiedEditText modifiedEditText;

        public MultiCellViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            iconView = itemView.findViewById(R.id.iconImageView);
            flexboxLayout = itemView.findViewById(R.id.flexboxLayout);
            modifiedEditText = itemView.findViewById(R.id.input_new_item_edit_text);
        }
    }

    /**
     * Single option row views; iconView is null when the layout has no icon.
     */
    class SingleCellViewHolder extends RecyclerView.ViewHolder {

        final TextView titleTextView;
        final TextView subtitleTextView;
        @Nullable
        final ImageView iconView;

        public SingleCellViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
            iconView = itemView.findViewById(R.id.iconImageView);
            // The tint is applied once here, not on each bind.
            if (iconView != null)
                iconView.setColorFilter(iconColorFilter);
        }
    }

    /**
     * Plain divider row with nothing to bind; it is only disabled.
     */
    class BorderViewHolder extends RecyclerView.ViewHolder {

        public BorderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer row views; only titleTextView and topBorder are used when binding.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView;
        final View topPadding;
        final View topBorder;

        public FooterViewHolder(View itemView) {
            super(itemView);

            titleTextView = itemView.findViewById(R.id.titleTextView);
            topPadding = itemView.findViewById(R.id.sectionTopPadding);
            topBorder = itemView.findViewById(R.id.sectionTopBorder);
        }
    }
}
