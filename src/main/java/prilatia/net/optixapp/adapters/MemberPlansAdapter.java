/*
 * Builds a sectioned list for a BaseAdapter-backed list by interleaving String section titles with
 * MemberPlan rows in one displayObjects list, which is built once in the constructor.
 * getItemViewType tells the two kinds apart by instanceof String, and getView inflates and binds
 * either a header or a plan row from that. A plan row shows its name, a price subtitle only for
 * plan admins, a "!" badge for pending plans, and an avatar only on chosen rows. Org plans get the
 * organization logo from the supplied map on the first row of their section, and the first
 * personal plan gets the user's profile image.
 */
package prilatia.net.optixapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * Adapter for displaying the memberPlans of a user, grouped into sections. MemberPlans belonging to orgs are
 * marked with the org logo via {@link prilatia.net.optixapp.widgets.CircleImageView}.
 */
public class MemberPlansAdapter extends BaseAdapter {

    /**
     * Caches the child views of one inflated row in its tag; section rows fill only the title and
     * top border fields, and plan rows fill only the title, subtitle, badge and image fields.
     */
    static class MemberPlanViewHolder {
        TextView memberTitleTextView;
        TextView memberSubtitleTextView;
        TextView unreadCountTextView;
        TextView sectionTitleTextView;
        CircleImageView planImageView;
        View topBorderView;
        int type;
    }

    // View Type for separating section views from cell views.
    private final int SECTION = 0;
    /**
     * Both values must stay within 0 to getViewTypeCount() - 1, as BaseAdapter requires for
     * recycling rows by view type.
     */
    private final int CELL = 1;

    private Context mContext;
    /**
     * Holds String section titles and MemberPlan entries in display order; the positions passed to
     * getView and getItem index straight into this list.
     */
    public ArrayList<Object> displayObjects;

    /**
     * Position in displayObjects of the one plan row that gets the profile image; -1 means no
     * personal header was added, so no position matches and no row shows it.
     */
    private int firstPersonalCellIndex = -1;
    private HashMap<Integer, Organization> integerOrganizationHashMap = null;
    private String userProfileImageUrl = null;

    /**
     * Walks planList once in order, so plans are expected to arrive already grouped by section.
     * The first plan decides the opening header: "Personal" when mpId > 0, else the organization
     * name (or "Organization") when opId > 0, else none. Later plans add an org header only for an
     * unseen orgId while "Personal" exists and "Team" does not. Example: [A (mpId 5), B (opId 3,
     * orgId 7), C (opId 4, orgId 7)] yields ["Personal", A, name of org 7, B, C] with
     * firstPersonalCellIndex 1.
     */
    public MemberPlansAdapter(Context context, ArrayList<MemberPlan> planList, HashMap<Integer, Organization> integerOrganizationHashMap, String userProfileImageUrl) {
        super();
        displayObjects = new ArrayList<Object>();
        // Org ids that already have a header, so several plans of one organization share a single
        // section.
        ArrayList<Integer> addedOrgId = new ArrayList<>();
        this.integerOrganizationHashMap = integerOrganizationHashMap;
        this.userProfileImageUrl = userProfileImageUrl;

        mContext = context;

        if (planList != null && planList.size() > 0) {
            boolean added = false;
            for (int i = 0; i < planList.size(); i++) {
                MemberPlan memberplan = planList.get(i);
                if (i == 0 && added == false) {
                    if (memberplan.mpId > 0) {
                        displayObjects.add("Personal");
                        // At i == 0 the header sits at index 0, so the plan appended below lands
                        // at index 1.
                        firstPersonalCellIndex = i + 1;
                    } else if (memberplan.opId > 0) {
                        if (!addedOrgId.contains(new Integer(memberplan.orgId))) {
                            addedOrgId.add(new Integer((memberplan.orgId)));
                            // Falls back to the generic title when the map is null, lacks this
                            // orgId, or the organization has no name.
                            if (this.integerOrganizationHashMap != null && this.integerOrganizationHashMap.containsKey(new Integer(memberplan.orgId)) && this.integerOrganizationHashMap.get(memberplan.orgId).name != null) {
                                displayObjects.add(this.integerOrganizationHashMap.get(memberplan.orgId).name);
                            } else {
                                displayObjects.add("Organization");
                            }
                        }
                    }
                    added = true;
                } else if (added == true) {
                    // A later plan that matches neither branch is appended to the current section
                    // without a new header.
                    if (memberplan.opId > 0 && displayObjects.contains("Personal") && !displayObjects.contains("Team")) {
                        if (!addedOrgId.contains(new Integer(memberplan.orgId))) {
                            addedOrgId.add(new Integer((memberplan.orgId)));
                            if (this.integerOrganizationHashMap != null && this.integerOrganizationHashMap.containsKey(new Integer(memberplan.orgId)) && this.integerOrganizationHashMap.get(memberplan.orgId).name != null) {
                                displayObjects.add(this.integerOrganizationHashMap.get(memberplan.orgId).name);
                            } else {
                                displayObjects.add("Organization");
                            }
                        }
                    } else if (memberplan.mpId > 0 && displayObjects.contains("Team") && !displayObjects.contains("Personal")) {
                        displayObjects.add("Personal");
                        firstPersonalCellIndex = i + 1;
                    }
                }

                // Each plan is appended right after any header it triggered, so a header always
                // directly precedes the first plan of its section.
                displayObjects.add(memberplan);
            }
        }
    }

