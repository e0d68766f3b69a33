/*
 * Feeds a ListView from one mixed list. String entries become date section headers, and every
 * other entry is cast to BookingInfo and shown as a booking row. The class of each entry alone
 * picks its view type, so getItemViewType, getView and isEnabled agree without a separate index.
 * Booking rows turn the check-in and check-out seconds into a date and times in the venue's own
 * time zone, found from the workspace id, rather than the device's zone.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class BookingInfoAdapter extends BaseAdapter {
    /**
     * These two values must match the literals 0 and 1 returned by getItemViewType. Both must also
     * stay below the count of 2 from getViewTypeCount, as ListView requires.
     */
    private final int SECTION = 0;
    private final int CELL = 1;

    Context mContext;
    /**
     * Only the caller's reference is stored, so changes the caller makes to this list appear after
     * the next notifyDataSetChanged.
     */
    ArrayList<Object> bookingInfoArrayList;

    public BookingInfoAdapter(final Context context, final ArrayList<Object> bookingInfoArrayList) {
        this.mContext = context;

        this.bookingInfoArrayList = bookingInfoArrayList;
    }

    @Override
    public int getCount() {
        return bookingInfoArrayList.size();
    }

    @Override
    public Object getItem(final int position) {
        return bookingInfoArrayList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Any entry that is not a String is treated as a cell and later cast to BookingInfo, so
        // any other item class would fail in getView.
        if (bookingInfoArrayList.get(position) instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookingInfoViewHolder viewHolder;

        int type = getItemViewType(position);

        // A holder is built only when there is no recycled view. ListView recycles views per view
        // type, so a reused view's tag always matches the layout needed for this position.
        if (convertView == null) {
            viewHolder = new BookingInfoViewHolder();

            if (type == SECTION) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_section_dense_w_title, null);

                // Set the section's view holder.
                viewHolder.dateMonthTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                // A section header reuses dateMonthTextView for its title, and the other cell
                // fields stay null in a section holder.
                viewHolder.sectionGridline = convertView.findViewById(R.id.sectionTopBorder);
            } else if (type == CELL) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item_dense_w_date_title_subtitle, null);

                // Set the item's view holder.
                viewHolder.dateMonthTextView = (TextView) convertView.findViewById(R.id.dateMonthTextView);
                viewHolder.dateDayTextView = (TextView) convertView.findViewById(R.id.dateDayTextView);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BookingInfoViewHolder) convertView.getTag();
        }

        if (type == CELL) {
            BookingInfo bookingInfo = (BookingInfo)bookingInfoArrayList.get(position);

            // Date icon
            Calendar cal = AppUtil.getCalendarInstance(AppUtil.getVenueTimezone(mContext, VenueLocation.getLocationFromWorkspaceId(bookingInfo.wsId)));
            // checkinTime is in seconds, and multiplying by the long literal 1000L gives
            // milliseconds in long arithmetic.
            cal.setTimeInMillis(bookingInfo.checkinTime * 1000L);
            viewHolder.dateMonthTextView.setText(AppUtil.month3Letters(mContext, cal.get(Calendar.MONTH)));
            // The day of the month is zero-padded to two digits, so 7 becomes "07".
            viewHolder.dateDayTextView.setText(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH)));

            // Title
            viewHolder.nameTextView.setText(bookingInfo.wsName);

            // Duration
            TimeZone timeZone = AppUtil.getVenueTimezone(mContext, VenueLocation.getLocationFromWorkspaceId(bookingInfo.wsId));
            // Start and end use the same venue time zone as the date icon. The end goes through
            // getDayMinutesWithHour0As24 instead of getDayMinutes, and the two strings are joined
            // as "start - end".
            String startTime = AppUtil.timeString(mContext, AppUtil.getDayMinutes(mContext, bookingInfo.checkinTime, timeZone));
            String endTime = AppUtil.timeString(mContext, AppUtil.getDayMinutesWithHour0As24(mContext, bookingInfo.checkoutTime, timeZone));
            viewHolder.timeTextView.setText(startTime + " - " + endTime);

        } else if (type == SECTION) {
            String dateString = (String)bookingInfoArrayList.get(position);

            // The top border is hidden on the first row only, so the list does not open with a
            // divider above its first header.
            viewHolder.sectionGridline.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            viewHolder.dateMonthTextView.setText(dateString);
        }


        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only booking rows respond to taps; section headers are disabled.
        return getItemViewType(position) == CELL;
    }

    /**
     * Caches a row's child views on the row's tag, so they are not looked up again on every bind.
     */
    static class BookingInfoViewHolder {
        int type;

        TextView dateMonthTextView;
        TextView dateDayTextView;
        TextView nameTextView;
        TextView timeTextView;

        View sectionGridline;
    }
}
