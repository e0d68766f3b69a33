/*
 * Supplies pages to a ViewPager, one per workspace in the list. instantiateItem inflates the card,
 * fills its title, capacity and image, and adds it to the container; destroyItem removes it again.
 * The inflated view itself is the page key, which isViewFromObject compares by identity.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * One card per room that is free at the scheduled time; the page position is the selected room.
 */
public class ScheduleConfirmationRoomListAdapter extends PagerAdapter {

    private final Context context;
    private final List<Workspace> workspaces;

    public ScheduleConfirmationRoomListAdapter(Context context, List<Workspace> workspaces) {
        this.context = context;
        this.workspaces = workspaces;
    }

    @Override
    public int getCount() {
        // The page count follows the list's size; a change to the list shows only after
        // notifyDataSetChanged.
        return workspaces.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Workspace workspace = workspaces.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.workspace_item, container, false);

        ((TextView) view.findViewById(R.id.workspaceTitleView)).setText(workspace.title);
        ((TextView) view.findViewById(R.id.numTextView)).setText(String.valueOf(workspace.capacity));
        // The card only names the room; availability and favourites belong to the room listing.
        view.findViewById(R.id.statusTextView).setVisibility(View.GONE);
        view.findViewById(R.id.likeButton).setVisibility(View.GONE);

        String imageUrl = workspace.imgLarge;
        if (imageUrl != null && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
            AppUtil.loadImage(context, (ImageView) view.findViewById(R.id.workspaceMainImageView), imageUrl, 0, null);
        }

        // PagerAdapter expects instantiateItem to add the view to the container itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
