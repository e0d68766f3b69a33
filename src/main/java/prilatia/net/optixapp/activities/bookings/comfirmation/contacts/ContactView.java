/*
 * Draws one selectable contact row as a LinearLayout and keeps a selected flag in step with its
 * look. A touch-down or setSelected flips or sets the flag, and updateCellColor then recolours the
 * child with id invitee_name and swaps the background of invitee_background. Recolouring only
 * happens once the matching colours or drawables have been passed in through the setters. Until
 * then, selection changes the flag but not the look.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class ContactView extends LinearLayout {
    private int selectedColor;
    private int unselectedColor;
    private int selectedNameColor;
    private int unselectedNameColor;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;
    private TextView nameTextView;
    /**
     * The field is public and can be set directly, but only setSelected and touches recolour the
     * row.
     */
    public boolean selected;


    public ContactView(Context context) {
        super(context);
        // updateCellColor looks the name view up again each time and does not read this field.
        nameTextView = (TextView) findViewById(R.id.invitee_name);
        selected = false;
    }

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected = false;
    }

    public ContactView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        selected = false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ContactView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        selected = false;
    }


    public void setContactViewNameTextColor(int nameTextColor,int selectedNameTextColor) {
        this.selectedNameColor = selectedNameTextColor;
        this.unselectedNameColor = nameTextColor;
    }

    public void setBackgroundColor(int unselectedBackgrondColor, int selectedBackgroundColor) {
        this.unselectedColor = unselectedBackgrondColor;
        this.selectedColor = selectedBackgroundColor;
    }

    public void setContactViewBackgroundDrawable(Drawable unselectedBackgrond, Drawable selectedBackground) {
        this.unselectedDrawable = unselectedBackgrond;
        this.selectedDrawable = selectedBackground;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        updateCellColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first keeps the base class's click and pressed-state handling, which
        // depends on the view being clickable.
        super.onTouchEvent(event);

        if (!isEnabled()) {
            return false;
        } else {
            int aEvent = event.getAction();
            switch (aEvent) {
                case MotionEvent.ACTION_UP:
                    break;

                case MotionEvent.ACTION_CANCEL:
                    break;

                case MotionEvent.ACTION_DOWN:
                    // Selection flips on touch-down, so each press toggles once whatever happens
                    // on release. Up and cancel change nothing, but the row is still recoloured
                    // below.
                    this.selected = !this.selected;
                    this.invalidate();
                    break;
                default:
                    break;
            }
            updateCellColor();
        }
        return false;
    }

    private void updateCellColor() {
        // A colour value of 0 counts as unset, so both name colours must be non-zero before the
        // text is recoloured; fully transparent black cannot be used. Likewise, both drawables
        // must be non-null before the background changes.
        if (selectedNameColor != 0 && unselectedNameColor != 0) {
            if (selected) {
                TextView nameTextView = (TextView) findViewById(R.id.invitee_name);
                nameTextView.setTextColor(selectedNameColor);
            } else {
                TextView nameTextView = (TextView) findViewById(R.id.invitee_name);
                nameTextView.setTextColor(unselectedNameColor);
            }
        }
        if (selectedDrawable != null && unselectedDrawable != null) {
            if (selected) {
                findViewById(R.id.invitee_background).setBackground(selectedDrawable);
            } else {
                findViewById(R.id.invitee_background).setBackground(unselectedDrawable);
            }
        }

        // invalidate and refreshDrawableState make the new background and any state-dependent
        // drawables redraw.
        this.invalidate();
        this.refreshDrawableState();
    }
}
