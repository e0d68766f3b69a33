/*
 * Feeds a ListView of checkbox rows, one per string. Each row's checked state is recomputed from
 * the public selectedIndexes on every bind, because rows are recycled. A change to that list shows
 * after the next refresh.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

/**
 * Multiple-choice rows for SelectionListDialogFragment. A row is checked while its position is in
 * selectedIndexes, the list the dialog toggles and hands back.
 */
public class SelectionListAdapter extends BaseAdapter {

    public ArrayList<Integer> selectedIndexes;
    private final ArrayList<String> values;
    private final LayoutInflater inflater;

    /**
     * A null selection starts empty.
     */
    public SelectionListAdapter(Context context, ArrayList<String> values, ArrayList<Integer> selectedIndexes) {
        this.inflater = LayoutInflater.from(context);
        this.values = values;
        // A null argument is replaced by a new empty list, so getView never calls contains on
        // null.
        this.selectedIndexes = selectedIndexes != null ? selectedIndexes : new ArrayList<Integer>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With selectedIndexes [0, 2], rows 0 and 2 are checked and row 1 is cleared, even when it
        // reuses a checked row. contains boxes the position, so it compares values.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_title_checkbox, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView)).setText(getItem(position));
        ((CheckBox) convertView.findViewById(R.id.checkbox)).setChecked(selectedIndexes.contains(position));
        return convertView;
    }
}
