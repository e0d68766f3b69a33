/*
 * Runs a LinkedIn login from a button click and turns the member's profile into a
 * SocialLoginUserInfo. The click starts an SDK session with a fixed scope. Once it is authorized,
 * a REST request fetches the profile fields, and the JSON is read into id, email, names and a
 * picture URL before loggedIn is called. Every failure path goes through reportError to
 * logInFailed: an auth error, an API error or an empty response. Title, city and country are
 * always empty for this provider.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.view.View;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;

public class LinkedinAuthenticator extends SocialAuthenticator {
    public LinkedinAuthenticator(Activity activity, SocialCallback callback) {
        super(activity, callback);
    }


    public View.OnClickListener loginClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity field captured at construction. doLogin's parameter shadows
                // that field but receives the same object.
                doLogin(activity);

            }
        };
    }

    /**
     * The session manager and API helper are looked up with the application context, while the
     * activity itself is handed to the SDK for the auth step and the request.
     */
    private void doLogin(final Activity activity) {
        // use the LISessionManager to initiate the authentication process
        LISessionManager.getInstance(activity.getApplicationContext())
                .init(activity, buildScope(), new AuthListener() {
                    @Override
                    public void onAuthSuccess() {
                        // authentication was successful.
                        // Fetch the user's basic profile
                        String topCardUrl =
                                "https://api.linkedin.com/v1/people/~:(" +
                                "id," +
                                "first-name," +
                                "last-name," +
                                "email-address," +
                                "picture-url," +
                                "picture-urls::(original))";

                        APIHelper apiHelper = APIHelper.getInstance(activity.getApplicationContext());
                        apiHelper.getRequest(activity, topCardUrl, new ApiListener() {
                            @Override
                            public void onApiSuccess(ApiResponse apiResponse) {
                                JSONObject profile = apiResponse.getResponseDataAsJson();
                                // A success with no JSON body is treated as a failure rather than
                                // building an empty user.
                                if(profile == null){
                                    reportError("Could not login to Linkedin. Profile was null.");
                                    return;
                                }

                                // Missing keys become empty strings through optString.
                                String id = profile.optString("id");
                                String email = profile.optString("emailAddress");
                                String firstName = profile.optString("firstName");
                                String lastName = profile.optString("lastName");

                                // Takes the original-size picture, or "" when there is none.
                                String image = extractPictureUrl(profile);

                                // No title or location is read here, so these go out as empty
                                // strings. The Facebook path, by contrast, uses null for a missing
                                // location.
                                String title = "";
                                String cityName = "";
                                String countryName = "";


                                retrievedUserInfo =
                                        new SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.LINKEDIN,
                                                                id,
                                                                email,
                                                                firstName,
                                                                lastName,
                                                                cityName,
                                                                countryName,
                                                                title,
                                                                image);

                                loggedIn(retrievedUserInfo);
                            }

                            @Override
                            public void onApiError(LIApiError liApiError) {
                                // Prefers the message from the API's error response, and falls
                                // back to the error's own text when that response is null.
                                reportError(liApiError.getApiErrorResponse() != null
                                        ? liApiError.getApiErrorResponse().getMessage()
                                        : liApiError.toString());
                            }
                        });
                    }

                    @Override
                    public void onAuthError(LIAuthError error) {
                        reportError(error.toString());
                    }
                }, true);
    }

    /**
     * Single funnel for every failure in this flow, each of which ends at the shared failure
     * callback.
     */
    private void reportError(String error) {
        logInFailed(error);
    }

    /**
     * Reads pictureUrls.values[0] only when pictureUrls._total is nonzero. For example,
     * {"_total":1,"values":["u"]} gives "u". A _total of 0, a missing pictureUrls or a JSON error
     * all give "". The separate picture-url field is not read.
     */
    private String extractPictureUrl(JSONObject profile) {
        String output = "";
        try {
            if (profile.has("pictureUrls")) {
                int total = profile.getJSONObject("pictureUrls").getInt("_total");
                if(total != 0) {
                    output = profile.getJSONObject("pictureUrls").getJSONArray("values").getString(0);
                }

            }
        } catch (JSONException e) {

        }
        return output;
    }

    // Build the list of member permissions our LinkedIn session requires
    private static Scope buildScope() {
        // Basic profile and email access back the fields requested after login, and the share
        // permission is requested as well.
        return Scope.build(Scope.R_BASICPROFILE,
                           Scope.W_SHARE,
                           Scope.R_EMAILADDRESS);
    }
}
