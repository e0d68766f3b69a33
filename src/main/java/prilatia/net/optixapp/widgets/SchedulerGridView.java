/*
 * Draws a vertical day timeline: hour lines with right-aligned time labels in a left gutter,
 * patterned bars over closed or booked periods, and a thin coloured stripe with an optional name
 * for each booking. setup must run first. It snaps the time range to quarter hours, merges the
 * bookings and the closed periods outside the range into one list of occupied spans, marks
 * back-to-back bookings, and sets the view height. onDraw then derives the gutter width and grid
 * edges from the label sizes. Its getters, snapping helpers and rangeOccupied let
 * SchedulerSelectionBoxView align a selection with the same geometry and check it for clashes.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.utilities.AppUtil;

public class SchedulerGridView extends View {

    private final Paint gridPaint;
    private final Paint textPaint;
    private final Paint textPaintSelected;
    private final Paint textPaintOccupied;
    private final Paint subtextPaint;
    private final Paint subtextPaintSelected;
    private final Paint subtextPaintOccupied;
    private final Paint selectionPaintSelected;
    private final Paint selectionPaintOccupied;
    private final Paint openClosedTextPaint;
    private final Paint nameLabelTextPaint;
    private final Paint whitePaint;

    /**
     * Grid edges in pixels: the left edge sits right of the label gutter, the right edge is the
     * view width and the bottom follows from the time span; the X values and gridY2 are only set
     * in onDraw, so they read 0 until the first draw.
     */
    private int gridX1;
    private int gridX2;
    private float gridY1;
    private float gridY2;

    /**
     * Pixel height of one hour; subIntervalHeight is a quarter of it, so one sub-interval is 15
     * minutes and all snapping works in those steps.
     */
    private float intervalHeight;
    private float subIntervalHeight;

    /**
     * Visible range in minutes since midnight; setup rounds the start down and the end up to
     * multiples of 15.
     */
    private int startMinute = 0;
    private int endMinute = 24 * 60;

    private boolean showOpeningLabel = true;
    private boolean showClosingLabel = true;

    /**
     * Merged, non-overlapping occupied spans, including the closed periods before and after the
     * range; used both for the patterned bars and by rangeOccupied.
     */
    private ArrayList<SchedulerItemInfo> scheduleOccupyItems = new ArrayList<>();
    /**
     * Bookings as passed to setup, kept as the same objects, drawn as stripes and name labels.
     */
    private ArrayList<SchedulerItemInfo> scheduleStripeItems = new ArrayList<>();

    private final int hPadding = (int) getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
    /**
     * Pixel height of the 12sp subtext glyphs, measured on the string Qq, which has both an
     * ascender and a descender.
     */
    private int textSizeOnScreen = 0; /*pixels*/

    /**
     * Right edge for the right-aligned hour labels, and a small downward shift that centres label
     * text on its grid line; both are set in onDraw.
     */
    private int labelX;
    private int labelOffsetY;

    public SchedulerGridView(Context context) {
        super(context);
        gridPaint = newPaint(ContextCompat.getColor(context, R.color.black_grid_line));
        textPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_secondary), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()), Paint.Align.RIGHT);
        textPaintSelected = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_selected), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()), Paint.Align.RIGHT);
        textPaintOccupied = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_occupied), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()), Paint.Align.RIGHT);
        subtextPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_secondary), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), Paint.Align.RIGHT);
        subtextPaintSelected = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_selected), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), Paint.Align.RIGHT);
        subtextPaintOccupied = newTextPaint(ContextCompat.getColor(context, R.color.scheduler_text_occupied), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), Paint.Align.RIGHT);
        selectionPaintSelected = newPaint(ContextCompat.getColor(context, R.color.scheduler_area_selected));
        selectionPaintOccupied = newPaint(ContextCompat.getColor(context, R.color.scheduler_area_occupied));
        openClosedTextPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_quaternary), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), Paint.Align.CENTER);
        openClosedTextPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        nameLabelTextPaint = newTextPaint(ContextCompat.getColor(context, R.color.black_tertiary), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), Paint.Align.LEFT);

        whitePaint = newPaint(ContextCompat.getColor(context, R.color.white));
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setStrokeWidth(AppUtil.dpToPixel(2));

        Rect subTextBounds = new Rect();
        subtextPaint.getTextBounds("Qq", 0, 2, subTextBounds);
        textSizeOnScreen = subTextBounds.height(); /*pixels*/

        // An hour must fit four quarter-hour rows of subtext (for example 14px text gives 14 * 60
        // / 15 = 56px) but is never less than 56dp; gridY1 is the top margin that holds the
        // opening label.
        intervalHeight = Math.max((textSizeOnScreen * 60 / 15), AppUtil.dpToPixelFloat(56)); // interval is at least 56dp
        gridY1 = AppUtil.dpToPixelFloat(44);
        subIntervalHeight = intervalHeight / 4.0f;
    }

    // start and end are snapped to 15-minute boundaries
    public void setup(int startMinute, int endMinute, boolean showOpeningLabel, boolean showClosingLabel, ArrayList<SchedulerItemInfo> scheduleItems, int minHeight) {
        // Example: a start of 530 becomes floor(35.33) * 15 = 525, and an end of 1000 becomes
        // ceil(66.67) * 15 = 1005.
        this.startMinute = (int)(Math.floor((float)startMinute/15.0f) * 15.0);
        this.endMinute = (int)(Math.ceil((float)endMinute/15.0f) * 15.0);
        this.showOpeningLabel = showOpeningLabel;
        this.showClosingLabel = showClosingLabel;

        // The two closed spans use -1 and Integer.MAX_VALUE as open ends, which onDraw reads as
        // extending to the top and to the bottom of the view; they take the start and end as
        // passed, not the snapped fields.
        scheduleOccupyItems.clear();
        SchedulerItemInfo occupyItem = new SchedulerItemInfo(-1, startMinute); // closed period before business hours
        scheduleOccupyItems.add(occupyItem);
        occupyItem = new SchedulerItemInfo(endMinute, Integer.MAX_VALUE); // closed period after business hours
        scheduleOccupyItems.add(occupyItem);

        // occupy items
        for (SchedulerItemInfo i : scheduleItems){
            // Each booking is folded into the first span it overlaps or touches (the test uses <=
            // and >=, so a booking ending at 540 joins a span starting at 540). That span is
            // widened in place, and any later span the booking also reaches is absorbed into it
            // and removed, with j-- so the next element is not skipped. Example: spans [-1,480]
            // and [1080,MAX] plus a booking 450-540 leave [-1,540] and [1080,MAX].
            SchedulerItemInfo mergedItem = null;
            for (int j = 0; j < scheduleOccupyItems.size(); j++){
                SchedulerItemInfo existingItem = scheduleOccupyItems.get(j);
                if (i.startTimeMinutes <= existingItem.endTimeMinutes && i.endTimeMinutes >= existingItem.startTimeMinutes){ // fully contains, or ends later than existing item start && starts earlier than existing item end
                    if (mergedItem == null){
                        mergedItem = existingItem;
                        mergedItem.startTimeMinutes = Math.min(mergedItem.startTimeMinutes, i.startTimeMinutes);
                        mergedItem.endTimeMinutes = Math.max(mergedItem.endTimeMinutes, i.endTimeMinutes);
                        AppUtil.debug("Concat with " + j + ": " + mergedItem.startTimeMinutes + " - " + mergedItem.endTimeMinutes);
                    }else{ // merge with existing concat item
                        mergedItem.startTimeMinutes = Math.min(Math.min(mergedItem.startTimeMinutes, i.startTimeMinutes), existingItem.startTimeMinutes);
                        mergedItem.endTimeMinutes = Math.max(Math.max(mergedItem.endTimeMinutes, i.endTimeMinutes), existingItem.endTimeMinutes);
                        scheduleOccupyItems.remove(j);
                        j--;
                    }
                }
            }

            // A booking that touches no span is added as a copy, so later merges widen the copy
            // rather than the caller's booking.
            if (mergedItem == null){ // not concatenated
                SchedulerItemInfo occupyItemCopy = new SchedulerItemInfo(i.startTimeMinutes, i.endTimeMinutes);
                scheduleOccupyItems.add(occupyItemCopy);
            }
        }

        // Stripes reuse the caller's objects: a booking whose end equals another booking's start
        // gets hasBookingAfter set, which onDraw turns into a white separator at its bottom edge;
        // this code only sets the flag and never clears it.
        scheduleStripeItems.clear();
        for (SchedulerItemInfo i : scheduleItems){
            // make sure that adjacent bookings are properly marked for display purpose
            for (int j = 0; j < scheduleItems.size(); j++){
                SchedulerItemInfo otherItem = scheduleItems.get(j);
                if (i.endTimeMinutes == otherItem.startTimeMinutes){
                    i.setHasBookingAfter(true);
                    break;
                }
            }
            scheduleStripeItems.add(i);
        }


        // Example: 525 to 1005 is 8 hours, so with a 56dp hour and a 44dp margin the height is 8 *
        // 56 + 2 * 44 = 536dp in pixels, unless minHeight is larger. The margin is doubled to
        // leave room for the closing label below the grid.
        int height = Math.max(minHeight, (int)(intervalHeight * ((this.endMinute - this.startMinute)/60.0f) + gridY1 * 2.0f));
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh ){
        super.onSizeChanged(w,h,oldw,oldh);
        // Don't request layouts here or continuous onSizeChanged events will occur.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first pass measures every whole-hour label, so the gutter is as wide as the widest
        // one.
        int maxLabelWidth = 0;
        int maxLabelHeight = 0;
        ArrayList<String> labels = new ArrayList<>();
        Context context = getContext();

        // Only whole hours inside the range get a label and line. Example: 525 to 1005 gives hours
        // ceil(8.75) = 9 through floor(16.75) = 16, and the 8:45 and 16:45 edges are drawn
        // separately below.
        int startHour = (int)Math.ceil((float)startMinute/60.0f);
        int endHour = (int)Math.floor((float)endMinute/60.0f);

        for (int i = startHour; i <= endHour; i ++){
            Rect textBound = new Rect();
            String string = AppUtil.timeString(context, i * 60);
            textPaint.getTextBounds(string, 0, string.length(), textBound);
            if (textBound.width() > maxLabelWidth){
                maxLabelWidth = textBound.width();
            }
            if (textBound.height() > maxLabelHeight){
                maxLabelHeight = textBound.height();
            }
            labels.add(string);
        }
        // Labels are right-aligned at labelX, leaving one hPadding between the widest label and
        // the grid's left edge; a quarter of the label height is added to each baseline so the
        // text sits roughly centred on its line.
        gridX1 = hPadding * 2 + maxLabelWidth;
        gridX2 = getWidth();
        gridY2 = (int)(intervalHeight * ((this.endMinute - this.startMinute)/60.0f)) + gridY1;
        labelX = hPadding + maxLabelWidth;
        labelOffsetY = maxLabelHeight/4;

        // occupy bars
        if (scheduleOccupyItems.size() > 0){
            // unavailable bar
            Bitmap unavailableBarBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.ass_bg_booked);
            BitmapShader unavailableBarShader = new BitmapShader(unavailableBarBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            Paint unavailableFillPaint = new Paint();
            unavailableFillPaint.setStyle(Paint.Style.FILL);
            unavailableFillPaint.setShader(unavailableBarShader);

            for (SchedulerItemInfo i : scheduleOccupyItems){
                // Occupied spans are drawn before the lines and labels so those stay visible on
                // top of the pattern; spans wholly outside the range are skipped.
                if (i.startTimeMinutes <= endMinute && i.endTimeMinutes >= startMinute){
                    float barY1;
                    // The closed span before the range starts at the top of the view and the one
                    // after it runs to the bottom, so they cover the margins too; all other spans
                    // are clipped to the range.
                    if (i.startTimeMinutes < 0){
                        barY1 = 0;
                    }else{
                        barY1 = gridY1 + (float)(Math.max(startMinute, i.startTimeMinutes) - startMinute) / 60.0f * intervalHeight;
                    }
                    float barY2;
                    if (i.endTimeMinutes == Integer.MAX_VALUE) {
                        barY2 = getHeight();
                    }else{
                        barY2 = gridY1 + (float)(Math.min(endMinute, i.endTimeMinutes) - startMinute) / 60.0f * intervalHeight;
                    }
                    // After the fill, a grid line is added at a span edge only when that edge
                    // falls between whole hours, which get their own line later. No line is added
                    // for the open ends at -1 or Integer.MAX_VALUE, or for an edge sitting on the
                    // range's far boundary.
                    canvas.drawRect(gridX1, barY1, gridX2, barY2, unavailableFillPaint);

                    // edge lines
                    if ((Math.max(startMinute, i.startTimeMinutes) % 60) > 0 && i.startTimeMinutes >= 0 && i.startTimeMinutes != endMinute)
                        canvas.drawLine(gridX1, barY1, gridX2, barY1, gridPaint);
                    if ((Math.min(endMinute, i.endTimeMinutes) % 60) > 0 && i.endTimeMinutes < Integer.MAX_VALUE && i.endTimeMinutes != startMinute)
                        canvas.drawLine(gridX1, barY2, gridX2, barY2, gridPaint);
                }
            }
        }

        // draw start time if the start is not on a full hour
        if (startMinute < (startHour * 60)){
            // The snapped start, for example 525, gets a label in the smaller subtext paint and
            // its own line at gridY1.
            canvas.drawText(AppUtil.timeString(context, startMinute), labelX, gridY1 + labelOffsetY, subtextPaint);
            canvas.drawLine(gridX1, gridY1, gridX2, gridY1, gridPaint);
        }

        // grid background
        for (int i = startHour; i <= endHour; i ++){
            // Each hour's y is its offset from startMinute in hours times intervalHeight; for
            // example hour 9 with a start of 525 sits 15 / 60 * 56dp = 14dp below gridY1.
            float y = gridY1 + (float)(i * 60 - startMinute)/60.0f * intervalHeight;
            canvas.drawText(labels.get(i - startHour), labelX, y + labelOffsetY, textPaint);
            canvas.drawLine(gridX1, y, gridX2, y, gridPaint);
        }

        // draw end time if the end is not on a full hour
        if (endMinute > (endHour * 60)){
            // The same treatment for an end between hours, with the label and line at gridY2.
            canvas.drawText(AppUtil.timeString(context, endMinute), labelX, gridY2 + labelOffsetY, subtextPaint);
            canvas.drawLine(gridX1, gridY2, gridX2, gridY2, gridPaint);
        }

        if (showOpeningLabel){
            // The open and closed labels are centred over the grid, one in the top margin and one
            // in the same-sized margin below gridY2.
            canvas.drawText(getContext().getString(R.string.scheduler_open), (gridX2-gridX1)/2+gridX1, gridY1/2+labelOffsetY, openClosedTextPaint);
        }

        if (showClosingLabel){
            canvas.drawText(getContext().getString(R.string.scheduler_closed), (gridX2-gridX1)/2+gridX1, gridY2 + gridY1/2+labelOffsetY, openClosedTextPaint);
        }

        // booking stripes
        if (scheduleStripeItems.size() > 0){
            // Stripes are 4dp wide along the grid's left edge and are drawn after the bars so they
            // sit on top. Only items with showLeftStrip that overlap the range are drawn, each is
            // clipped to the range, and zero-height ones are skipped.
            int stripeX2 = gridX1 + AppUtil.dpToPixel(4);
            for (SchedulerItemInfo i : scheduleStripeItems) {
                if (i.showLeftStrip && i.startTimeMinutes <= endMinute && i.endTimeMinutes >= startMinute) {
                    float barY1 = gridY1 + (float)(Math.max(startMinute, i.startTimeMinutes) - startMinute) / 60.0f * intervalHeight;
                    float barY2 = gridY1 + (float)(Math.min(endMinute, i.endTimeMinutes) - startMinute) / 60.0f * intervalHeight;

                    if (barY1 != barY2){
                        Paint leftPaint = newPaint(i.leftStripeColor);
                        canvas.drawRect(gridX1, barY1, stripeX2, barY2, leftPaint);

                        // edge white line
                        if (i.hasBookingAfter){
                            // The 2dp white line, 1dp above the bottom edge, separates this
                            // booking from one that starts exactly where it ends.
                            canvas.drawLine(gridX1, barY2-AppUtil.dpToPixel(1), gridX2, barY2-AppUtil.dpToPixel(1), whitePaint);
                        }

                        // name label
                        if (i.firstName != null && i.lastName != null && Features.with(context).hasFeature("feature.booking_name")){
                            // The name is cut with an ellipsis to the grid width less 30dp, and is
                            // only shown when both names are present and the booking_name feature
                            // is on.
                            String labelString = createEllipsizedText(nameLabelTextPaint, i.firstName + " " + i.lastName, (gridX2 - gridX1 - AppUtil.dpToPixel(30))).toString();

                            // A booking no taller than a quarter hour gets its baseline a third of
                            // the text height higher, to keep the name inside its short bar;
                            // taller bookings get it a third lower.
                            if ((barY2 - barY1) <= (intervalHeight/4.0f)){
                                canvas.drawText(labelString, gridX1 + AppUtil.dpToPixel(10), barY1 + (intervalHeight/4.0f) - textSizeOnScreen/3, nameLabelTextPaint);
                            }else{
                                canvas.drawText(labelString, gridX1 + AppUtil.dpToPixel(10), barY1 + (intervalHeight/4.0f) + textSizeOnScreen/3, nameLabelTextPaint);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps the paint in a TextPaint for TextUtils.ellipsize, which trims the text to size pixels
     * and ends it with an ellipsis.
     */
    private CharSequence createEllipsizedText(Paint paint, String text, int size){
        TextPaint textPaint = new TextPaint(paint);
        return TextUtils.ellipsize(text, textPaint, size, TextUtils.TruncateAt.END);
    }

    private Paint newTextPaint(int color, int textSize, Paint.Align textAlignment) {
        Paint p = newPaint(color);
        p.setTextAlign(textAlignment);
        p.setTextSize(textSize);
        return p;
    }

    private Paint newPaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p.setColor(color);
        return p;
    }

    /**
     * Paints and geometry are exposed so the selection overlay draws with the same colours and
     * columns as the grid.
     */
    public Paint getGridPaint() {
        return gridPaint;
    }

    public Paint getTextPaint() {
        return textPaint;
    }

    public Paint getTextPaintSelected() {
        return textPaintSelected;
    }

    public Paint getTextPaintOccupied() {
        return textPaintOccupied;
    }

    public Paint getSubtextPaint() {
        return subtextPaint;
    }

    public Paint getSubtextPaintSelected() {
        return subtextPaintSelected;
    }

    public Paint getSubtextPaintOccupied() {
        return subtextPaintOccupied;
    }

    public Paint getSelectionPaintSelected() {
        return selectionPaintSelected;
    }

    public Paint getSelectionPaintOccupied() {
        return selectionPaintOccupied;
    }

    public int getGridX1() {
        return gridX1;
    }

    public int getGridX2() {
        return gridX2;
    }

    public float getGridY1() {
        return gridY1;
    }

    public float getGridY2() {
        return gridY2;
    }

    public float getIntervalHeight() {
        return intervalHeight;
    }

    public float getSubIntervalHeight() {
        return subIntervalHeight;
    }

    public int getLabelX() {
        return labelX;
    }

    // returns position in minutes that the coordinate snaps to
    // snapped time = round(time) to nearest 15 minutes
    public int snappingMinutes(float y){
        // Example with gridY1 at 100px and 40px quarters: y 185 gives 85 / 40 = 2.125, which
        // rounds to 2, so the result is startMinute + 30; a y above gridY1 yields minutes before
        // startMinute.
        return Math.round((y - gridY1) / subIntervalHeight) * 15 + startMinute;
    }

    // returns rounded position that the coordinate snaps to
    public float snappingPosition(float y){
        // The same rounding as snappingMinutes, turned back into pixels: y 185 maps to 2 * 40 +
        // 100 = 180.
        return Math.round((y - gridY1) / subIntervalHeight) * subIntervalHeight + gridY1;
    }

    // returns drawPos that the coordinate snaps to
    public String snapToTime(int y, Point drawPos){
        // The draw position matches an hour label's, at labelX and the snapped line plus
        // labelOffsetY, so a selection label lands where the grid puts its own labels.
        int minutes = snappingMinutes(y);
        drawPos.set(labelX, (int)((minutes - startMinute)/60.0f * intervalHeight + gridY1 + labelOffsetY));
        return AppUtil.timeString(getContext(), minutes);
    }

    // returns y-position corresponding with a time in minutes
    public int posForMinutes(int minutes){
        // The inverse of the row mapping, truncated to whole pixels.
        return (int)((minutes - startMinute)/60.0f * intervalHeight + gridY1);
    }

    // true if selected range of times (startMinute, endMinute) overlaps an occupied period
    public boolean rangeOccupied(int startMinute, int endMinute){
        // Strict comparisons let a range touch a span without counting as a clash: with a span of
        // 540-600, a range of 600-660 is free but 590-660 is occupied. The closed periods are
        // spans too, so a range outside business hours reports occupied.
        boolean occupied = false;

        for (SchedulerItemInfo i : scheduleOccupyItems){
            if (startMinute < i.endTimeMinutes && endMinute > i.startTimeMinutes){
                occupied = true;
                break;
            }
        }
        return occupied;
    }
}
