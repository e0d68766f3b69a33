/*
 * Backs the suggestion list for SearchInviteesActivity. loadSuggestionsFor records the search key
 * and asks a ContactsMerger to load results, with this adapter as the callback.
 * onContactsRetrieved rebuilds the rows, dropping entries whose email is already selected and,
 * while the search key is empty, entries of contact, email and separator types, then tells the
 * activity to reload. getView picks one of three row layouts by typeOf and reuses a recycled view
 * only when its holder has the same type. The activity is held weakly, but every use calls get()
 * with no null check, so these methods expect the activity to still exist.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItemType;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactResult;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactsMerger;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.InitialAvatarImage;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * Adapter to suggest on SearchInviteesActivity{@link SearchInviteesActivity}
 * List can be prilatia contact, phone contact, email address, etc
 */
class ContactSuggestionListAdapter extends BaseAdapter implements ContactResult {

    /**
     * Layout groups returned by typeOf and stored in ViewHolder.type; getItemViewType is not
     * overridden here, so getView's holder type check is what keeps recycled rows matched to their
     * layout.
     */
    public static final int SEPARATOR_TYPE = 1;
    public static final int SINGLE_LINE = 2;
    public static final int OTHER_TYPE = 3;

    private WeakReference<Activity> activityWeakReference;

    @NonNull
    private List<ContactItem> suggestions;

    /**
     * Email addresses of contacts the user has already chosen; onContactsRetrieved skips any
     * suggestion whose email is in this set.
     */
    private HashSet<String> addedSuggestions;

    private ContactsMerger contactsMerger;
    /**
     * Starts empty, so results arriving before any search are filtered as if the key were blank.
     */
    private String currentSearch = "";

    public ContactSuggestionListAdapter(Activity activity) {
        activityWeakReference = new WeakReference<>(activity);

        suggestions = new ArrayList<>();
        addedSuggestions = new HashSet<>();
        contactsMerger = new ContactsMerger(activityWeakReference.get());
    }

    /**
     * Example: EMAIL_SEPARATOR gives SEPARATOR_TYPE, SUGGESTION_CONTACTS gives SINGLE_LINE, and
     * PHONE_CONTACTS or EMAIL fall through to OTHER_TYPE, which is the only group with a subtitle
     * view.
     */
    private int typeOf(ContactItem item) {
        int type;
        if (item.type == ContactItemType.NO_RESULT || item.type == ContactItemType.EMAIL_SEPARATOR ||
                item.type == ContactItemType.PHONE_SEPARATOR || item.type == ContactItemType.SUGGESTION_HEADER) {
            type = SEPARATOR_TYPE;
        } else if (item.type == ContactItemType.PRILATIA_CONTACTS || item.type == ContactItemType.SUGGESTION_CONTACTS) {
            type = SINGLE_LINE;
        } else {
            type = OTHER_TYPE;
        }
        return type;
    }

    /**
     * The set holds email strings, so the stored key is the suggestion's email address.
     */
    public void addSelectedSuggestion(ContactItem suggestion) {
        if (addedSuggestions != null && !addedSuggestions.contains(suggestion)) {
            addedSuggestions.add(suggestion.getEmailAddress());
        }
    }

    public void removeSelectedSuggestion(ContactItem suggestion) {
        if (addedSuggestions != null && !addedSuggestions.contains(suggestion)) {
            addedSuggestions.remove(suggestion.getEmailAddress());
        }
    }


