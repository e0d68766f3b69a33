/*
 * Renders a read-only feed of timeline items, all in one shared row layout. getView sets the title
 * and a time label, which is clock time for today and month-day otherwise. It then clears anything
 * a recycled row may still show. Next it picks the subtitle and content area by the item's runtime
 * class: overlapping invitee avatars for bookings, an optional image with a play control for
 * system messages, an issue image, invoice number and total, or check-in location and time. The
 * content area's width is kept in a field between calls, so avatar placement still works before a
 * row has been measured.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.user.model.BookingTimelineItem;
import prilatia.net.optixapp.user.model.BookingTimelineItemInvitee;
import prilatia.net.optixapp.user.model.CheckinTimelineItem;
import prilatia.net.optixapp.user.model.InvoiceTimelineItem;
import prilatia.net.optixapp.user.model.ReportedIssueTimelineItem;
import prilatia.net.optixapp.user.model.SystemMessageTimelineItem;
import prilatia.net.optixapp.user.model.TimelineItem;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;
import prilatia.net.optixapp.widgets.CircleView;
import prilatia.net.optixapp.widgets.FixedRatioImageView;

public class TimelineAdapter extends BaseAdapter {

    /**
     * Called with a system message's Android video path when its picture is tapped.
     */
    public interface TimelineAdapterOpenContentListener {

        void openContent(String path);

    }

    private Context context;
    private List<TimelineItem> timelineItems;
    private TimelineAdapterOpenContentListener openContentCallback;
    /**
     * The last non-zero measured width of a booking row's content layout. It is 0 until a booking
     * row has been measured once.
     */
    private int width = 0;

    public TimelineAdapter(Context context, List<TimelineItem> timelineItems, TimelineAdapterOpenContentListener openContentCallback) {
        this.context = context;
        this.timelineItems = timelineItems;
        this.openContentCallback = openContentCallback;
    }

    @Override
    public int getCount() {
        return timelineItems.size();
    }

    @Override
    public TimelineItem getItem(int position) {
        return timelineItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled. The only click handling is the listener set on a video picture.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CellViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false gives layout params suited to the list without attaching
            // the row.
            convertView = inflater.inflate(R.layout.list_item_timeline, parent, false);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.subtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            viewHolder.bulletView = convertView.findViewById(R.id.bulletView);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.contentLayout);
            viewHolder.imageContainer = (CardView) convertView.findViewById(R.id.imageContainer);
            viewHolder.pictureImageView = (FixedRatioImageView) convertView.findViewById(R.id.pictureImageView);
            viewHolder.controlImageView = (ImageView) convertView.findViewById(R.id.controlImageView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CellViewHolder) convertView.getTag();
        }
        final TimelineItem item = getItem(position);
        viewHolder.titleTextView.setText(item.getTitle());
        // Items from today show a time of day; older ones show a month and day.
        if (AppUtil.isToday(context, item.getTimestamp())) {
            viewHolder.timeTextView.setText(AppUtil.timeString(context, AppUtil.getDayMinutes(context, item.getTimestamp())));
        } else {
            viewHolder.timeTextView.setText(AppUtil.dateStringMMMD(context, item.getTimestamp()));
        }

        // cleanup
        viewHolder.contentLayout.removeAllViews();
        // Rows are reused across item types, so without this reset a row could keep invitee
        // thumbnails, the image card, the play icon or the video click listener from its previous
        // item.
        viewHolder.contentLayout.setBackground(null);
        viewHolder.imageContainer.setVisibility(View.GONE);
        viewHolder.controlImageView.setVisibility(View.GONE);
        viewHolder.pictureImageView.setOnClickListener(null);
        viewHolder.pictureImageView.setClickable(false);

        if (item instanceof BookingTimelineItem) {
            final BookingTimelineItem bookingItem = (BookingTimelineItem) item;
            String dateString = AppUtil.dateStringMMMD(context, bookingItem.getStartTimestamp());
            String startTimeString = AppUtil.timeString(context, AppUtil.getDayMinutes(context, bookingItem.getStartTimestamp()));
            // Only the end time goes through getDayMinutesWithHour0As24; the start uses
            // getDayMinutes.
            String endTimeString = AppUtil.timeString(context, AppUtil.getDayMinutesWithHour0As24(context, bookingItem.getEndTimestamp()));
            viewHolder.subtitleTextView.setText(String.format(context.getString(R.string.timelineAdapter_BookingTime), dateString, startTimeString, endTimeString));

            // The measured width can be 0 before layout. In that case the cached width from an
            // earlier row is used, and a positive measurement refreshes the cache.
            int width = viewHolder.contentLayout.getMeasuredWidth();
            if (width > 0) {
                this.width = width;
            } else {
                width = this.width;
            }
            int x = 0;
            int y = 0;
            // Each avatar is 28dp and overlaps the previous one by 6dp, so each new avatar starts
            // 22dp further right.
            int diameter = AppUtil.dpToPixel(28);
            int offset = AppUtil.dpToPixel(6);
            int borderSize = AppUtil.dpToPixel(2);
            List<BookingTimelineItemInvitee> invitees;
            if (bookingItem.getInvitees() == null) {
                invitees = Collections.emptyList();
            } else {
                invitees = bookingItem.getInvitees();
            }
            for (int i =0; i < invitees.size(); i++) {
                RelativeLayout.LayoutParams invViewLP = new RelativeLayout.LayoutParams(diameter, diameter);
                final BookingTimelineItemInvitee invitee = invitees.get(i);
                // create the circle view
                View thumb;
                // Draw a real avatar if one more full avatar would still fit after this one, or if
                // this is the last invitee. Take width 100px, diameter 28 and offset 6 with six
                // invitees. Positions 0, 22 and 44 pass (50, 72, 94 ≤ 100). At x=66 the test gives
                // 116, so a count badge is drawn there instead, ending at 94.
                if (x + diameter - offset + diameter <= width || i >= invitees.size() - 1) {
                    CircleImageView imageView = new CircleImageView(context);
                    imageView.setBorderWidth(borderSize);
                    imageView.setBorderColor(ContextCompat.getColor(context, R.color.white));
                    if (User.isUsingDefaultPhoto(invitee.getThumbnail())) {
                        AppUtil.cancelImage(context, imageView);
                        imageView.setImageBitmap(InitialAvatarImage.getBitmapFromInitial(context,
                                User.getInitial(invitee.getName(), invitee.getSurname(), invitee.getThumbnail()), AppUtil.dpToPixel(40), 14, R.color.white_primary, R.color.black_secondary));
                    } else {
                        AppUtil.loadImage(context, imageView, invitee.getThumbnail(), R.drawable.sd_avatar_blue, null);
                    }
                    thumb = imageView;
                } else {
                    Paint paint = new Paint();
                    paint.setColor(ContextCompat.getColor(context, R.color.black_grid_line));	// set the circle color
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    Paint borderPaint = new Paint();
                    borderPaint.setColor(ContextCompat.getColor(context, R.color.white));	// set the border color
                    borderPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

                    CircleView cv = new CircleView(context, paint, borderPaint, borderSize);

                    final TextView tv = new TextView(context);
                    tv.setTextSize(12);
                    tv.setTextColor(ContextCompat.getColor(context, R.color.black_secondary));
                    tv.setGravity(Gravity.CENTER);
                    // The count includes the invitee at this slot. In the example above, i=3 of 6
                    // shows "+3".
                    tv.setText("+" + (invitees.size() - i));
                    tv.setWidth(diameter);
                    tv.setHeight(diameter);
                    RelativeLayout layout = new RelativeLayout(context);
                    layout.addView(cv);
                    layout.addView(tv);
                    thumb = layout;
                    // Pushing i to the end stops the loop after this pass, so the badge is always
                    // the last view added.
                    i = invitees.size();
                }
                // y stays 0, so all thumbnails sit in a single row offset only by x.
                invViewLP.setMargins(x, y, 0, 0);
                thumb.setLayoutParams(invViewLP);
                viewHolder.contentLayout.addView(thumb);
                x += diameter - offset;
            }
        } else if (item instanceof SystemMessageTimelineItem) {
            final SystemMessageTimelineItem systemItem = (SystemMessageTimelineItem) item;
            viewHolder.subtitleTextView.setText(systemItem.getMessage());
            // The image card is shown only for a non-empty path that is not the literal text
            // "null" in any case.
            if (!TextUtils.isEmpty(systemItem.getImagePath()) && !"null".equalsIgnoreCase(systemItem.getImagePath())) {
                viewHolder.imageContainer.setVisibility(View.VISIBLE);
                AppUtil.loadImage(context, viewHolder.pictureImageView, systemItem.getImagePath(), 0, null, null);
                // Only video messages get a click listener and the play icon. The listener uses
                // the message captured for this bind.
                if (systemItem.isVideo()) {
                    viewHolder.pictureImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openContentCallback.openContent(systemItem.getVideoURL_android());
                        }
                    });
                    viewHolder.controlImageView.setVisibility(View.VISIBLE);
                    viewHolder.controlImageView.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                } else {
                    viewHolder.controlImageView.setVisibility(View.GONE);
                }
            }
        } else if (item instanceof ReportedIssueTimelineItem) {
            ReportedIssueTimelineItem issueItem = (ReportedIssueTimelineItem) item;
            viewHolder.titleTextView.setText(context.getString(R.string.timeline_item_issue_title));
            viewHolder.subtitleTextView.setText(issueItem.getTitle());
            // The issue image appears only when the image exists and reports a medium size.
            if (issueItem.getImage() != null && issueItem.getImage().hasMedium()) {
                viewHolder.imageContainer.setVisibility(View.VISIBLE);
                AppUtil.loadImage(context, viewHolder.pictureImageView, issueItem.getImage().getMedium(), 0, null, null);
            }
        } else if (item instanceof InvoiceTimelineItem) {
            final InvoiceTimelineItem invoiceItem = (InvoiceTimelineItem) item;
            viewHolder.titleTextView.setText(context.getString(R.string.timeline_item_invoice_title));
            // For example, invoice id 1042, symbol "$" and total 25.00 give the subtitle "# 1042
            // for $25.00".
            String invoiceId = String.format(Locale.getDefault(), "# %s", invoiceItem.getInvoiceId());
            String price = String.format(Locale.getDefault(), "%s%s", invoiceItem.getCurrencySymbol(), invoiceItem.getTotal());
            viewHolder.subtitleTextView.setText(String.format(Locale.getDefault(), "%s for %s", invoiceId, price));
        } else if (item instanceof CheckinTimelineItem) {
            final CheckinTimelineItem checkinItem = (CheckinTimelineItem) item;
            viewHolder.titleTextView.setText(checkinItem.getTitle());
            // The check-in time comes from the item's own timestamp, in minutes of the day.
            int minutesInDay = AppUtil.getDayMinutes(context, checkinItem.getTimestamp());
            String subtitle = String.format(Locale.getDefault(), "%s @ %s", checkinItem.getLocationName(), AppUtil.timeString(context, minutesInDay));
            viewHolder.subtitleTextView.setText(subtitle);
        } else {
            // Unrecognised item types keep their title and time but show an empty subtitle.
            viewHolder.subtitleTextView.setText("");
        }

        return convertView;
    }

    private class CellViewHolder {
        TextView titleTextView;
        TextView subtitleTextView;
        TextView timeTextView;
        View bulletView;
        CardView imageContainer;
        FixedRatioImageView pictureImageView;
        RelativeLayout contentLayout;
        ImageView controlImageView;
    }
}
