/*
 * An option list entry extending OptionItem with a workspace kind, a numeric id and an optional
 * remote image URL. The first constructor takes a drawable resource. The second passes -1 as the
 * drawable and stores the URL instead.
 */
package prilatia.net.optixapp.adapters;

import android.support.annotation.DrawableRes;

public class WorkspaceOptionItem extends OptionItem {

    public enum WorkspaceOptionItemType {HOT_DESK, MEETING_ROOM, Header}

    public String imageUrl;
    public WorkspaceOptionItemType itemType;
    public int id;

    public WorkspaceOptionItem(String title, String subtitle, @DrawableRes int drawableResId, WorkspaceOptionItemType itemType, int id) {
        super(title, subtitle, drawableResId);
        this.itemType = itemType;
        this.id = id;
    }

    public WorkspaceOptionItem(String title, String subtitle, String imageUrl, WorkspaceOptionItemType itemType, int id) {
        super(title, subtitle, -1);
        this.imageUrl = imageUrl;
        this.itemType = itemType;
        this.id = id;
    }
}
