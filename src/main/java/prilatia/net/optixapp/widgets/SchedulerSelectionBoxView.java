/*
 * Draws a selected time range as a tinted box over a SchedulerGridView, with a round drag thumb at
 * each end and time labels for the selection. setup must be called with the grid first: it copies
 * the grid's layout params so both views share one size, and every later step reads the grid's
 * columns, paints and time mapping. The thumb centres are computed during onDraw, and the hit
 * tests use them so a touch handler can tell which thumb, or the box, was pressed.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;

public class SchedulerSelectionBoxView extends View {
    /**
     * A touch counts as on a thumb within 22dp of its centre, which is wider than the 7dp circle
     * that is drawn.
     */
    private final int THUMB_TOUCH_RADIUS = AppUtil.dpToPixel(22);
    private final int THUMB_BORDER_RADIUS = AppUtil.dpToPixel(7);
    private final int THUMB_FILL_RADIUS = AppUtil.dpToPixel(6);

    private SchedulerGridView grid;
    /**
     * Top and bottom of the box in the grid's pixel coordinates; hitTestSelectionArea expects y1
     * <= y2.
     */
    private float y1;
    private float y2;
    /**
     * When set, the box uses the grid's occupied paints instead of the selected ones.
     */
    private boolean occupied;
    private Point topThumbCenter;
    private Point bottomThumbCenter;
    private Paint thumbFillPaint;

    public SchedulerSelectionBoxView(Context context) {
        super(context);

        thumbFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        thumbFillPaint.setColor(ContextCompat.getColor(context, R.color.white_smoke));
        thumbFillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh ){
        super.onSizeChanged(w,h,oldw,oldh);
        // Don't request layouts here or continuous onSizeChanged events will occur.
        invalidate();
    }

    public void setup(SchedulerGridView grid, float y1, float y2, boolean occupied){
        this.grid = grid;
        this.y1 = y1;
        this.y2 = y2;
        this.occupied = occupied;

        setLayoutParams(grid.getLayoutParams());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (grid != null){
            int gridX1 = grid.getGridX1();
            int gridX2 = grid.getGridX2();
            canvas.drawRect(gridX1, y1, gridX2, y2, occupied ? grid.getSelectionPaintOccupied() : grid.getSelectionPaintSelected());

            int circleSidePadding = AppUtil.dpToPixel(42);
            // The top thumb sits 42dp in from the right edge and the bottom one 42dp in from the
            // left, so the two never stack even for a short range.
            topThumbCenter = new Point(gridX2 - circleSidePadding, (int)y1);
            bottomThumbCenter = new Point(gridX1 + circleSidePadding, (int)y2);
            // A 7dp circle in the box colour under a 6dp white-smoke fill leaves a 1dp ring.
            canvas.drawCircle(topThumbCenter.x, topThumbCenter.y, THUMB_BORDER_RADIUS, occupied ? grid.getSelectionPaintOccupied() : grid.getSelectionPaintSelected());
            canvas.drawCircle(bottomThumbCenter.x, bottomThumbCenter.y, THUMB_BORDER_RADIUS, occupied ? grid.getSelectionPaintOccupied() : grid.getSelectionPaintSelected());
            canvas.drawCircle(topThumbCenter.x, topThumbCenter.y, THUMB_FILL_RADIUS, thumbFillPaint);
            canvas.drawCircle(bottomThumbCenter.x, bottomThumbCenter.y, THUMB_FILL_RADIUS, thumbFillPaint);

            Paint textPaint = occupied ? grid.getTextPaintOccupied() : grid.getTextPaintSelected();
            Paint subtextPaint = occupied ? grid.getSubtextPaintOccupied() : grid.getSubtextPaintSelected();

            // draw labels
            Point drawPos = new Point();

            int minutesSelected1 = grid.snappingMinutes(topThumbCenter.y);
            int minutesSelected2 = grid.snappingMinutes(bottomThumbCenter.y);

            // Example: a top of 510 and a bottom of 660 give a small 8:30 label at the top, then
            // hours ceil(8.5) = 9 to floor(11) = 11 in the large paint, and no bottom label, since
            // 660 is a whole hour. When the top is on the hour, the loop's first label is that
            // hour.
            if (minutesSelected1 % 60 == 0){
                for (int i = (int)Math.ceil((float)minutesSelected1/60f); i <= (int)Math.floor((float)minutesSelected2/60f); i++){
                    String labelAtPos = grid.snapToTime(grid.posForMinutes(i * 60), drawPos);
                    canvas.drawText(labelAtPos, drawPos.x, drawPos.y, textPaint);
                }
            }else{
                String labelAtPos = grid.snapToTime(topThumbCenter.y, drawPos);
                canvas.drawText(labelAtPos, drawPos.x, drawPos.y, subtextPaint);

                for (int i = (int)Math.ceil((float)minutesSelected1/60f); i <= (int)Math.floor((float)minutesSelected2/60f); i++){
                    labelAtPos = grid.snapToTime(grid.posForMinutes(i*60), drawPos);
                    canvas.drawText(labelAtPos, drawPos.x, drawPos.y, textPaint);
                }
            }

            // The bottom time gets its own small label only when it falls between hours, since
            // whole hours come from the loop.
            if (minutesSelected2 % 60 > 0){
                String labelAtPos = grid.snapToTime(bottomThumbCenter.y, drawPos);
                canvas.drawText(labelAtPos, drawPos.x, drawPos.y, subtextPaint);
            }
        }
    }

    public Point getTopThumbCenter() {
        return topThumbCenter;
    }

    public Point getBottomThumbCenter() {
        return bottomThumbCenter;
    }

    /**
     * Moves both edges to the nearest quarter-hour row; this needs setup to have set the grid.
     */
    public void snapSelection() {
        y1 = grid.snappingPosition(y1);
        y2 = grid.snappingPosition(y2);
        invalidate();
    }

    /**
     * Measures the distance from the thumb centre of the last draw; before the first draw that
     * centre is null and this returns false.
     */
    public boolean hitTestTopThumb(Point point){
        return point != null && topThumbCenter != null && Math.sqrt(Math.pow((point.x - topThumbCenter.x),2) + Math.pow((point.y - topThumbCenter.y),2)) <= THUMB_TOUCH_RADIUS;
    }

    public boolean hitTestBottomThumb(Point point){
        return point != null && bottomThumbCenter != null && Math.sqrt(Math.pow((point.x - bottomThumbCenter.x),2) + Math.pow((point.y - bottomThumbCenter.y),2)) <= THUMB_TOUCH_RADIUS;
    }

    /**
     * Covers only the grid columns, not the label gutter.
     */
    public boolean hitTestSelectionArea(Point point){
        return point != null && grid != null && point.x >= grid.getGridX1() && point.x <= grid.getGridX2() && point.y >= y1 && point.y <= y2;
    }
}
