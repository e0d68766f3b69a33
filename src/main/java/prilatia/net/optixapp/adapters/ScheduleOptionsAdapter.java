/*
 * Drives a ListView with two kinds of rows. getItemViewType picks a layout by the item's class, so
 * a recycled row always matches its item's type. A multi row rebuilds its chip flexbox from the
 * item's contacts on every bind and sends taps on the row or the flexbox to the host. A plain row
 * shows a title, a subtitle and an optional icon. The constructor casts the activity to
 * ScheduleOptionEvents, so a host that does not implement it fails there with a
 * ClassCastException.
 */
package prilatia.net.optixapp.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;

/**
 * Option rows of the schedule form: an OptionItem shows its title and value, a MultiOptionItem
 * shows its contacts as chips. Tapping the chips row is reported to the activity, which must
 * implement ScheduleOptionEvents.
 */
public class ScheduleOptionsAdapter extends BaseAdapter {

    /**
     * ListView requires type ids from 0 to getViewTypeCount() - 1, so these two values must stay 0
     * and 1.
     */
    private static final int CELL = 0;
    private static final int MULTI_CELL = 1;

    private final List<Object> optionItems;
    private final LayoutInflater inflater;
    private final ContactViewFactory contactViewFactory;
    private final ScheduleOptionEvents delegate;

    public ScheduleOptionsAdapter(Activity activity, List<Object> optionItems) {
        this.optionItems = optionItems;
        this.inflater = LayoutInflater.from(activity);
        this.contactViewFactory = new ContactViewFactory(activity);
        this.delegate = (ScheduleOptionEvents) activity;
    }

    @Override
    public int getCount() {
        return optionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return optionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a MultiOptionItem gets CELL and is cast to OptionItem in getView,
        // where any other class throws a ClassCastException.
        return getItem(position) instanceof MultiOptionItem ? MULTI_CELL : CELL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);

        if (item instanceof MultiOptionItem) {
            MultiOptionItem multiOptionItem = (MultiOptionItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_invitees, parent, false);
                // Kept on the row, since it leaves the flexbox whenever contacts are shown.
                convertView.setTag(convertView.findViewById(R.id.add_invitees_text));
            }
            ((ImageView) convertView.findViewById(R.id.invitees_icon)).setBackgroundResource(multiOptionItem.iconRes);
            // The same TextView is reused on every bind, so the title set here shows whenever the
            // row has no contacts.
            TextView addInviteesText = (TextView) convertView.getTag();
            addInviteesText.setText(multiOptionItem.title);

            FlexboxLayout flexboxLayout = (FlexboxLayout) convertView.findViewById(R.id.invitees_flexbox);
            // Clears the previous bind, including the add text. For example, a recycled row that
            // had three chips and now has no contacts ends up with only the add text.
            flexboxLayout.removeAllViews();
            for (ContactItem contact : multiOptionItem.contactItemArray) {
                View contactView = contactViewFactory.createView(contact);
                // The chips only show the selection; the whole row opens the invitee search.
                contactView.setEnabled(false);
                flexboxLayout.addView(contactView);
            }
            // With no contacts, the add text takes the place of the chips.
            if (flexboxLayout.getChildCount() == 0) {
                flexboxLayout.addView(addInviteesText);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.MultiOptionItemClicked();
                }
            };
            // Set on every bind, which replaces the recycled row's listener. The flexbox gets the
            // same listener so that taps landing on it also reach the delegate.
            convertView.setOnClickListener(listener);
            flexboxLayout.setOnClickListener(listener);
        } else {
            OptionItem optionItem = (OptionItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_w_icon_title_subtitle, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.titleTextView)).setText(optionItem.title);
            ((TextView) convertView.findViewById(R.id.subtitleTextView)).setText(optionItem.subtitle);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.iconImageView);
            // The else branch clears the icon; without it, a recycled row would keep the previous
            // item's icon.
            if (optionItem.iconRes != OptionItem.NO_ICON) {
                iconView.setBackgroundResource(optionItem.iconRes);
            } else {
                iconView.setBackground(null);
            }
        }

        return convertView;
    }

    /**
     * Implemented by the activity that hosts the option list.
     */
    public interface ScheduleOptionEvents {

        /**
         * Receives no position or item, so the host must know which multi row was tapped.
         */
        void MultiOptionItemClicked();
    }
}
