/*
 * Binds a list of onboarding steps to rows of the onboarding_item layout. Each row shows the
 * step's title, subtitle and button label, and a status bar that is green when the step is done
 * and light salmon otherwise. Rows are recycled through a view holder stored as the row view's
 * tag.
 */
package prilatia.net.optixapp.onboarding.Adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;

public class OnBoardingOverviewListAdapter extends BaseAdapter{
    Context mContext;

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private class OnBoardingViewHolder {
        TextView titleTextView;
        TextView subTitleTextView;
        Button editTextView;
        View statusBar;
    }


    /**
     * The adapter keeps the caller's list itself, not a copy, so getCount and getView read
     * whatever that list holds at the time.
     */
    ArrayList<OnBoardingOptionItem> optionItemList;
    public OnBoardingOverviewListAdapter(Context context,  ArrayList<OnBoardingOptionItem> optionItemList) {
        this.mContext = context;
        this.optionItemList = optionItemList;
    }

    @Override
    public int getCount() {
        return optionItemList.size();
    }

    @Override
    public OnBoardingOptionItem getItem(int position) {
        return optionItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnBoardingViewHolder holder;
        // A null convertView means no row is free for reuse, so a new one is inflated and its
        // holder built; otherwise the holder is read back from the tag.
        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.onboarding_item, null);

            holder = new OnBoardingViewHolder();
            holder.titleTextView = (TextView)convertView.findViewById(R.id.onBoarding_title);
            holder.subTitleTextView = (TextView)convertView.findViewById(R.id.onBoarding_sub_title);
            holder.editTextView = (Button)convertView.findViewById(R.id.onBoarding_edit);
            holder.statusBar = (View) convertView.findViewById(R.id.status_bar);
            // Storing the holder here is what lets the reuse branch below find it.
            convertView.setTag(holder);
        }
        else
        {
            holder = (OnBoardingViewHolder) convertView.getTag();
        }

        OnBoardingOptionItem optionItem = optionItemList.get(position);
        // A null entry skips all binding, so a recycled row keeps the texts and colour of the item
        // it showed before.
        if (optionItem != null) {
            holder.titleTextView.setText(optionItem.getTitle());
            holder.subTitleTextView.setText(optionItem.subtitle);
            holder.editTextView.setText(optionItem.editTitle);
            // The colour is set on both branches, so a recycled row never carries over the
            // previous item's status.
            if(optionItem.onBoardingDone){
                holder.statusBar.setBackgroundColor(ContextCompat.getColor(mContext.getApplicationContext(),R.color.green_color));
            }else{
                holder.statusBar.setBackgroundColor(ContextCompat.getColor(mContext.getApplicationContext(),R.color.light_salmon));
            }
        }


        return convertView;
    }
}
