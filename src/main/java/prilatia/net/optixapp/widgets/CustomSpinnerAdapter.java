/*
 * An ArrayAdapter of strings. It builds each selected-item view from custom_spinner_item and puts
 * the string at that position into its text view. Dropdown rows are left to ArrayAdapter and the
 * resource id passed in.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import prilatia.net.optixapp.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private List<String> spinnerItems;
    private LayoutInflater inflater;

    public CustomSpinnerAdapter(Context applicationContext, int resourceId, List<String> spinnerItems) {

        super(applicationContext, resourceId, spinnerItems);

        this.spinnerItems   = spinnerItems;
        this.inflater       = LayoutInflater.from(applicationContext);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup viewgroup) {

        // A recycled view is reused without inflating, so it must come from the same layout for
        // spinner_text to be found.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_spinner_item, viewgroup, false);
        }

        TextView txtName = view.findViewById(R.id.spinner_text);

        // position indexes the list held here and must be below its size.
        txtName.setText(spinnerItems.get(position));

        return view;
    }

}
