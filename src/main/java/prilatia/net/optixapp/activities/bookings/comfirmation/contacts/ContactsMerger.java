package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.app.Activity;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.utilities.AppUtil;

/**
 * This class is responsible for doing queries through several
 * contact database sources into a single, ordered list to display.
 */
public class ContactsMerger {

    /**
     * Held weakly. If the activity is gone, the excluded email becomes "".
     */
    private final WeakReference<Activity> activity;

    private final ArrayList<ContactRetriever> retrievers;

    public ContactsMerger(Activity activity) {
        this.activity = new WeakReference<>(activity);

        retrievers = new ArrayList<>();
        retrievers.add(new TeamContactHelper(activity));
        retrievers.add(new PrilatiaContactHelper(activity));
        retrievers.add(new PhoneContactRetriever(activity));

    }

    /**
     * Queries all retrievers and merges their results by email address. contactResult is called
     * only once every retriever has reported.
     */
    public void loadSuggestions(final String text, final ContactResult contactResult)
    {
        final ArrayList<ContactItem> finalResult = new ArrayList<>();

        final HashMap<String, ContactItem> emailHashMap = new HashMap<>();
        Activity parentActivity = activity.get();
        // Items whose email equals this value are dropped. When it is "", items with an empty
        // email are dropped instead.
        final String excludeEmail = (parentActivity != null) ? APIAuthService.getCachedEmailAddress(parentActivity) : "";

        // One-element arrays let the anonymous callbacks change these values.
        final Boolean[] foundExactMatchedTypedStr = new Boolean[] { false };
        final int[] collectedRetrievers = new int[] { 0 };
        for(final ContactRetriever retriever : retrievers)
        {
            retriever.retrieveMatchingContacts(text,new ContactResult()
            {
                @Override
                public void onContactsRetrieved(@NonNull List<ContactItem> results)
                {
                    ContactItemType resultType;
                    if ((retriever instanceof PrilatiaContactHelper) || (retriever instanceof TeamContactHelper))
                    {
                        resultType = ContactItemType.PRILATIA_CONTACTS;
                    }
                    else
                    {
                        resultType = ContactItemType.PHONE_CONTACTS;
                    }
                    // filter into buckets
                    for(ContactItem contactItem : results)
                    {
                        //takes the list of contact item
                        // which already has email address
                        //compare with system logged in user email address
                        // if not equal then allow else exclude
                        if (contactItem.getEmailAddress().compareTo(excludeEmail) != 0)
                        {

                        //if the result is from prilatia/team then it will override all the emails that we get from phone contacts
                        if (resultType == ContactItemType.PRILATIA_CONTACTS)
                        {
                            // Team and Prilatia items replace any entry with the same email, so
                            // they win over phone entries whichever arrives first.
                            emailHashMap.put(contactItem.emailAddress, contactItem);
                        }
                        else
                        {
                            if (!emailHashMap.containsKey(contactItem.emailAddress))
                            {
                                emailHashMap.put(contactItem.emailAddress, contactItem);
                            }
                        }
                        } // excludeEmail

                        // check if this particular item matches the raw typed data that latest user typed
                        if (contactItem.getEmailAddress().compareToIgnoreCase(text) == 0)
                        {
                            foundExactMatchedTypedStr[0] = true;
                        }
                    }

                    // check to see if all retrievers have finished querying
                    collectedRetrievers[0]++;
                    if (collectedRetrievers[0] == retrievers.size())
                    {
                        // run through all the contacts, adding to the final result depending where it came from
                        ArrayList<ContactItem> prilatiaResults = new ArrayList<>();
                        ArrayList<ContactItem> phoneResults = new ArrayList<>();

                        Iterator it = emailHashMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry)it.next();
                            ContactItem item = (ContactItem) pair.getValue();
                            if (item.type == ContactItemType.PRILATIA_CONTACTS || item.type == ContactItemType.SUGGESTION_CONTACTS || item.type == ContactItemType.SUGGESTION_HEADER) {
                                prilatiaResults.add(item);
                            }
                            else
                            {
                                phoneResults.add(item);
                            }
                            // Emptying the map here leaves nothing behind from this call.
                            it.remove(); // avoids a ConcurrentModificationException
                        }

                        // order by type name, descending
                        Collections.sort(prilatiaResults, new Comparator<ContactItem>()
                        {
                            @Override
                            public int compare(ContactItem o1, ContactItem o2) {

                                // Descending by name gives SUGGESTION_HEADER, then
                                // SUGGESTION_CONTACTS, then PRILATIA_CONTACTS. Items of one type
                                // keep the HashMap order, which is unspecified.
                                return (o1.type.name().compareTo(o2.type.name()) * -1);
                            }
                        });

                        Collections.sort(phoneResults, new Comparator<ContactItem>()
                        {
                            @Override
                            public int compare(ContactItem o1, ContactItem o2) {

                                return (o1.type.name().compareTo(o2.type.name()) * -1);
                            }
                        });

                        // add prilatia results to final list, no separator needed
                        if (prilatiaResults.size() > 0) {
                            finalResult.addAll(prilatiaResults);
                        }
                        // check for phone results
                        if (phoneResults.size() > 0)
                        {
                            // add separator
                            ContactItem separator = new ContactItem();
                            separator.type = ContactItemType.PHONE_SEPARATOR;
                            finalResult.add(separator);
                            finalResult.addAll(phoneResults);
                        }

                        // check email valid before allowing into contact items list
                        if (!foundExactMatchedTypedStr[0] && AppUtil.validateEmailStringPattern(text))
                        {
                            // add separator
                            ContactItem separator = new ContactItem();
                            separator.type = ContactItemType.EMAIL_SEPARATOR;
                            finalResult.add(separator);

                            ContactItem freeEntry = new ContactItem();
                            freeEntry.type = ContactItemType.EMAIL;
                            freeEntry.emailAddress = text;
                            finalResult.add(freeEntry);
                        }

                        // Runs on whichever thread delivered the last retriever's result.
                        contactResult.onContactsRetrieved(finalResult);
                    }
                }
            });

        }
    }
}
