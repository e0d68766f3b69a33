/*
 * Adds a bottom sheet to a screen's CoordinatorLayout and passes its state and slide events on.
 * setContentView makes the activity's root a CoordinatorLayout. attachToLayout then inflates the
 * sheet into it and installs a FixedScrollBottomSheetBehavior, and getBehaviour returns null until
 * that has run. Registered callbacks and scrollable views sit in synchronized lists that the
 * single behavior callback reads on each event. Collapsing pads each scrollable view by the peek
 * height, hiding removes that extra padding, and sliding fades a shadow view.
 */
package prilatia.net.optixapp.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.FixedScrollBottomSheetBehavior;

public class BottomSheetDelegate {

    protected final LayoutInflater inflater;
    protected final Resources resources;

    /**
     * Listeners are told of each event after the delegate's own handling, in the order they were
     * added.
     */
    private final List<BottomSheetBehavior.BottomSheetCallback> callbacks;
    private final boolean shadowEnabled;
    private FixedScrollBottomSheetBehavior behavior;
    /**
     * Each entry pairs a view with its bottom padding at registration, so the added peek height is
     * always measured from that base and does not pile up.
     */
    private List<Pair<Integer, ViewGroup>> scrollableElements;

    public BottomSheetDelegate(Context context) {
        this(context, true);
    }

    public BottomSheetDelegate(Context context, boolean shadowEnabled) {
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.shadowEnabled = shadowEnabled;
        // Both lists are synchronized wrappers, so each single add, remove or contains call is
        // atomic.
        callbacks = Collections.synchronizedList(new ArrayList<>());
        scrollableElements = Collections.synchronizedList(new ArrayList<>());
    }

    @CallSuper
    public void setContentView(Activity activity, @LayoutRes int layoutResID) {
        final ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        final ViewGroup origin = (ViewGroup) inflater.inflate(layoutResID, container, false);
        // A layout whose root is already a CoordinatorLayout is used as it is. Any other root goes
        // in at index 0 of a container CoordinatorLayout, so views added to the container later
        // draw above it.
        if (origin instanceof CoordinatorLayout) {
            activity.setContentView(origin);
        } else {
            final CoordinatorLayout fragmentContainer = (CoordinatorLayout) inflater.inflate(R.layout.include_booking_bottom_sheet_container, container, false);
            fragmentContainer.addView(origin, 0);
            activity.setContentView(fragmentContainer);
        }
    }

    @CallSuper
    public static void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new IllegalStateException("not implemented");
    }

    @CallSuper
    public void attachToLayout(CoordinatorLayout coordinatorLayout) {
        // The sheet layout is attached directly to the coordinator. The id from
        // getBottomSheetResIdentifier, including an overridden one, must name a view under the
        // coordinator, and that view must be a direct child for its params to be
        // CoordinatorLayout.LayoutParams.
        inflater.inflate(R.layout.include_booking_bottom_sheet, coordinatorLayout, true);
        View bottomSheet = coordinatorLayout.findViewById(getBottomSheetResIdentifier());
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        behavior = new FixedScrollBottomSheetBehavior();
        params.setBehavior(behavior);
        // Must come after the assignment above, since setBehaviourCallback reaches the behavior
        // through getBehaviour.
        setBehaviourCallback();
    }

    @IdRes
    public int getBottomSheetResIdentifier() {
        return R.id.bottomSheetLayout;
    }

    public FixedScrollBottomSheetBehavior getBehaviour() {
        return behavior;
    }

    public final void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public final void removeBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // Removing a callback that was never added does nothing.
        if (callbacks.contains(callback)) {
            callbacks.remove(callback);
        }
    }

    public final void setSheetOffsetForScrollableElement(ViewGroup scrollable) {
        // Pair equality compares both the padding and the view. A view registered at padding 8 and
        // collapsed with peek 100 has padding 108, so registering it again stores a second entry,
        // (108, view).
        final Pair<Integer, ViewGroup> pair = new Pair<>(scrollable.getPaddingBottom(), scrollable);
        if (!scrollableElements.contains(pair)) {
            scrollableElements.add(pair);
        }
    }

    private void setBehaviourCallback() {
        getBehaviour().setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Padding changes only on collapsed and hidden. For example, with peek height 120
                // and a view registered at bottom padding 16, collapsing sets its padding to 136
                // and hiding sets it back to 16; other states leave it unchanged.
                if (!scrollableElements.isEmpty()) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                            setPaddingForScrollableElements(getBehaviour().getPeekHeight());
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            setPaddingForScrollableElements(0);
                            break;
                        default:
                            break;
                    }
                }
                // Registered callbacks run after the padding update, for every state, including
                // the ones skipped above.
                for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
                    callback.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // A view with id shadow must exist under the sheet's parent CoordinatorLayout.
                if (shadowEnabled) {
                    final ViewGroup parent = (CoordinatorLayout) bottomSheet.getParent();
                    final View shadow = parent.findViewById(R.id.shadow);
                    shadow.setVisibility(View.VISIBLE);
                    // Above the collapsed position the shadow is fully opaque. Between collapsed
                    // (0) and hidden (-1) it fades with the offset, so -0.25 gives alpha 0.75.
                    if (slideOffset > 0) {
                        shadow.setAlpha(1f);
                    } else {
                        shadow.setAlpha(1f - Math.abs(slideOffset));
                    }
                }
                for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
                    callback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
    }

    private void setPaddingForScrollableElements(int peekHeight) {

        for (Pair<Integer, ViewGroup> el : scrollableElements) {
            // Turning clipping off lets content draw into the added padding area beneath the
            // sheet.
            el.second.setClipToPadding(false);
            el.second.setPadding(el.second.getPaddingLeft(), el.second.getPaddingTop(), el.second.getPaddingRight(), el.first + peekHeight);
        }
    }
}
