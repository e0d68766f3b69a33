/*
 * Builds contact suggestions for the booking confirmation contacts search. It fetches the current
 * member, takes the first organization's id and then requests that organization's team members.
 * Only an empty query starts these requests; any other query, a member with no organizations, or a
 * failed call reports an empty list. Results pass through a TeamAPICallback, which puts one
 * suggestion header before the converted users and hands the list to the ContactResult. Each new
 * retrieval first cancels the user and team requests whose tags are held in the two request-key
 * fields.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;

import java.util.ArrayList;

import prilatia.net.optixapp.api.APITeamService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.User;

public class TeamContactHelper extends ContactRetriever {

    /* Components */
    private APIUserService userService;
    private APITeamService teamService;
    private Activity activity;
    private TeamAPICallback teamCallback;
    /**
     * Tags of the latest user and team requests, kept so the next retrieval can cancel them before
     * starting new ones; both start out empty.
     */
    private String userRequestKey = "";
    private String teamRequestKey = "";

    public TeamContactHelper(Activity activity){
        this.activity = activity;
        this.userService = new APIUserService(activity);
        this.teamService = new APITeamService(activity);
    }

    @Override
    public void retrieveMatchingContacts(String queryText, ContactResult contactResult) {

        //only an empty query is supported, it returns the user's team
        if(!queryText.isEmpty()){
            contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
        }
        else {
            // A new callback is made for each retrieval, so a team response goes to the
            // ContactResult of the call that created it.
            teamCallback = new TeamAPICallback();
            teamCallback.setContactResult(contactResult);

            //cancel previous requests
            userService.cancelRequestTag(userRequestKey);
            teamService.cancelRequestTag(teamRequestKey);

            //get current user detials ,
            //then use organization id to get a list of its users
            userRequestKey = this.userService.getMember(new APIUserService.APIUserService_GetMember() {
                @Override
                public void apiUserService_GetMemberSuccess(Member member) {
                    // A member with no organizations has nothing to look up, so an empty list is
                    // reported instead of reading index 0 of an empty list.
                    if(member.organizationArrayList.size() > 0){
                        //assume first organization
                        teamRequestKey = teamService.getTeamMember(member.organizationArrayList.
                                get(0).organizationId, teamCallback);
                    }
                    else {
                        contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
                    }
                }

                @Override
                public void apiUserService_GetMemberFailed(int error, String title, String message) {
                    // A failed member lookup is reported as an empty list, not as an error, so the
                    // caller only ever receives a list.
                    contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
                }
            });
        }
    }

    /**
     * Turns a team member list into contact items: one SUGGESTION_HEADER item, then one
     * SUGGESTION_CONTACTS item per user with name, email, image path and user id copied over, so
     * three users give four items.
     */
    private static class TeamAPICallback implements APITeamService.APITeamService_getTeamMember{

        private ContactResult contactResult;
        /**
         * Items build up for the lifetime of this callback instance, and each retrieval creates a
         * fresh instance, so each retrieval starts from an empty list.
         */
        private ArrayList<ContactItem> prilatiaContacts = new ArrayList<>();

        /**
         * Must be called before either callback method runs, since both hand their list to
         * contactResult.
         */
        void setContactResult(ContactResult value){
            this.contactResult = value;
        }

        @Override
        public void apiTeamService_getTeamMemberSuccess(String requestKey, ArrayList<User> users) {
            ContactItem contactItem = new ContactItem();
            contactItem.type = ContactItemType.SUGGESTION_HEADER;
            prilatiaContacts.add(contactItem);

            for (User user : users) {
                contactItem = new ContactItem();
                contactItem.firstname = user.firstname;
                contactItem.lastname = user.lastname;
                contactItem.emailAddress = user.email;
                contactItem.imagePath = user.imagePath;
                contactItem.type = ContactItemType.SUGGESTION_CONTACTS;
                contactItem.userId = user.userId;
                prilatiaContacts.add(contactItem);
            }

            contactResult.onContactsRetrieved(prilatiaContacts);
        }

        @Override
        public void apiTeamService_getTeamMemberFailed(String requestKey, int error, String title, String message) {
            // A failed team lookup also reports an empty list rather than the error details.
            contactResult.onContactsRetrieved(new ArrayList<ContactItem>());
        }
    }
}
