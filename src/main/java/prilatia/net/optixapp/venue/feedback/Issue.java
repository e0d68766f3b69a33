/*
 * Holds a fixed catalogue of nine venue issue categories, built once when the class loads, each
 * with a title, an icon drawable, a tint colour and two or three options, each option having a
 * label and icon. Instances are immutable: choosing an option never changes a catalogue entry but
 * makes a copy through withSelectedOption. The list's order is what other code uses as an issue's
 * index.
 */
package prilatia.net.optixapp.venue.feedback;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import java.util.ArrayList;
import java.util.List;

import prilatia.net.optixapp.R;

public class Issue {
    /**
     * -Integer.MAX_VALUE - 1 equals Integer.MIN_VALUE (-2147483648), which no array index can
     * equal, so it marks that no option has been picked.
     */
    public static final int UNSELECTED = -Integer.MAX_VALUE - 1;
    /**
     * Positions in this list serve as issue indices, so the grid screen reads entry N for cell N;
     * reordering or inserting entries changes which issue an index means.
     */
    static final List<Issue> ALL_ISSUES = new ArrayList<>();
    static {
        // Define list of all issues which users can report for venues.
        ALL_ISSUES.add(new Issue("Wifi",
                R.drawable.ic_issue_wifi,
                R.color.princeton_orange,
                new IssueOption[]{
                        new IssueOption("Not working", R.drawable.ic_issue_wifi_not_working),
                        new IssueOption("Too slow", R.drawable.ic_issue_wifi_too_slow),
                        new IssueOption("Unreliable", R.drawable.ic_issue_wifi_unreliable),
                }));
        ALL_ISSUES.add(new Issue("Printer",
                R.drawable.ic_printer,
                R.color.ufo_green,
                new IssueOption[]{
                        new IssueOption("Not working", R.drawable.ic_issue_printer_not_working),
                        new IssueOption("Needs ink", R.drawable.ic_issue_printer_ink),
                        new IssueOption("Needs paper", R.drawable.ic_issue_printer_no_paper)
                }));
        ALL_ISSUES.add(new Issue("Equipment",
                R.drawable.ic_issue_equipment,
                R.color.iris,
                new IssueOption[]{
                        new IssueOption("Not working", R.drawable.ic_issue_equipment_not_working),
                        new IssueOption("Missing cables", R.drawable.ic_issue_equipment_cable),
                        new IssueOption("Missing accessory", R.drawable.ic_issue_equipment_accessory),
                }));
        // Temperature has only two options while the others have three, so code walking options
        // must use options.length rather than assume three.
        ALL_ISSUES.add(new Issue("Temperature",
                R.drawable.ic_issue_temperature,
                R.color.alert_red,
                new IssueOption[]{
                        new IssueOption("Too cold", R.drawable.ic_issue_temperature_too_cold),
                        new IssueOption("Too hot", R.drawable.ic_issue_temperature_too_hot)
                }));
        ALL_ISSUES.add(new Issue("Lighting",
                R.drawable.ic_issue_lighting,
                R.color.maya_blue,
                new IssueOption[]{
                        new IssueOption("Broken", R.drawable.ic_issue_lighting_broken),
                        new IssueOption("Too bright", R.drawable.ic_issue_lighting_bright),
                        new IssueOption("Too dim", R.drawable.ic_issue_lighting_dim)
                }));
        ALL_ISSUES.add(new Issue("Noise",
                R.drawable.ic_issue_noise,
                R.color.princeton_orange,
                new IssueOption[]{
                        new IssueOption("Loud", R.drawable.ic_issue_noise_loud),
                        new IssueOption("Very loud", R.drawable.ic_issue_noise_very_loud),
                        new IssueOption("Bad acoustics", R.drawable.ic_issue_noise_acoustics)
                }));
        ALL_ISSUES.add(new Issue("Furniture",
                R.drawable.ic_issue_furniture,
                R.color.azure,
                new IssueOption[]{
                        new IssueOption("Broken", R.drawable.ic_issue_furniture_broken),
                        new IssueOption("Uncomfortable", R.drawable.ic_issue_furniture_uncomfortable),
                        new IssueOption("Not Ergonomic", R.drawable.ic_issue_furniture_ergonomic)
                }));
        ALL_ISSUES.add(new Issue("Cleanliness",
                R.drawable.ic_issue_cleanliness,
                R.color.ufo_green,
                new IssueOption[]{
                        new IssueOption("Dirty dishes", R.drawable.ic_issue_cleanliness_dishes),
                        new IssueOption("Needs cleaning", R.drawable.ic_issue_cleanliness_need_cleaning),
                        new IssueOption("Garbage overflowing", R.drawable.ic_issue_cleanliness_trash),
                }));
        // The Other category reuses the Hazard option's drawable as its own icon.
        ALL_ISSUES.add(new Issue("Other",
                R.drawable.ic_issue_other_hazard,
                R.color.coral_red,
                new IssueOption[]{
                        new IssueOption("Need access", R.drawable.ic_issue_other_access),
                        new IssueOption("Hazard", R.drawable.ic_issue_other_hazard),
                        new IssueOption("Something else", R.drawable.ic_issue_other_something_else)
                }));
    }

    public final String title;
    @DrawableRes
    public final int drawableResID;
    @ColorRes
    public final int colorResID;
    public final IssueOption[] options;
    /**
     * Either an index into options or UNSELECTED.
     */
    public final int selectedOption;

    /**
     * Used only by the static catalogue, so every catalogue entry starts unselected.
     */
    private Issue(String title, int drawableResID, int colorResID,
                  IssueOption[] options) {
        this.title = title;
        this.drawableResID = drawableResID;
        this.colorResID = colorResID;
        this.options = options;
        this.selectedOption = Issue.UNSELECTED;
    }

    private Issue(String title, int drawableResID, int colorResID,
                  IssueOption[] options,
                  int selectedOption) {
        this.title = title;
        this.drawableResID = drawableResID;
        this.colorResID = colorResID;
        this.options = options;
        this.selectedOption = selectedOption;
    }

    /**
     * The copy shares the same options array reference as the source, and the index is not
     * range-checked, so callers must pass 0 to options.length - 1 or UNSELECTED; for example, Wifi
     * with 1 gives a copy whose selectedOption points at "Too slow".
     */
    static Issue withSelectedOption(Issue issue, int selectedOptionIndex) {
        return new Issue(issue.title,
                issue.drawableResID,
                issue.colorResID,
                issue.options,
                selectedOptionIndex);
    }

    /**
     * drawableResID is package-private, so only this package can read an option's icon, while
     * title is public.
     */
    public static final class IssueOption {
        public final String title;
        @DrawableRes
        final int drawableResID;

        IssueOption(String title, int drawableResID) {
            this.title = title;
            this.drawableResID = drawableResID;
        }
    }
}
