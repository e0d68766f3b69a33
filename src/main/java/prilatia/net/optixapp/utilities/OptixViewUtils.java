/*
 * Static helpers that tint TextView compound drawables, remove the SearchView underline and hide
 * the soft keyboard. It also holds four abstract adapters for TextWatcher, ViewPager page changes,
 * TabLayout tab selection and GestureDetector gestures. addTextViewDrawable sets the drawables and
 * then tints them through tintTextViewDrawables, which hands each one to tintDrawable. The gesture
 * adapter returns false from each of its boolean methods, so a subclass that overrides none of
 * them claims no gesture.
 */
package prilatia.net.optixapp.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/**
 * Small view helpers, and listener adapters with empty methods to override only the ones needed.
 */
public final class OptixViewUtils {

    private OptixViewUtils() {
    }

    /**
     * Tints the drawable (mutated, so other users of the same resource keep their colour). Does
     * nothing for null.
     */
    public static void tintDrawable(@Nullable Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            // mutate gives this drawable its own state, and SRC_IN keeps the drawable's shape
            // while painting all of its visible pixels with the given colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Tints the four compound drawables of the text view.
     */
    public static void tintTextViewDrawables(TextView textView, @ColorInt int color) {
        // getCompoundDrawables returns left, top, right and bottom, with null for empty slots;
        // tintDrawable skips the nulls.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            tintDrawable(drawable, color);
        }
    }

    /**
     * Sets the compound drawables (null for none), tinted with colorRes unless it is 0, and spaced
     * from the text by paddingRes unless it is 0.
     */
    public static void addTextViewDrawable(TextView textView, @Nullable Drawable left, @Nullable Drawable top,
                                           @Nullable Drawable right, @Nullable Drawable bottom,
                                           @ColorRes int colorRes, @DimenRes int paddingRes) {
        Context context = textView.getContext();
        // The drawables must be set first because tinting reads back the ones just set. Intrinsic
        // bounds size each drawable to its own dimensions.
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        // When colorRes is 0, the drawables keep the colours their resources give them.
        if (colorRes != 0) {
            tintTextViewDrawables(textView, ContextCompat.getColor(context, colorRes));
        }
        // When paddingRes is 0, the padding is reset to 0, so any earlier padding on the view is
        // not kept.
        textView.setCompoundDrawablePadding(paddingRes != 0
                ? context.getResources().getDimensionPixelSize(paddingRes) : 0);
    }

    /**
     * Removes the underline that the search view draws under its query text.
     */
    public static void removeHorizontalLineFromSearchView(SearchView searchView) {
        // search_plate is the appcompat SearchView's query container. If that id is not found,
        // nothing changes.
        View searchPlate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }
    }

    public static void closeKeyboard(@Nullable Activity activity, @Nullable View view) {
        // A null activity returns at once, because the input method service comes from it.
        if (activity == null) {
            return;
        }
        // An explicit view takes priority; otherwise the activity's focused view supplies the
        // window token. With neither, nothing is hidden.
        View focused = view != null ? view : activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focused != null) {
            // A flags value of 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public static abstract class TextWatcherAdapter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public static abstract class OnPageChangeAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public static abstract class OnTabSelectedAdapter implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    public static abstract class GestureDetectorListenerAdapter implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
