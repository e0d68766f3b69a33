/*
 * Holds the data for one option row that carries either string sub-options or booking contacts,
 * plus flags for editing, required fields and highlighting. Each constructor that takes a list
 * stores an empty list in place of null, so that list can be iterated without a null check.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;

public class MultiOptionItem {

    public String title;
    public int iconRes;
    /**
     * -1 means no sub-option has been chosen.
     */
    public int selectedIndex = -1;
    public ArrayList<String> subOptionsArray;
    public ArrayList<ContactItem> contactItemArray;
    public String subtitle;
    public boolean editable = false;
    public boolean isRequired = false;
    public boolean highlight;
    public boolean highlightRequiredField;

    public MultiOptionItem(String title, ArrayList<String> subOptionsArray, @DrawableRes int iconRes) {
        this.title = title;
        this.iconRes = iconRes;

        if (subOptionsArray == null) {
            this.subOptionsArray = new ArrayList<>();
        } else {
            this.subOptionsArray = subOptionsArray;
        }
    }

    /**
     * Handles creation of booking's contact list
     *
     * @param title          - title of the option row
     * @param userList       - booking contacts array
     * @param iconRes        - icon for the row
     * @param status         - not used
     */
    public MultiOptionItem(String title, ArrayList<ContactItem> userList, @DrawableRes int iconRes, int status) {
        this.title = title;
        this.iconRes = iconRes;

        if (userList == null) {
            this.contactItemArray = new ArrayList<>();
        } else {
            this.contactItemArray = userList;
        }
    }

    /**
     * Copies only the title, icon and sub-options, each option into a new String; selectedIndex
     * goes back to -1, subtitle and contactItemArray stay null and every flag is false.
     */
    public MultiOptionItem(MultiOptionItem item) {
        this.title = item.title;
        this.iconRes = item.iconRes;
        this.subOptionsArray = new ArrayList<>();
        if (item.subOptionsArray != null) {
            for (String option : item.subOptionsArray) {
                this.subOptionsArray.add(new String(option));
            }
        }
    }

    public MultiOptionItem(String title, ArrayList<String> subOptionsArray, @DrawableRes int iconRes, boolean editable, boolean isRequired, boolean highlightRequiredField) {
        this(title, subOptionsArray, iconRes);
        this.editable = editable;
        this.isRequired = isRequired;
        this.highlightRequiredField = highlightRequiredField;
        // Highlighted only when the row is required, highlighting is requested and there is no
        // sub-option yet; the size is read from the passed list, so this constructor expects it
        // non-null.
        this.highlight = isRequired && highlightRequiredField && subOptionsArray.size() == 0;
    }

    public String getTitle() {
        return title;
    }
}
