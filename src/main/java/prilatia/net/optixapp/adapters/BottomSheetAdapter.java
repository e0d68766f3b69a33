/*
 * Shows a list of icon-and-title rows built from BottomSheetType entries added by the caller. Each
 * entry's title fills the text, and its id is set as the icon's background resource.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

public class BottomSheetAdapter extends BaseAdapter {

    private Context context;

    public BottomSheetAdapter(Context context){
        this.context = context;
    }

    /**
     * This list is public and is appended to by addtoTypeArrayList. getCount, getItem and getView
     * read it directly.
     */
    public ArrayList<BottomSheetType> typeArrayList = new ArrayList<>();

    public class BottomSheetType{
        public String title = "";
        /**
         * id must be a drawable resource id, since getView passes it to setBackgroundResource. The
         * default of 0 leaves the icon with no background.
         */
        public int id = 0;
        public int type = -1;
    }

    public void addtoTypeArrayList(BottomSheetType bottomSheetType){
        typeArrayList.add(bottomSheetType);
    }

    @Override
    public int getCount() {
        return typeArrayList.size();
    }

    @Override
    public BottomSheetType getItem(int i) {
        return typeArrayList.get(i);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each call inflates a new row, so no state carries over from one row to another.
        View view = layoutInflater.inflate(R.layout.list_item_w_icon_title,null);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.iconImageView);
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);

        titleTextView.setText(getItem(position).title);
        iconImageView.setBackgroundResource(getItem(position).id);

        return view;
    }
}
