/*
 * Callback contract passed to APIService.requestJson for receiving a JSON reply or an error for a
 * request key.
 */
package prilatia.net.optixapp.api;

import org.json.JSONException;
import org.json.JSONObject;

public interface APIResponse {
    void apiResponse(JSONObject data, String requestKey) throws JSONException;

    void apiError(int errorCode, String errorMessage, String errorDetail, String requestKey);
}
