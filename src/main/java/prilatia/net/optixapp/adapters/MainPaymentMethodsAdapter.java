/*
 * Builds the rows of a list of MainOptionItem entries in three layouts chosen by item kind. Header
 * gets a section title, UserTeam gets a one-line avatar row, and every other kind gets an avatar
 * row with subtitle and alert badge. Without a getViewTypeCount override the list view can pass
 * any recycled row. For that reason getView checks the layout recorded in each recycled view's
 * holder and discards a mismatch before inflating a fresh one. Images go through AppUtil.loadImage
 * and fall back to a team placeholder drawable when the item has no usable URL.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.CircleImageView;

public class MainPaymentMethodsAdapter extends BaseAdapter {

    /**
     * These codes are stored in the holder's type so that getView can tell which layout a recycled
     * view was built with.
     */
    private final int SECTION = 0;
    private final int CELL = 1;
    private final int ONE_LINE_CELL = 2;
    /**
     * The inflater is looked up once here rather than on every getView call.
     */
    private final LayoutInflater inflater;
    private Context context;
    private ArrayList<MainOptionItem> optionItemList;

    public MainPaymentMethodsAdapter(Context context, ArrayList<MainOptionItem> optionItemList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.optionItemList = optionItemList;
    }

    @Override
    public int getCount() {
        return optionItemList.size();
    }

    @Override
    public MainOptionItem getItem(int position) {
        return optionItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainPaymentViewHolder viewHolder = null;
        MainOptionItem itemObject = getItem(position);
        // A recycled view is kept only if its holder type matches the layout this item needs. For
        // example, a SECTION view offered for a Personal item is set to null, so a CELL layout is
        // inflated below.
        if (convertView != null) {
            viewHolder = (MainPaymentViewHolder) convertView.getTag();
            if (itemObject.itemType == MainOptionItem.MainOptionItemType.Header ) {
                if (viewHolder.type != SECTION) {
                    convertView = null;
                }
            } else if (itemObject.itemType == MainOptionItem.MainOptionItemType.UserTeam ) {
                if (viewHolder.type != ONE_LINE_CELL) {
                    convertView = null;
                }
            }
            else {
                if (viewHolder.type != CELL) {
                    convertView = null;
                }
            }
        }
        if (convertView == null) {
            viewHolder = new MainPaymentViewHolder();


            if (itemObject.itemType == MainOptionItem.MainOptionItemType.Header) {
                // Inflating with the parent and false gives the view the parent's layout params
                // without attaching it, because the list view attaches rows itself.
                convertView = inflater.inflate(R.layout.list_section_w_title, parent, false);
                convertView.findViewById(R.id.sectionTopBorder).setVisibility(View.VISIBLE);
                viewHolder.type = SECTION;
                viewHolder.mainTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.cellTopPadding = convertView.findViewById(R.id.sectionTopPadding);
                viewHolder.cellTopBorder = convertView.findViewById(R.id.sectionTopBorder);
            } else if (itemObject.itemType == MainOptionItem.MainOptionItemType.UserTeam) {
                convertView = inflater.inflate(R.layout.list_item_w_avatar_title, parent, false);
                // The bottom padding made visible here is overridden during binding below, where
                // it is set per position.
                convertView.findViewById(R.id.sectionBottomPadding).setVisibility(View.VISIBLE);
                viewHolder.mainImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
                viewHolder.mainTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.cellBottomPadding = convertView.findViewById(R.id.sectionBottomPadding);
                convertView.findViewById(R.id.sectionBottomBorder).setVisibility(View.VISIBLE);
                viewHolder.type = ONE_LINE_CELL;
            }
            else {
                // Every kind other than Header and UserTeam uses this layout, including Personal,
                // AdminTeam and Organization.
                convertView = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle_unread_icon, parent, false);
                convertView.findViewById(R.id.sectionBottomPadding).setVisibility(View.VISIBLE);
                viewHolder.subTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                viewHolder.mainImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
                viewHolder.mainTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.cellBottomPadding = convertView.findViewById(R.id.sectionBottomPadding);
                convertView.findViewById(R.id.sectionBottomBorder).setVisibility(View.VISIBLE);
                viewHolder.alertTextView = (TextView) convertView.findViewById(R.id.unreadCountTextView);
                viewHolder.type = CELL;
            }
            convertView.setTag(viewHolder);
        }

        // Only Personal, AdminTeam and Organization rows set the subtitle and the alert badge. All
        // use the CELL layout, so subTextView and alertTextView are present.
        if (itemObject.itemType == MainOptionItem.MainOptionItemType.Personal || itemObject.itemType == MainOptionItem.MainOptionItemType.AdminTeam
                || itemObject.itemType == MainOptionItem.MainOptionItemType.Organization) {
            viewHolder.subTextView.setText(itemObject.subtitle);
            viewHolder.mainTextView.setText(itemObject.title);
            // A URL counts as missing when it is null, empty or the literal text "null", and in
            // that case the placeholder drawable is loaded instead.
            if (itemObject.imageUrl != null && !itemObject.imageUrl.isEmpty() && !itemObject.imageUrl.equals("null") && !itemObject.imageUrl.equals("")){
                AppUtil.loadImage(context, viewHolder.mainImageView, itemObject.imageUrl, 0, null);
            }
            else {
                AppUtil.loadImage(context, viewHolder.mainImageView, "", R.drawable.ic_team_placeholder, null);
            }
            // Subtitled rows always hide their bottom padding, though INVISIBLE still keeps the
            // space it takes up.
            viewHolder.cellBottomPadding.setVisibility(View.INVISIBLE);

            // The badge shows a single "!" and is removed from layout entirely when the item has
            // no alert.
            if (itemObject.showAlert) {
                viewHolder.alertTextView.setVisibility(View.VISIBLE);
                viewHolder.alertTextView.setText("!");
            } else {
                viewHolder.alertTextView.setVisibility(View.GONE);
            }
        }
        else if (itemObject.itemType == MainOptionItem.MainOptionItemType.Header){
            viewHolder.mainTextView.setText(itemObject.title);
            viewHolder.cellTopBorder.setVisibility(View.VISIBLE);

            // The first header drops its top padding so the list starts flush, while later headers
            // keep it to separate sections.
            if (position == 0)
                viewHolder.cellTopPadding.setVisibility(View.GONE);
            else
                viewHolder.cellTopPadding.setVisibility(View.VISIBLE);
        }
        else if (itemObject.itemType == MainOptionItem.MainOptionItemType.UserTeam){
            viewHolder.mainTextView.setText(itemObject.title);
            if (itemObject.imageUrl != null && !itemObject.imageUrl.isEmpty() && !itemObject.imageUrl.equals("null") && !itemObject.imageUrl.equals("")){
                AppUtil.loadImage(context, viewHolder.mainImageView, itemObject.imageUrl, 0, null);
            }
            else {
                AppUtil.loadImage(context, viewHolder.mainImageView, "", R.drawable.ic_team_placeholder, null);
            }
            // Only the last row of the list shows its bottom padding, and only when that row is a
            // UserTeam row.
            if (position == getCount() - 1)
                viewHolder.cellBottomPadding.setVisibility(View.VISIBLE);
            else
                viewHolder.cellBottomPadding.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Personal, AdminTeam and UserTeam rows can be tapped. Organization rows share the
        // Personal layout but are not enabled, and neither are headers.
        if (optionItemList.get(position).itemType == MainOptionItem.MainOptionItemType.Personal || optionItemList.get(position).itemType == MainOptionItem.MainOptionItemType.AdminTeam ||
                optionItemList.get(position).itemType == MainOptionItem.MainOptionItemType.UserTeam)
            return true;
        return false;
    }


    /**
     * type records which of SECTION, CELL or ONE_LINE_CELL built the view. Fields not found in
     * that layout stay null, so binding may only touch the fields its kind sets.
     */
    static class MainPaymentViewHolder {
        int type;
        TextView mainTextView;
        TextView subTextView;
        TextView alertTextView;
        CircleImageView mainImageView;
        View cellBottomPadding;
        View cellTopPadding;
        View cellTopBorder;

    }
}
