/*
 * Turns each recommended booking into one text row. The date comes from the timestamp, and the
 * start is the timestamp's minute of the day. The end minute is that start plus duration: a
 * timestamp at minute 570 with a duration of 60 passes 570 and 630 to timeString.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * One row per recommended meeting time, shown as "date, start - end" in the venue's time zone.
 */
public class ScheduleRecommendationAdapter extends BaseAdapter {

    private final Context context;
    private final List<ScheduleBookingInfo> schedules;
    /**
     * Chooses between two row layouts. Only setMorePadding turns it on, and nothing turns it off.
     */
    private boolean morePadding = false;

    public ScheduleRecommendationAdapter(Context context, List<ScheduleBookingInfo> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    @Override
    public int getCount() {
        return schedules.size();
    }

    @Override
    public ScheduleBookingInfo getItem(int position) {
        return schedules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // morePadding is read only when a view is inflated, so set it before the list is shown.
            convertView = LayoutInflater.from(context).inflate(
                    morePadding ? R.layout.list_item_w_title_padding : R.layout.list_item_w_title, parent, false);
        }
        // The row's text is set on every bind, so a recycled row never keeps an earlier time.
        ScheduleBookingInfo schedule = getItem(position);
        int startMinute = AppUtil.getDayMinutes(context, schedule.timestamp);
        String date = AppUtil.dateStringEEEMMMd(context, schedule.timestamp);
        String start = AppUtil.timeString(context, startMinute);
        String end = AppUtil.timeString(context, startMinute + schedule.duration);
        ((TextView) convertView.findViewById(R.id.titleTextView)).setText(date + ", " + start + " - " + end);
        return convertView;
    }

    public void setMorePadding() {
        morePadding = true;
    }
}
