package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

/**
 * ContactsMerger orders rows by these names as strings, so renaming a constant changes the list
 * order.
 */
public enum  ContactItemType
{
    PHONE_CONTACTS,     // result from the phone's contact
    PRILATIA_CONTACTS, // retrieve via api call

    EMAIL,
    PHONE_SEPARATOR,
    EMAIL_SEPARATOR,
    NO_RESULT,

    SUGGESTION_HEADER,      // contact auto suggestions, header label
    SUGGESTION_CONTACTS,    // contact auto suggestions
}
