/*
 * Builds one ContactView per ContactItem from the invitee_contact_view layout. It sets
 * black-secondary and white name colours and the two invitee_contact backgrounds for the
 * unselected and selected states. It then fills in the name and starts loading the picture.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.widgets.CircleImageView;

/**
 * This class provides a invitee factory that creates views out of contact items.
 */
public class ContactViewFactory {
    private Activity activity;

    public ContactViewFactory(Activity activity) {
        this.activity = activity;
    }

    public ContactView createView(ContactItem contactItem) {
        // The layout's root must be a ContactView or the cast fails. Inflating with a null parent
        // means the root gets no parent layout params until the caller adds it.
        ContactView view = (ContactView) activity.getLayoutInflater().inflate(R.layout.invitee_contact_view, null);
        view.setClickable(true);
        view.setContactViewNameTextColor(activity.getResources().getColor(R.color.black_secondary),activity.getResources().getColor(R.color.white));
        view.setContactViewBackgroundDrawable(activity.getResources().getDrawable(R.drawable.invitee_contact), activity.getResources().getDrawable(R.drawable.invitee_contact_selected));

        CircleImageView icon = (CircleImageView) view.findViewById(R.id.invitee_icon);
        TextView name = (TextView) view.findViewById(R.id.invitee_name);

        name.setText(contactItem.getName());
        contactItem.setContactImage(activity, icon);

        return view;
    }
}
