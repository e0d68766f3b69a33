/*
 * Holds the display data for one row of an option list: title, subtitle, icon resource and flags
 * for clickability, bottom border and required-field highlighting. The constructors chain from
 * fewest to most arguments, with the simplest one setting the flags to false and each longer one
 * then setting its own.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

public class OptionItem {
    /**
     * Marks an item without icon; OptionItemRecyclerAdapter then loads no drawable and clears the
     * icon view of a plain row.
     */
    public final static int NO_ICON = -1;

    public String title;
    public int iconRes;
    public boolean enableBottomBorder;
    public boolean clickable;
    public boolean highlight;
    public String subtitle;
    public boolean isRequired;
    public boolean highlightRequiredField;
    /**
     * Whether the subtitle still shows placeholder text, one of the three conditions for
     * highlight.
     */
    boolean usingPlaceHolder;

    /**
     * Creates an item that is highlighted when it is required, highlighting is requested and it still shows a placeholder.
     */
    public OptionItem(String title, String subtitle, @DrawableRes int iconRes, boolean clickable, boolean isRequired, boolean highlightRequiredField,
                      boolean usingPlaceHolder) {
        this(title, subtitle, iconRes, clickable);
        this.highlightRequiredField = highlightRequiredField;
        this.usingPlaceHolder = usingPlaceHolder;
        this.isRequired = isRequired;
        this.highlight = isRequired && highlightRequiredField && usingPlaceHolder;
    }

    /**
     * Creates an item with subtitle and clickable state.
     */
    public OptionItem(String title, String subtitle, @DrawableRes int iconRes, boolean clickable) {
        this(title, subtitle, iconRes);

        this.clickable = clickable;
        this.highlight = false;
    }

    public OptionItem(String title, String subtitle, @DrawableRes int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
        this.subtitle = subtitle;
        this.enableBottomBorder = false;
        this.clickable = false;
        this.highlightRequiredField = false;
        this.highlight = false;
    }

    public String getTitle() {
        return title;
    }
}