    /**
     * Returns the first row of a contact or email type, skipping headers; for rows
     * [SUGGESTION_HEADER, EMAIL] it returns the EMAIL item, and null when no such row exists.
     */
    public ContactItem getFirstContactItem() {
        ContactItem contactItem = null;
        for (ContactItem suggestion : suggestions) {
            if (suggestion.type == ContactItemType.PRILATIA_CONTACTS || suggestion.type == ContactItemType.SUGGESTION_CONTACTS
                    || suggestion.type == ContactItemType.PHONE_CONTACTS || suggestion.type == ContactItemType.EMAIL) {
                contactItem = suggestion;
                break;
            }
        }
        return contactItem;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    /**
     * The id is just the position, so ids change whenever onContactsRetrieved rebuilds the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        final ContactItem item = suggestions.get(position);
        LayoutInflater inflater = activityWeakReference.get().getLayoutInflater();
        ViewHolder holder = null;
        // A recycled view of another group is discarded because its layout may lack the avatar or
        // subtitle views that binding below writes to.
        if (view != null) {
            holder = (ViewHolder) view.getTag();
            if (holder.type != typeOf(item)) {
                view = null;
            }
        }
        if (view == null) {

            // Each branch stores its group in the holder so later recycling can compare it; only
            // the OTHER_TYPE layout fills emailAddress.
            if (typeOf(item) == SEPARATOR_TYPE) {
                view = inflater.inflate(R.layout.list_section_dense_w_title, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.titleTextView);
                holder.type = typeOf(item);
                view.setTag(holder);
            } else if (typeOf(item) == SINGLE_LINE) {
                view = inflater.inflate(R.layout.list_item_w_avatar_title, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.titleTextView);
                holder.imageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
                holder.type = typeOf(item);
                view.setTag(holder);
            } else {
                view = inflater.inflate(R.layout.list_item_w_avatar_title_subtitle, null);
                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.titleTextView);
                holder.emailAddress = (TextView) view.findViewById(R.id.subtitleTextView);
                holder.imageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
                holder.type = typeOf(item);
                view.setTag(holder);
            }
        }

        // These two types map to OTHER_TYPE, so the holder always has the subtitle view set here.
        if (item.type == ContactItemType.PHONE_CONTACTS || item.type == ContactItemType.EMAIL) {
            holder.name.setVisibility(View.VISIBLE);
            holder.emailAddress.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.name.setText(item.getName());

            // For a default photo, AppUtil.cancelImage is called on the recycled image view before
            // an initials bitmap 40 dp wide with size 14 text is drawn; otherwise the image path
            // is loaded with a blue avatar placeholder.
            if(User.isUsingDefaultPhoto(item.imagePath)){
                AppUtil.cancelImage(activityWeakReference.get(), holder.imageView);
                String initialString = User.getInitial(item.getFirstname(), item.getLastname(), item.getEmailAddress());
                holder.imageView.setImageBitmap(InitialAvatarImage.
                        getBitmapFromInitial(activityWeakReference.get(), initialString, AppUtil.dpToPixel(40), 14, R.color.white_primary, R.color.black_secondary));
            }else{
                AppUtil.loadImage(activityWeakReference.get(), holder.imageView, item.imagePath, R.drawable.sd_avatar_blue, null);
            }

            holder.emailAddress.setText(item.getEmailAddress());
        } else if (item.type == ContactItemType.PRILATIA_CONTACTS || item.type == ContactItemType.SUGGESTION_CONTACTS) {
            holder.name.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.name.setText(item.getName());

            if(User.isUsingDefaultPhoto(item.imagePath)){
                AppUtil.cancelImage(activityWeakReference.get(), holder.imageView);
                String initialString = User.getInitial(item.getFirstname(), item.getLastname(), item.getEmailAddress());
                holder.imageView.setImageBitmap(InitialAvatarImage.
                        getBitmapFromInitial(activityWeakReference.get(), initialString, AppUtil.dpToPixel(40), 14, R.color.white_primary, R.color.black_secondary));
            }else{
                AppUtil.loadImage(activityWeakReference.get(), holder.imageView, item.imagePath, R.drawable.sd_avatar_blue, null);
            }
        } else if (item.type == ContactItemType.NO_RESULT) {
            holder.name.setText(R.string.SearchInvitee_No_Result);
        } else if (item.type == ContactItemType.PHONE_SEPARATOR) {
            holder.name.setText(R.string.SearchInvitee_device_contacts);
        } else if (item.type == ContactItemType.EMAIL_SEPARATOR) {
            holder.name.setText(R.string.SearchInvitee_add_email);
        } else if (item.type == ContactItemType.SUGGESTION_HEADER) {
            holder.name.setText(R.string.SearchInvitee_suggestion_header);
        }

        return view;
    }

    /**
     * Header-like rows are reported disabled so the list does not treat them as selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        ContactItemType type = ((ContactItem) getItem(position)).type;
        return type != ContactItemType.EMAIL_SEPARATOR && type != ContactItemType.PHONE_SEPARATOR &&
                type != ContactItemType.NO_RESULT && type != ContactItemType.SUGGESTION_HEADER;
    }

    /**
     * Results arrive later through onContactsRetrieved, which reads currentSearch to decide
     * filtering.
     */
    public void loadSuggestionsFor(String key) {
        currentSearch = key;
        contactsMerger.loadSuggestions(key, this);
    }

    @Override
    public void onContactsRetrieved(@NonNull List<ContactItem> contactItems) {
        suggestions.clear();
        if (addedSuggestions == null) {
            suggestions.addAll(contactItems);
        } else {
            for (int i = 0; i < contactItems.size(); i++) {
                ContactItem contactItem = contactItems.get(i);
                // Already-selected emails never reappear as suggestions.
                if (!addedSuggestions.contains(contactItem.getEmailAddress())) {
                    // With an empty key only types outside these five survive, such as
                    // SUGGESTION_CONTACTS, SUGGESTION_HEADER or NO_RESULT; any non-empty key keeps
                    // every unselected item. Example: blank key with [SUGGESTION_HEADER,
                    // PHONE_SEPARATOR, PHONE_CONTACTS] leaves [SUGGESTION_HEADER].
                    if ((contactItem.type
                            != ContactItemType.PRILATIA_CONTACTS && contactItem.type
                            != ContactItemType.PHONE_CONTACTS &&
                            contactItem.type != ContactItemType.EMAIL &&
                            contactItem.type != ContactItemType.PHONE_SEPARATOR &&
                            contactItem.type != ContactItemType.EMAIL_SEPARATOR) ||
                            !currentSearch.isEmpty())
                        suggestions.add(contactItem);
                }
            }
        }
        // A suggestion header with no rows beneath it is removed, leaving an empty list; the
        // activity is then cast to SearchInviteesActivity and reloadData is called, so the adapter
        // must be built with that activity.
        if(suggestions.size() == 1 && suggestions.get(0).type == ContactItemType.SUGGESTION_HEADER){
            suggestions.clear();
        }
        ((SearchInviteesActivity)activityWeakReference.get()).reloadData();
    }

    /**
     * Caches a row's child views; emailAddress stays null for the two layouts without a subtitle,
     * and imageView stays null for separators.
     */
    static class ViewHolder {
        TextView name;
        TextView emailAddress;
        CircleImageView imageView;
        int type;
    }
}
