/*
 * Feeds a ListView with one row per string, each a title and a radio button. Rows are recycled, so
 * getView sets both the text and the checked state on every bind. selectedIndex is public and read
 * on each bind, so a change to it shows after the next refresh.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

/**
 * Single-choice rows for RadioListDialogFragment. Only the row at selectedIndex is checked; the
 * dialog moves selectedIndex and calls notifyDataSetChanged on every tap.
 */
public class RadioListAdapter extends BaseAdapter {

    public int selectedIndex;
    private final ArrayList<String> values;
    private final LayoutInflater inflater;

    public RadioListAdapter(Context context, ArrayList<String> values, int selectedIndex) {
        this.inflater = LayoutInflater.from(context);
        this.values = values;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public String getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is none to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_w_radio_title, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.titleTextView)).setText(getItem(position));
        ((RadioButton) convertView.findViewById(R.id.radioButton)).setChecked(position == selectedIndex);
        // A selectedIndex outside the list, such as -1, leaves every row unchecked.
        return convertView;
    }
}