    @Override
    public int getCount() {
        return displayObjects.size();
    }

    @Override
    public Object getItem(int index) {
        return displayObjects.get(index);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int index) {
        if (displayObjects.get(index) instanceof String)  // Lists header isn't clickable
            return false;
        else
            return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // Section & Cell View.
    }

    @Override
    public int getItemViewType(int position) {
        Object item = displayObjects.get(position);
        if (item instanceof String)
            return SECTION;
        else
            return CELL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberPlanViewHolder viewHolder;

        // The type picks both the layout to inflate and which holder fields get bound; with two
        // declared view types, a recycled convertView comes from a row of the same type, so its
        // tag holds the fields this branch uses.
        int type = getItemViewType(position);
        if (convertView == null) {
            viewHolder = new MemberPlanViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (type == SECTION) {
                convertView = inflater.inflate(R.layout.list_section_w_title, null);

                viewHolder.sectionTitleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.topBorderView = convertView.findViewById(R.id.sectionTopPadding);
            } else if (type == CELL) {
                convertView = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle_unread_icon, null);

                viewHolder.memberTitleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
                viewHolder.memberSubtitleTextView = (TextView) convertView.findViewById(R.id.subtitleTextView);
                viewHolder.planImageView = (CircleImageView) convertView.findViewById(R.id.avatarImageView);
                viewHolder.unreadCountTextView = (TextView) convertView.findViewById(R.id.unreadCountTextView);
                // This layout's own bottom border is always hidden; the gap between sections comes
                // from sectionBottomPadding further down.
                convertView.findViewById(R.id.sectionBottomBorder).setVisibility(View.GONE);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MemberPlanViewHolder) convertView.getTag();
        }

        if (type == CELL) {
            MemberPlan memberPlan = (MemberPlan) displayObjects.get(position);
            viewHolder.memberTitleTextView.setText(memberPlan.planName);
            // Cleared first so a recycled row keeps no earlier price when individualUsage is
            // neither 0 nor 1.
            viewHolder.memberSubtitleTextView.setText("");
            if (memberPlan.individualUsage == 0) {
                viewHolder.memberSubtitleTextView.setText(memberPlan.getActualPriceFormatted(APIVenueService.venue.currencySymbol));
            } else if (memberPlan.individualUsage == 1) {
                // For individualUsage 1 the price is formatted with the subscriber count; with no
                // subscribers the subtitle stays empty.
                if (memberPlan.subscriberArrayList.size() > 0)
                    viewHolder.memberSubtitleTextView.setText(memberPlan.getActualPriceFormatted(APIVenueService.venue.currencySymbol, memberPlan.subscriberArrayList.size()));
                else
                    viewHolder.memberSubtitleTextView.setText("");
            }

            // Non-admins see no price, whatever was set above.
            if (!memberPlan.isPlanAdmin)
                viewHolder.memberSubtitleTextView.setText("");

            // Visibility is set in both branches because the row may be recycled from a pending
            // plan.
            if (memberPlan.status == MemberPlan.MEMBERPLAN_PENDING) {
                viewHolder.unreadCountTextView.setVisibility(View.VISIBLE);
                viewHolder.unreadCountTextView.setText("!");
            } else
                viewHolder.unreadCountTextView.setVisibility(View.GONE);

            // An orgId above zero takes precedence over mpId, so such a plan never gets the
            // profile image.
            if (memberPlan.orgId > 0) {
                // The logo appears only on the first row of a section, where the row above is a
                // header; other rows use INVISIBLE so the image space is kept and titles stay
                // aligned.
                if (position - 1 >= 0 && displayObjects.get(position - 1) instanceof String) {
                    if (integerOrganizationHashMap != null && integerOrganizationHashMap.containsKey(new Integer(memberPlan.orgId)) && integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).logo != null) {
                        String logo = integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).logo;
                        AppUtil.loadImage(mContext, viewHolder.planImageView, integerOrganizationHashMap.get(new Integer(memberPlan.orgId)).logo, R.drawable.ic_team_placeholder, null);
                        viewHolder.planImageView.setVisibility(View.VISIBLE);
                    } else
                        viewHolder.planImageView.setVisibility(View.INVISIBLE);
                } else
                    viewHolder.planImageView.setVisibility(View.INVISIBLE);
            } else if (memberPlan.mpId > 0 && position == firstPersonalCellIndex) {
                // Only the row at firstPersonalCellIndex shows the user's profile image, with
                // ic_profile as placeholder.
                AppUtil.loadImage(mContext, viewHolder.planImageView, this.userProfileImageUrl, R.drawable.ic_profile, null);
                viewHolder.planImageView.setVisibility(View.VISIBLE);
            } else
                viewHolder.planImageView.setVisibility(View.INVISIBLE);

            // Adds padding below the last row of a section when a header follows; the last row of
            // the whole list gets none.
            if (position + 1 < displayObjects.size() && displayObjects.get(position + 1) instanceof String) {
                convertView.findViewById(R.id.sectionBottomPadding).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.sectionBottomPadding).setVisibility(View.GONE);
            }
        } else if (type == SECTION) {
            String sectionTitle = (String) displayObjects.get(position);			// Type casting object to String and displaying it.
            viewHolder.sectionTitleTextView.setText(sectionTitle);

            viewHolder.topBorderView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
