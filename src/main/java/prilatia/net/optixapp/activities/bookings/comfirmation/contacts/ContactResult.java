package prilatia.net.optixapp.activities.bookings.comfirmation.contacts;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Hooks into the search results when multiple results have finished.
 */
public interface ContactResult {

    /**
     * Receives the finished list. The retrievers here pass an empty list, not null, when nothing
     * matched.
     */
    void onContactsRetrieved(@NonNull  List<ContactItem> results);
}
