/*
 * Drives a RecyclerView of date cells. Each cell shows the month abbreviation, the day of the
 * month and the first letter of the weekday, all formatted in the constructor's time zone with the
 * device's default locale. The selected date is drawn in white and the others in grey. Tapping a
 * cell makes it the selection, redraws every cell and reports the choice through callback.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import prilatia.net.optixapp.R;

public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

    private final List<Date> datesArrayList;
    private final DateFormat monthFormat;
    private final DateFormat dayFormat;
    private final DateFormat dateFormat;
    private final Context context;
    public Date selectedDate;
    /**
     * callback must be assigned before any cell is tapped, because onClick calls it without a null
     * check.
     */
    public DateAdapterCallback callback;


    public DateAdapter(Context context, TimeZone timeZone, List<Date> datesArrayList, Date selectedDate) {
        super();
        this.datesArrayList = datesArrayList;
        monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        monthFormat.setTimeZone(timeZone);
        dayFormat = new SimpleDateFormat("E", Locale.getDefault());
        dayFormat.setTimeZone(timeZone);
        dateFormat = new SimpleDateFormat("d", Locale.getDefault());
        dateFormat.setTimeZone(timeZone);
        this.context = context;
        this.selectedDate = selectedDate;
    }

    private Boolean dateEquals(Date date1, Date date2){
        // Two dates match when their month abbreviation and day-of-month text agree in the
        // adapter's time zone, so the time of day is ignored. For example, in a zone two hours
        // ahead of UTC, 23:30 UTC already formats as the next day and matches 09:00 local on that
        // day.
        return (monthFormat.format(date1).equals(monthFormat.format(date2)) && (dateFormat.format(date1).equals(dateFormat.format(date2))));
    }

    /**
     * Returns the index of the first date that matches selectedDate, or -1 when selectedDate is
     * null or no date matches.
     */
    public int getSelectedStartTimeIndex(){
        if (selectedDate != null) {
            for (int i = 0; i < datesArrayList.size(); i++) {
                Date date = datesArrayList.get(i);

                if (dateEquals(date, selectedDate)) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    public DateAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_item, parent, false);
        DateAdapter.ViewHolder vh = new DateAdapter.ViewHolder(v);
        v.setTag(vh);
        return vh;
    }

    @Override
    public void onBindViewHolder(final DateAdapter.ViewHolder holder, final int position) {

        Date date = datesArrayList.get(position);
        holder.monthTextView.setText(this.monthFormat.format(date));
        holder.dateTextView.setText(this.dateFormat.format(date));
        // Only the first character of the short weekday name is shown, so in English "Mon" gives
        // "M".
        holder.dayTextView.setText("" + this.dayFormat.format(date).charAt(0));

        // Both branches set all three colors, since a recycled holder may still carry the white of
        // an earlier selection.
        if (selectedDate != null && dateEquals(date, selectedDate)) {
            holder.monthTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dateTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.dayTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.monthTextView.setTextColor(ContextCompat.getColor(context, R.color.ash_grey));
            holder.dateTextView.setTextColor(ContextCompat.getColor(context, R.color.ash_grey));
            holder.dayTextView.setTextColor(ContextCompat.getColor(context, R.color.ash_grey));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position is the value captured when this holder was bound. notifyDataSetChanged
                // then rebinds every cell, so the previous selection turns grey again before the
                // callback runs.
                selectedDate = datesArrayList.get(position);

                notifyDataSetChanged();

                callback.dateSelected(selectedDate);
            }
        });

    }

    @Override
    public int getItemCount() {
        return datesArrayList.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView monthTextView;
        public TextView dateTextView;
        public TextView dayTextView;

        public ViewHolder(View v) {
            super(v);
            dateTextView = (TextView) v.findViewById(R.id.dateTextView);
            dayTextView = (TextView) v.findViewById(R.id.dayTextView);
            monthTextView = (TextView) v.findViewById(R.id.monthTextView);
        }
    }

    public interface DateAdapterCallback {
        void dateSelected(Date date);
    }

}
