/*
 * Runs a Facebook login from a button click and turns the result into a SocialLoginUserInfo. The
 * click handler registers a callback with the shared LoginManager, logs out any earlier session
 * and starts a read-permission login. On success the access token feeds a Graph "me" request,
 * whose JSON fields plus a location pulled from a nested object become the user info passed to
 * loggedIn. Cancellation and Graph errors go to logInFailed, while an SDK error also opens a
 * dialog whose retry button restarts the login.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;

public class FacebookAuthenticator extends SocialAuthenticator {
    /**
     * Created once per authenticator and reused by every login attempt. The host activity must
     * hand its activity results to it, or none of the registered callbacks run.
     */
    private CallbackManager callbackManager;

    public FacebookAuthenticator(Activity activity,
                                 SocialCallback callback) {
        super(activity, callback);

        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Each click starts a whole new login through authenticate, so repeated clicks re-register the
     * callback and restart the flow.
     */
    public View.OnClickListener loginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("Facebook Login");
                authenticate();
            }
        };
    }

    private void authenticate() {
        // Registration binds login results on the LoginManager singleton to this instance's
        // callbackManager and to this authenticator.
        LoginManager.getInstance().registerCallback
                (callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(final LoginResult loginResult) {


                                System.out.println("Login Success");
                                // The login only yields a token. The profile fields come from a
                                // second, asynchronous Graph call, so loggedIn is not reached
                                // here.
                                retrieveProfileInformation(loginResult.getAccessToken());
                            }

                            @Override
                            public void onCancel() {
                                System.out.println("Login Cancel");

                                // A user cancel is reported as a failure with a fixed message, and
                                // no dialog is shown.
                                logInFailed("Facebook login been cancelled.");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                System.out.println("Login Failed");
                                // An SDK error is reported twice: first a dialog with a retry
                                // button, then the failure callback with the exception text
                                // appended.
                                socialLoginError(999,
                                                 "Facebook login has failed.",
                                                 exception.getMessage());
                                logInFailed("Facebook login failed " +
                                             exception.getMessage());
                            }
                        });

        // Logging out first drops any cached token, so the login flow runs again instead of
        // reusing an earlier session.
        LoginManager.getInstance().logOut();
        // The email and location read later from the Graph response depend on these read
        // permissions.
        LoginManager.getInstance()
                .logInWithReadPermissions(activity,
                                          Arrays.asList("public_profile",
                                                   "email",
                                                   "user_location"));
    }

    private void retrieveProfileInformation(AccessToken accessToken) {

        GraphRequest request =
                GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {

                                // A Graph error ends the flow through logInFailed. The JSON object
                                // is only read when there is no error.
                                if (response.getError() != null) {
                                    logInFailed(response.getError().getErrorMessage());
                                } else {

                                    // optString returns an empty string for a missing field, so an
                                    // absent email or name yields "" rather than an exception.
                                    String email = object.optString("email");
                                    String id = object.optString("id");
                                    String firstName = object.optString("first_name");
                                    String lastName = object.optString("last_name");
                                    String title = "";

                                    // The picture link is built from the user id rather than taken
                                    // from the response.
                                    String image = "http://graph.facebook.com/" + id + "/picture?type=large";

                                    // City and country come back null, not empty, when the
                                    // location is absent, unlike the fields above.
                                    String cityName = extractLocationInfo(object, "city");
                                    String countryName = extractLocationInfo(object, "country");

                                    retrievedUserInfo =
                                            new SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.FACEBOOK,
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
                            }
                        });
        Bundle parameters = new Bundle();
        // The fields list decides what the "me" request returns. location{location} asks for the
        // nested location object that extractLocationInfo walks.
        parameters.putString("fields", "id,first_name,last_name,email,gender,birthday, picture.type(small), location{location}");
        request.setParameters(parameters);
        // Runs asynchronously, and onCompleted above receives the result.
        request.executeAsync();


    }

    /**
     * Reads object.location.location[key]. For {"location":{"location":{"city":"Oslo"}}} and key
     * "city" it returns "Oslo". A missing outer level gives null. A missing key makes getString
     * throw, and that JSONException is swallowed, which also gives null.
     */
    private String extractLocationInfo(JSONObject object, String key) {
        String output = null;
        try {
            if (object.has("location")) {
                JSONObject location = object.getJSONObject("location");
                if (location.has("location")) {
                    output = location.getJSONObject("location").getString(key);
                }
            }
        } catch (JSONException e) {

        }
        return output;
    }

    /**
     * Exposed so the hosting activity can forward its activity results to it. That forwarding is
     * how the login result reaches the callback registered in authenticate.
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }



    /**
     * Shows an error dialog whose retry button reruns authenticate. The activity must be a
     * GenericActivity, since it is cast both for forceActivityResume and for the dialog.
     */
    private void socialLoginError (int errorCode,
                                   String title,
                                   String message){

        ((GenericActivity)activity).forceActivityResume();

        ApiErrorDialogButton retryButton = new ApiErrorDialogButton(
                activity.getString(R.string.apiError_Retry),
                new Runnable() {
                    @Override
                    public void run() {
                        authenticate();
                    }
                });

        ApiErrorDialogUtil errorDialog = new ApiErrorDialogUtil((GenericActivity) activity,
                errorCode,
                title,
                message,
                null,
                null,
                null,
                retryButton);
    }


}
