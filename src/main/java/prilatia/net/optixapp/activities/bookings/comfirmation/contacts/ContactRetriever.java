package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

/**
 * Holds the blueprints for all classes who retrieve contacts.
 */
public abstract class ContactRetriever {

    /**
     * Retrieves the matching contacts with the query text and
     * returns them to the caller.
     * @param text The text to query.
     * @param resultListener Once the query has finished, this interface will return the results.
     */
    public abstract void retrieveMatchingContacts(String text, ContactResult resultListener);
}
