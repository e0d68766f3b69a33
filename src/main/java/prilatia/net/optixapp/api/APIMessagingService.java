/*
 * Sends a text message from the user to the current venue's host and reports the outcome to a
 * delegate. contactHost posts venue_id, the message and the host id to messages/create. It
 * registers a CallerItem tagged sendMessage under the returned key, but only in the static
 * APIService.requestCallers. apiResponse and apiError take that entry out and call the matching
 * delegate method.
 */
package prilatia.net.optixapp.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueManagerFactory;

public class APIMessagingService implements APIResponse {

    private final Context context;
    private final VenueManager venueManager;

    public APIMessagingService(Context context)
    {
        super();
        this.context = context;
        this.venueManager = VenueManagerFactory.Companion.getInstance(context).getManager();
    }

    public void contactHost(final String text, final APIMessagingService_SendMessage callback) {

        Map<String, Object> params = new HashMap<>();
        // The venue id is sent as a string here.
        params.put("venue_id", String.valueOf(venueManager.getVenueId()));
        params.put("message", text);
        // hostId is read from the static APIVenueService.venue at the moment the message is sent.
        params.put("user_id", APIVenueService.venue.hostId);

        String requestKey = APIService.getInstance(context).requestJson(APIService.HttpMethod.POST, "messages/create", params, this, context);
        CallerItem item = new CallerItem("sendMessage", callback);
        APIService.requestCallers.put(requestKey, item);
    }

    @Override
    public void apiResponse(JSONObject response, String requestKey) throws JSONException {
        // Expects the key to have been registered by contactHost. The entry is taken out of
        // requestCallers here.
        CallerItem caller = APIService.requestCallers.remove(requestKey);

        if(caller.requestTag.compareTo("sendMessage") == 0) {
            APIMessagingService_SendMessage genericDelegate = (APIMessagingService_SendMessage) caller.caller;
            genericDelegate.apiMessagingService_SendMessageSuccess();
        }
    }

    @Override
    public void apiError(int errorCode, String errorMessage, String errorDetail, String requestKey) {
        // The failure callback receives the error code and errorDetail but not errorMessage, with
        // the key last.
        CallerItem caller = APIService.requestCallers.remove(requestKey);

        if(caller.requestTag.compareTo("sendMessage") == 0) {
            APIMessagingService_SendMessage genericDelegate = (APIMessagingService_SendMessage) caller.caller;
            genericDelegate.apiMessagingService_SendMessageFailed(errorCode, errorDetail, requestKey);
        }
    }

    public interface APIMessagingService_SendMessage extends APIGenericDelegate {
        void apiMessagingService_SendMessageSuccess();
        void apiMessagingService_SendMessageFailed(int errorCode, String errorDetail, String requestKey);
    }
}
