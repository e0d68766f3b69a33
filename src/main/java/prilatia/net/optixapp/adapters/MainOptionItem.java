/*
 * Extends OptionItem with a row kind, a numeric id, an optional image URL and an alert flag, for
 * lists such as the payment-methods list that pick a layout by kind.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

public class MainOptionItem extends OptionItem {

    public boolean showAlert = false;
    public MainOptionItemType itemType;
    public String imageUrl;
    public int id;

    public MainOptionItem(String title, String subtitle, @DrawableRes int iconRes, MainOptionItemType itemType, int id) {
        super(title, subtitle, iconRes);
        this.itemType = itemType;
        this.id = id;
    }

    public MainOptionItem(String title, String subtitle, String imageUrl, MainOptionItemType itemType, int id) {
        // When an image URL is given, -1 is passed in place of an icon resource.
        super(title, subtitle, -1);
        this.imageUrl = imageUrl;
        this.itemType = itemType;
        this.id = id;
    }

    public MainOptionItem(String title, String subtitle, String imageUrl, MainOptionItemType itemType, int id, boolean showAlert) {
        super(title, subtitle, -1);
        this.imageUrl = imageUrl;
        this.itemType = itemType;
        this.id = id;
        this.showAlert = showAlert;
    }



    /**
     * Header marks a section title row. MainPaymentMethodsAdapter draws UserTeam as a one-line row
     * and the other kinds as subtitled rows.
     */
    public enum MainOptionItemType {
        AdminTeam, UserTeam, Personal, Organization, Header
    }
}
