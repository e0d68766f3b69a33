/*
 * Holds one onboarding step for the overview list: the OptionItem title and subtitle, a button
 * label, a done flag and the kind of step.
 */
package prilatia.net.optixapp.onboarding.Adapter;

import prilatia.net.optixapp.adapters.OptionItem;

public class OnBoardingOptionItem extends OptionItem {

    public OnBoardingOptionItemType itemType;
    public boolean onBoardingDone;
    /**
     * The constructor never sets this, so it stays null until assigned directly.
     */
    public String imageUrl;
    public String editTitle;

    public OnBoardingOptionItem(String title, String subtitle, String editTitle, boolean onBoardingDone, OnBoardingOptionItemType itemType) {
        super(title, subtitle, -1);
        this.editTitle = editTitle;
        this.onBoardingDone = onBoardingDone;
        this.itemType = itemType;
    }

    public enum OnBoardingOptionItemType {
        Plan,
        PaymentMethod,
        PublicUserDetail,
        PrivateUserDetail
    }
}
