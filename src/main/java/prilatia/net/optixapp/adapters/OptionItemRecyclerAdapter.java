/*
 * Shows a list of OptionItem rows in a RecyclerView, as plain rows or switch rows, and reports
 * taps and switch changes through optional listeners with the adapter position. setItems replaces
 * the whole list and redraws it, onCreateViewHolder picks a layout by view type, and
 * onBindViewHolder fills it from the item at that position. Here getItemViewType always returns
 * VIEW_TYPE_OPTION_ITEM, so the header, amount and switch types and a custom tint color take
 * effect only when a subclass overrides the protected members.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.OptixViewUtils;

public class OptionItemRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values select the layout in onCreateViewHolder; any other value makes it throw
     * IllegalArgumentException.
     */
    protected final static int VIEW_TYPE_OPTION_ITEM = 0;               // OptionItemViewHolder
    protected final static int VIEW_TYPE_HEADER = 1;                     // OptionItemViewHolder with section layout
    protected final static int VIEW_TYPE_OPTION_ITEM_AMOUNT = 2;         // OptionItemViewHolder with amount layout
    protected final static int VIEW_TYPE_OPTION_SWITCH = 3;              // OptionSwitchViewHolder

    public interface ItemClickListener {
        void onItemClicked(int position);
    }

    public interface SwitchClickListener {
        void onSwitchClicked(boolean isSwitchOn, int position);
    }

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * A private copy of the caller's items, so later changes to the caller's list are not seen
     * until setItems is called again.
     */
    private List<OptionItem> items;

    @Nullable
    private ItemClickListener itemClickListener;
    @Nullable
    private SwitchClickListener switchClickListener;

    public OptionItemRecyclerAdapter(Context context) {
        super();

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    public void setItems(List<OptionItem> items) {
        // Copying decouples the adapter from the passed list, and notifyDataSetChanged rebinds
        // every visible row.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public void setItems(OptionItem[] items) {
        // Arrays.asList returns a fixed-size view backed by the array, so it is wrapped in an
        // ArrayList to get an independent copy.
        this.items = new ArrayList<>(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void setItemClickListener(@Nullable ItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setSwitchClickListener(@Nullable SwitchClickListener onSwitchClickListener) {
        this.switchClickListener = onSwitchClickListener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public OptionItem getItemAtPosition(int position) {
        return this.items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (VIEW_TYPE_HEADER == viewType) {
            viewHolder = new OptionItemViewHolder(inflater.inflate(R.layout.list_section_w_title, parent, false));
        } else if (viewType == VIEW_TYPE_OPTION_ITEM) {
            viewHolder = new OptionItemViewHolder(inflater.inflate(R.layout.list_item_w_icon_title_subtitle, parent, false));
        } else if (VIEW_TYPE_OPTION_ITEM_AMOUNT == viewType) {
            viewHolder = new OptionItemViewHolder(inflater.inflate(R.layout.list_item_w_icon_title_subtitle_amount, parent, false));
        } else if (VIEW_TYPE_OPTION_SWITCH == viewType) {
            viewHolder = new OptionSwitchViewHolder(inflater.inflate(R.layout.list_item_w_icon_title_switch, parent, false));
        } else {
            throw new IllegalArgumentException("Unknown view type!");
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the plain icon, title and subtitle layout unless a subclass overrides
        // this.
        return VIEW_TYPE_OPTION_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        OptionItem item = getItemAtPosition(position);

        // The branch follows the holder's own view type, which matches the holder class created
        // for it in onCreateViewHolder, so the cast holds.
        if (holder.getItemViewType() == VIEW_TYPE_OPTION_SWITCH) {
            OptionSwitchViewHolder viewHolder = (OptionSwitchViewHolder) holder;

            viewHolder.titleTextView.setText(item.title);
            if (viewHolder.iconImageView != null && item.iconRes != OptionItem.NO_ICON) {
                final Drawable iconDrawable = ContextCompat.getDrawable(context, item.iconRes);
                OptixViewUtils.tintDrawable(iconDrawable, getIconDrawableTintColor(position));
                viewHolder.iconImageView.setImageDrawable(iconDrawable);
            }

            if (viewHolder.switchButton != null) {
                // The item's clickable flag serves as the switch state; setChecked notifies the
                // holder's OnCheckedChangeListener when the state changes, so binding can call
                // switchClickListener.
                viewHolder.switchButton.setChecked(item.clickable);
            }

        } else {
            OptionItemViewHolder viewHolder = (OptionItemViewHolder) holder;
            // Clickability is applied on every bind because holders are reused across items.
            viewHolder.itemView.setClickable(item.clickable);

            viewHolder.titleTextView.setText(item.title);

            // A layout without a subtitleTextView leaves this field null, so it is checked before
            // use.
            if (viewHolder.subtitleTextView != null) {
                viewHolder.subtitleTextView.setText(item.subtitle);
            }

            if (viewHolder.iconImageView != null && item.iconRes != OptionItem.NO_ICON) {
                final Drawable iconDrawable = ContextCompat.getDrawable(context, item.iconRes);
                OptixViewUtils.tintDrawable(iconDrawable, getIconDrawableTintColor(position));
                viewHolder.iconImageView.setImageDrawable(iconDrawable);
            } else if (viewHolder.iconImageView != null) {
                viewHolder.iconImageView.setImageDrawable(null);
            }
        }
    }

    /**
     * Subclasses can return a color per position; the base returns the same secondary black for
     * every row.
     */
    protected int getIconDrawableTintColor(int position) {
        return ContextCompat.getColor(context, R.color.black_secondary);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Caches the title, icon and switch views of a switch row and forwards each change of the
     * switch to switchClickListener.
     */
    protected final class OptionSwitchViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;
        @Nullable public final ImageView iconImageView;
        @Nullable public final SwitchCompat switchButton;

        OptionSwitchViewHolder(View itemView) {
            super(itemView);
            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            iconImageView = (ImageView) itemView.findViewById(R.id.mainImageView);
            switchButton = (SwitchCompat) itemView.findViewById(R.id.switchButton);

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a layout update is
            // pending, so the listener may receive -1.
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (switchClickListener != null) {
                        switchClickListener.onSwitchClicked(isChecked, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Caches the views of a plain, header or amount row; a view missing from the inflated layout
     * is stored as null, and amountTextView is not bound by this adapter.
     */
    public final class OptionItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;
        @Nullable public final TextView subtitleTextView;
        @Nullable public final ImageView iconImageView;
        @Nullable public final TextView amountTextView;

        OptionItemViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            subtitleTextView = (TextView) itemView.findViewById(R.id.subtitleTextView);
            iconImageView = (ImageView) itemView.findViewById(R.id.iconImageView);
            amountTextView = (TextView) itemView.findViewById(R.id.amountTextView);

            // The listener is set once per holder and reads the position at click time, so it
            // stays correct after items move.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(getAdapterPosition());
                    }
                }
            });
        }
    }
}
