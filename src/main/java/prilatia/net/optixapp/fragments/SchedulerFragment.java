/*
 * Shows a vertical time grid inside a scroll view, with a draggable selection box on top, and
 * reports the selected minute range to a callback. setup stores the time range, booking limits and
 * occupied items; if the views already exist, it also places the selection and notifies.
 * onActivityCreated builds the grid and box views and installs a touch listener. On touch-down the
 * listener decides whether a gesture moves the top thumb, the bottom thumb, the whole box, or only
 * scrolls. Moves go to adjustSelection, and a short, still tap makes the box jump. adjustSelection
 * clamps and snaps the edges, rechecks whether the range is allowed, and drives an autoscroll loop
 * on a static Handler that stopAutoscroll cancels.
 */
package prilatia.net.optixapp.fragments;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.SchedulerGridView;
import prilatia.net.optixapp.widgets.SchedulerSelectionBoxView;

public class SchedulerFragment extends Fragment {
    /**
     * Receives the selection in minutes plus whether it passed the occupancy and length checks;
     * setup always calls it once the views exist, while drags and taps call it only when the
     * snapped minutes change.
     */
    public interface SchedulerFragmentCallback {
        void selectionDidChange(int fromMinutes, int toMinutes, boolean allowed);
    }

    /**
     * Records where the current gesture started. It is set on ACTION_DOWN and set to NONE when a
     * selection drag ends, so the rest of that gesture is consumed without moving the box.
     */
    enum TouchObj {
        NONE,
        SCROLL_VIEW,
        TOP_THUMB,
        BOTTOM_THUMB,
        SELECTION_AREA
    }

    private View view;
    private Point touchTapDetectStartPoint;
    private long touchTapDetectStartTime;
    /**
     * Content-space y of the finger at touch-down; each move adds the finger offset from here to
     * the thumb positions saved at touch-down, so rounding does not build up across events.
     */
    private int touchStartY = 0;
    private int touchStartObjY1 = 0;
    private int touchStartObjY2 = 0;
    private TouchObj touchObj;
    /**
     * Static, so it is shared by every instance of this fragment; it is non-null exactly while an
     * autoscroll loop is scheduled.
     */
    private static Handler touchAutoScrollHandler = null;
    private boolean showOpenLabel = true;
    private boolean showCloseLabel = true;
    private ArrayList<SchedulerItemInfo> scheduleItems = new ArrayList<>();
    private int minBookingMinutes = 15;
    /**
     * Zero means no upper limit, because the length checks only test the maximum when it is
     * greater than zero.
     */
    private int maxBookingMinutes = 0;
    private int fromTime = 0;
    /**
     * Minutes bounding the grid; the defaults span 1440 minutes.
     */
    private int toTime = 24 * 60;
    /**
     * Last range sent to the callback by a drag or tap, compared against new values to suppress
     * repeat notifications.
     */
    private int selectionFromTime = 0;
    private int selectionToTime = 0;

    private ScrollView scrollView;
    private RelativeLayout scrollViewContentLayout;
    private SchedulerGridView schedulerGridView;
    private SchedulerSelectionBoxView schedulerSelectionBoxView;

    private SchedulerFragmentCallback callback;

    public SchedulerFragment() {
        // Required empty public constructor
    }

    /**
     * The visibility is only stored here; onCreateView applies it after inflating.
     */
    public static SchedulerFragment instance(int viewVisibility) {
        // create a new fragment instance
        Bundle args = new Bundle();
        args.putInt("viewVisibility", viewVisibility);
        SchedulerFragment fr = new SchedulerFragment();
        fr.setArguments(args);

        return fr;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_scheduler, container, false);

