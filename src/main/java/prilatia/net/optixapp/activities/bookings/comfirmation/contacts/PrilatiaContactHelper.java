/*
 * Looks up the service's members that match the typed text through APIUserService.searchMembers.
 * Each returned User becomes a PRILATIA_CONTACTS item carrying its user id and image path. Empty
 * text is answered at once with an empty list. Success and failure both hand the callback's list
 * to the waiting listener.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.User;

public class PrilatiaContactHelper extends ContactRetriever {
    private APIUserService apiService;
    /**
     * Holds only the latest search's callback; each new search replaces it.
     */
    private APICallback callback;
    private Activity activity;

    public PrilatiaContactHelper(Activity activity) {
        this.activity = activity;
        apiService = new APIUserService(activity);
    }

    @Override
    public void retrieveMatchingContacts(String text, ContactResult contactResult) {
        // Empty text is answered synchronously, and no request is sent.
        if (text.isEmpty()) {
            contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
        } else {
            callback = new APICallback();
            callback.setContactResult(contactResult);
            apiService.searchMembers(text, callback);
        }
    }

    /**
     * Static, so it keeps no reference to the helper. Each instance collects the results of one
     * search in its own list.
     */
    private static class APICallback implements APIUserService.APIUserService_SearchMembers {
        private ContactResult contactResult;
        private ArrayList<ContactItem> prilatiaContacts = new ArrayList<ContactItem>();

        public APICallback() {
        }

        @Override
        public void apiUserService_SearchMembersSuccess(ArrayList<User> users) {
            for (User user : users) {
                ContactItem contactItem = new ContactItem();
                contactItem.firstname = user.firstname;
                contactItem.lastname = user.lastname;
                contactItem.emailAddress = user.email;
                contactItem.imagePath = user.imagePath;
                contactItem.type = ContactItemType.PRILATIA_CONTACTS;
                contactItem.userId = user.userId;
                prilatiaContacts.add(contactItem);
            }

            contactResult.onContactsRetrieved(prilatiaContacts);
        }

        @Override
        public void apiUserService_SearchMembersFailed(int errorCode, String message, String optionalData) {
            // On failure the list is passed as is; for a fresh callback it is still empty.
            // ContactsMerger thus still counts this retriever as finished.
            contactResult.onContactsRetrieved(prilatiaContacts);
        }

        void setContactResult(ContactResult contactResult) {
            this.contactResult = contactResult;
        }
    }
}