        if (this.getArguments() != null) {
            // A missing key yields -1, which matches none of the three View constants, so the
            // inflated layout keeps its own visibility.
            int visibility = this.getArguments().getInt("viewVisibility", -1);
            if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE)
                view.setVisibility(visibility);
        }

        return view;
    }

    /**
     * If called before onActivityCreated, only the fields are stored: the grid is built from them
     * later, but the box is not placed and the callback is not invoked.
     */
    public void setup(int startTime, int endTime, int selectedStartTime, int selectedEndTime,
                      boolean showOpenLabel, boolean showCloseLabel, ArrayList<SchedulerItemInfo> scheduleItems,
                      int minBookingMinutes, int maxBookingMinutes, SchedulerFragmentCallback callback) {
        this.callback = callback;

        // Widens the range outward to quarter hours, e.g. 545 becomes floor(36.33)*15 = 540 and
        // 1010 becomes ceil(67.33)*15 = 1020.
        this.fromTime = (int) (Math.floor(startTime / 15.0f) * 15.0);
        this.toTime = (int) (Math.ceil(endTime / 15.0f) * 15.0);

        this.minBookingMinutes = minBookingMinutes;
        this.maxBookingMinutes = maxBookingMinutes;

        this.showOpenLabel = showOpenLabel;
        this.showCloseLabel = showCloseLabel;

        // Copies the items into a new list, so the extra unavailable items added below do not go
        // into the caller's list.
        this.scheduleItems = new ArrayList<>();
        if (scheduleItems != null)
            for (SchedulerItemInfo scheduleItem : scheduleItems)
                this.scheduleItems.add(scheduleItem);

        // A preselected start before the grid start extends the grid down to it and marks the gap
        // up to the unrounded startTime as occupied. For example, start 540 with a selection from
        // 480 gives fromTime 480 and an item 480–540.
        if (fromTime > selectedStartTime) {
            SchedulerItemInfo unavilableStart = new SchedulerItemInfo(selectedStartTime, startTime);
            fromTime = selectedStartTime;
            this.scheduleItems.add(unavilableStart);
        }

        // Mirrors the start case: a selection ending after the grid extends the grid and marks
        // endTime up to the selection end as occupied.
        if (toTime < selectedEndTime) {
            SchedulerItemInfo unavailableEnd = new SchedulerItemInfo(endTime, selectedEndTime);
            toTime = selectedEndTime;
            this.scheduleItems.add(unavailableEnd);
        }

        // scrollView is assigned only in onActivityCreated, so this branch runs only once the
        // views exist.
        if (scrollView != null) {
            // Cancels any running autoscroll before the grid is rebuilt under it.
            stopAutoscroll();

            schedulerGridView.setup(fromTime, toTime, showOpenLabel, showCloseLabel, this.scheduleItems, scrollView.getHeight());

            // Blocked when the range overlaps an occupied item or is shorter than
            // minBookingMinutes.
            boolean isNotAllowed = schedulerGridView.rangeOccupied(selectedStartTime, selectedEndTime) || selectedEndTime - selectedStartTime < minBookingMinutes;
            selectionFromTime = selectedStartTime;
            selectionToTime = selectedEndTime;
            schedulerSelectionBoxView.setup(schedulerGridView, schedulerGridView.posForMinutes(selectedStartTime), schedulerGridView.posForMinutes(selectedEndTime), isNotAllowed);
            // A callback must have been passed in by this point, since it is called without a null
            // check.
            callback.selectionDidChange(selectedStartTime, selectedEndTime, !isNotAllowed);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Direction state for autoscroll: touchMoveInDirectionLastY is the furthest edge position
     * reached since the last reversal. The delta is the change in translateY between the last two
     * scrolling events, which the autoscroll loop replays.
     */
    private int touchMoveDirection = 0;     // 0: none, 1: down, -1: up
    private float touchMoveInDirectionLastY = 0;
    private int touchAutoScrollEventDeltaY;
    private int touchAutoScrollEventLastTranslateY;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the view inflated in onCreateView, which runs before this callback.
        scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
        scrollViewContentLayout = (RelativeLayout) getView().findViewById(R.id.scrollViewContentLayout);

        // The grid is added before the box, so the box is drawn above it; both fill the content
        // layout.
        schedulerGridView = new SchedulerGridView(getActivity());
        schedulerSelectionBoxView = new SchedulerSelectionBoxView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        schedulerGridView.setLayoutParams(params);
        scrollViewContentLayout.addView(schedulerGridView);
        schedulerSelectionBoxView.setLayoutParams(params);
        scrollViewContentLayout.addView(schedulerSelectionBoxView);

        schedulerGridView.setup(fromTime, toTime, showOpenLabel, showCloseLabel, scheduleItems, scrollView.getHeight());

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Point touchPt;
                int scrollViewContentOffset;
                // Adds the scroll offset to get content coordinates, which the hit tests need; the
                // tap detector keeps raw view coordinates instead.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    scrollViewContentOffset = scrollView.getScrollY();
                    touchPt = new Point((int) event.getX(), (int) event.getY() + scrollViewContentOffset);
                    touchStartY = touchPt.y;
                    touchMoveDirection = 0;
                    touchAutoScrollEventLastTranslateY = 0;

                    touchTapDetectStartTime = System.currentTimeMillis();
                    touchTapDetectStartPoint = new Point((int) event.getX(), (int) event.getY());

                    // Tests the top thumb first, then the bottom thumb, then the box body, so
                    // overlapping thumbs on a short box favour the top thumb.
                    if (schedulerSelectionBoxView.hitTestTopThumb(touchPt)) {
                        touchObj = TouchObj.TOP_THUMB;
                        touchStartObjY1 = schedulerSelectionBoxView.getTopThumbCenter().y;
                        touchStartObjY2 = schedulerSelectionBoxView.getBottomThumbCenter().y;
                    } else if (schedulerSelectionBoxView.hitTestBottomThumb(touchPt)) {
                        touchObj = TouchObj.BOTTOM_THUMB;
                        touchStartObjY1 = schedulerSelectionBoxView.getTopThumbCenter().y;
                        touchStartObjY2 = schedulerSelectionBoxView.getBottomThumbCenter().y;
                    } else if (schedulerSelectionBoxView.hitTestSelectionArea(touchPt)) {
                        touchObj = TouchObj.SELECTION_AREA;
                        touchStartObjY1 = schedulerSelectionBoxView.getTopThumbCenter().y;
                        touchStartObjY2 = schedulerSelectionBoxView.getBottomThumbCenter().y;
                    } else
                        touchObj = TouchObj.SCROLL_VIEW;
                } else if (touchObj != TouchObj.SCROLL_VIEW) {
                    if (touchObj != TouchObj.NONE) {
                        scrollViewContentOffset = scrollView.getScrollY();
                        touchPt = new Point((int) event.getX(), (int) event.getY() + scrollViewContentOffset);

                        int translateY = touchPt.y - touchStartY;
                        adjustSelection(translateY, event);

                        // Any action other than a move, such as up or cancel, ends the drag: the
                        // box snaps to the grid and autoscroll stops.
                        if (event.getAction() != MotionEvent.ACTION_MOVE) {
                            touchObj = TouchObj.NONE;
                            schedulerSelectionBoxView.snapSelection();
                            stopAutoscroll();
                        }
                    } else
                        stopAutoscroll();
                    return true;
                }

                // a short tap outside the selection moves the selection to the tapped position
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap must last at most 200 ms and end within 2 dp of the touch-down point.
                    if (System.currentTimeMillis() - touchTapDetectStartTime <= 200 &&
                            Math.sqrt(Math.pow((event.getX() - touchTapDetectStartPoint.x), 2) + Math.pow((event.getY() - touchTapDetectStartPoint.y), 2)) <= AppUtil.dpToPixel(2)) {
                        // The thumb centers are null until the box has been set up, and then the
                        // tap is ignored.
                        if (schedulerSelectionBoxView.getBottomThumbCenter() == null || schedulerSelectionBoxView.getTopThumbCenter() == null)
                            return false;

                        // Keeps the box height: the top goes to the tapped y clamped to the grid,
                        // and if the bottom then overruns the grid the box shifts up. For example,
                        // with grid bottom 1000 and height 120, a tap at 950 gives 880–1000.
                        float y = (int) event.getY() + scrollView.getScrollY();
                        float y1 = Math.min(Math.max(y, schedulerGridView.getGridY1()), schedulerGridView.getGridY2());
                        float y2 = y1 + ((int) schedulerSelectionBoxView.getBottomThumbCenter().y) - ((int) schedulerSelectionBoxView.getTopThumbCenter().y);
                        if (y2 > schedulerGridView.getGridY2()) {
                            y2 = schedulerGridView.getGridY2();
                            y1 = y2 - ((int) schedulerSelectionBoxView.getBottomThumbCenter().y - (int) schedulerSelectionBoxView.getTopThumbCenter().y);
                        }

                        // Snaps both edges before converting them to minutes, so the drawn box and
                        // the reported range agree.
                        y1 = schedulerGridView.snappingPosition(y1);
                        y2 = schedulerGridView.snappingPosition(y2);
                        int start = schedulerGridView.snappingMinutes(y1);
                        int end = schedulerGridView.snappingMinutes(y2);

                        // Unlike setup, this check also enforces maxBookingMinutes when it is
                        // positive.
                        boolean isNotAllowed = schedulerGridView.rangeOccupied(start, end) || (end - start) < minBookingMinutes ||
                                (maxBookingMinutes > 0 && (end - start) > maxBookingMinutes);

                        if (selectionFromTime == start && selectionToTime == end){
                            schedulerSelectionBoxView.setup(schedulerGridView, y1, y2, isNotAllowed);
                        }
                        else {
                            selectionFromTime = start;
                            selectionToTime = end;
                            schedulerSelectionBoxView.setup(schedulerGridView, y1, y2, isNotAllowed);
                            callback.selectionDidChange(selectionFromTime, selectionToTime, !isNotAllowed);
                        }
                    }
                }

                // Scroll-view gestures fall through to false, so the ScrollView handles its own
                // scrolling.
                stopAutoscroll();
                return false;
            }
        });
    }

    /**
     * Used by the autoscroll runnable; the null event skips direction tracking and prevents a new
     * handler from being created.
     */
    private void adjustSelection(int translateY) {
        adjustSelection(translateY, null);
    }

    /**
     * Computes the new edges in content pixels from the start positions plus translateY. It then
     * updates the box, notifies if the snapped minutes changed, tracks the drag direction and
     * scrolls the view.
     */
    private void adjustSelection(int translateY, MotionEvent event) {
        float y1, y2;
        if (touchObj == TouchObj.TOP_THUMB) {
            y2 = touchStartObjY2;
            y1 = touchStartObjY1 + translateY;
            // The top thumb stays at least one sub-interval above the fixed bottom and never goes
            // above the grid top.
            y1 = Math.min(y1, y2 - schedulerGridView.getSubIntervalHeight());
            y1 = Math.max(y1, schedulerGridView.getGridY1());
        } else if (touchObj == TouchObj.BOTTOM_THUMB) {
            y1 = touchStartObjY1;
            y2 = touchStartObjY2 + translateY;
            // The bottom thumb stays at least one sub-interval below the fixed top and never goes
            // below the grid bottom.
            y2 = Math.max(y2, y1 + schedulerGridView.getSubIntervalHeight());
            y2 = Math.min(y2, schedulerGridView.getGridY2());
        } else {
            // A whole-box drag keeps its start height; clamping one edge moves the other with it.
            y1 = touchStartObjY1 + translateY;
            y2 = touchStartObjY2 + translateY;

            if (y1 < schedulerGridView.getGridY1()) {
                y1 = schedulerGridView.getGridY1();
                y2 = y1 + (touchStartObjY2 - touchStartObjY1);
            } else if (y2 > schedulerGridView.getGridY2()) {
                y2 = schedulerGridView.getGridY2();
                y1 = y2 - (touchStartObjY2 - touchStartObjY1);
            }
        }

        int startMinute = schedulerGridView.snappingMinutes(y1);
        int endMinute = schedulerGridView.snappingMinutes(y2);
        boolean isNotAllowed = schedulerGridView.rangeOccupied(startMinute, endMinute) || (endMinute - startMinute) < minBookingMinutes ||
                (maxBookingMinutes > 0 && (endMinute - startMinute) > maxBookingMinutes);
        // The box is redrawn either way, but the callback fires only when the snapped minutes
        // change.
        if (selectionFromTime == startMinute && selectionToTime == endMinute) {
            schedulerSelectionBoxView.setup(schedulerGridView, y1, y2, isNotAllowed);
        } else {
            selectionFromTime = startMinute;
            selectionToTime = endMinute;
            schedulerSelectionBoxView.setup(schedulerGridView, y1, y2, isNotAllowed);
            callback.selectionDidChange(selectionFromTime, selectionToTime, !isNotAllowed);
        }

        if (event != null) {
            // Tracks the top edge, or the bottom edge while the bottom thumb is dragged. A
            // reversal needs 1 px of travel back from the furthest point, e.g. moving down with
            // the furthest point at 300, y 299.5 keeps the direction while 299 reverses it.
            if (touchObj != TouchObj.BOTTOM_THUMB) {
                if (touchMoveDirection == 0) {
                    if (translateY >= 1) {
                        touchMoveDirection = 1;
                        touchMoveInDirectionLastY = y1;
                    } else if (translateY <= -1) {
                        touchMoveDirection = -1;
                        touchMoveInDirectionLastY = y1;
                    }
                } else if (touchMoveDirection == 1) {
                    if (y1 < touchMoveInDirectionLastY) {
                        if (y1 <= touchMoveInDirectionLastY - 1) {
                            touchMoveDirection = -1;
                            touchMoveInDirectionLastY = y1;
                        }
                    } else if (y1 >= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y1;
                    }
                } else if (touchMoveDirection == -1) {
                    if (y1 > touchMoveInDirectionLastY) {
                        if (y1 >= touchMoveInDirectionLastY + 1) {
                            touchMoveDirection = 1;
                            touchMoveInDirectionLastY = y1;
                        }
                    } else if (y1 <= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y1;
                    }
                }
            } else {
                if (touchMoveDirection == 0) {
                    if (translateY >= 1) {
                        touchMoveDirection = 1;
                        touchMoveInDirectionLastY = y2;
                    } else if (translateY <= -1) {
                        touchMoveDirection = -1;
                        touchMoveInDirectionLastY = y2;
                    }
                } else if (touchMoveDirection == 1) {
                    if (y2 < touchMoveInDirectionLastY) {
                        if (y2 <= touchMoveInDirectionLastY - 1) {
                            touchMoveDirection = -1;
                            touchMoveInDirectionLastY = y2;
                        }
                    } else if (y2 >= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y2;
                    }
                } else if (touchMoveDirection == -1) {
                    if (y2 > touchMoveInDirectionLastY) {
                        if (y2 >= touchMoveInDirectionLastY + 1) {
                            touchMoveDirection = 1;
                            touchMoveInDirectionLastY = y2;
                        }
                    } else if (y2 <= touchMoveInDirectionLastY) {
                        touchMoveInDirectionLastY = y2;
                    }
                }
            }
        }

        if (touchMoveDirection == 1) {
            // The top thumb scrolls once it passes the viewport bottom minus the grid's bottom
            // margin (view height minus gridY2), keeping the margin visible.
            if (touchObj == TouchObj.TOP_THUMB && y1 > scrollView.getScrollY() + scrollView.getHeight() - (schedulerGridView.getHeight() - schedulerGridView.getGridY2())) {
                scrollView.setScrollY((int) (y1 - scrollView.getHeight() + (schedulerGridView.getHeight() - schedulerGridView.getGridY2())));
                // Only a real touch event starts the loop; the loop's own calls just keep it
                // running.
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                // Stores the step size so the loop keeps moving at the finger's last speed while
                // the finger rests near the edge.
                touchAutoScrollEventDeltaY = translateY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = translateY;
            } else if (touchObj != TouchObj.TOP_THUMB && (y2 > scrollView.getScrollY() + scrollView.getHeight() || (y2 == schedulerGridView.getGridY2() && scrollView.getScrollY() + scrollView.getHeight() < schedulerGridView.getHeight()))) {
                float y = touchStartObjY2 + translateY;
                y = Math.min(y, schedulerGridView.getHeight());
                // Aligns the unclamped bottom position, capped at the content height, with the
                // viewport bottom.
                scrollView.setScrollY((int) y - scrollView.getHeight());
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                touchAutoScrollEventDeltaY = translateY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = translateY;
            } else {
                // Stops when the finger moves back above its start or the content end is visible.
                if (touchAutoScrollHandler != null && translateY <= 0)
                    stopAutoscroll();
                else if (scrollView.getScrollY() + scrollView.getHeight() >= schedulerGridView.getHeight())
                    stopAutoscroll();
            }
        } else if (touchMoveDirection == -1) {
            // Mirror of the downward case: the bottom thumb scrolls once it rises above the grid's
            // top margin.
            if (touchObj == TouchObj.BOTTOM_THUMB && y2 < scrollView.getScrollY() + schedulerGridView.getGridY1()) {
                scrollView.setScrollY((int) (y2 - schedulerGridView.getGridY1()));
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                touchAutoScrollEventDeltaY = translateY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = translateY;
            } else if (touchObj != TouchObj.BOTTOM_THUMB && (y1 < scrollView.getScrollY() || (y1 == schedulerGridView.getGridY1() && scrollView.getScrollY() > 0))) {
                // Scrolls to the unclamped top position, never below zero.
                float y = touchStartObjY1 + translateY;
                y = Math.max(y, 0);
                scrollView.setScrollY((int) y);
                if (event != null && touchAutoScrollHandler == null) {
                    touchAutoScrollHandler = new Handler();
                    touchAutoScrollHandler.postDelayed(autoscroll, 30);
                }
                touchAutoScrollEventDeltaY = translateY - touchAutoScrollEventLastTranslateY;
                touchAutoScrollEventLastTranslateY = translateY;
            } else {
                // Stops when the finger moves back below its start or the content top is reached.
                if (touchAutoScrollHandler != null && translateY >= 0)
                    stopAutoscroll();
                else if (scrollView.getScrollY() <= 0)
                    stopAutoscroll();
            }
        } else {
            stopAutoscroll();
        }
    }

    /**
     * Every 30 ms this extends translateY by the last step, e.g. 200 plus 8 gives 208.
     * adjustSelection stores 208 when it scrolls again, so the next step is 216. The loop ends
     * when a call to stopAutoscroll nulls the handler.
     */
    private Runnable autoscroll =
            new Runnable() {
                @Override
                public void run() {
                    adjustSelection(touchAutoScrollEventLastTranslateY + touchAutoScrollEventDeltaY);
                    if (touchAutoScrollHandler != null)
                        touchAutoScrollHandler.postDelayed(this, 30);
                }
            };

    /**
     * Removes the pending callback and clears the handler, so a later drag can start a fresh loop.
     */
    private void stopAutoscroll() {
        if (touchAutoScrollHandler != null) {
            touchAutoScrollHandler.removeCallbacks(autoscroll);
            touchAutoScrollHandler = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Reads the minute from the box's current position, not the last reported value; it returns 0
     * before the box is set up.
     */
    public int getStartTimeMinutes() {
        return schedulerSelectionBoxView.getTopThumbCenter() != null ? schedulerGridView.snappingMinutes(schedulerSelectionBoxView.getTopThumbCenter().y) : 0;
    }

    public int getEndTimeMinutes() {
        return schedulerSelectionBoxView.getBottomThumbCenter() != null ? schedulerGridView.snappingMinutes(schedulerSelectionBoxView.getBottomThumbCenter().y) : 0;
    }

    /**
     * Returns 0 while the box is not set up, because both getters then return 0.
     */
    public int getDurationMinutes() {
        return getEndTimeMinutes() - getStartTimeMinutes();
    }
}
