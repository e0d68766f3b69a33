/*
 * Drives Google sign-in in two halves. The click listener launches Google's sign-in screen and
 * asks for the email. onActivityResult turns the returned account into a SocialLoginUserInfo,
 * stores it in retrievedUserInfo and passes it to loggedIn, or turns a failure into a message for
 * logInFailed. The two halves are linked only by the request code RC_SIGN_IN.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;

import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;

/**
 * Runs Google sign-in through Google's Sign-In API and reports the account through the callback
 * held by SocialAuthenticator. The activity passes its onActivityResult here for RC_SIGN_IN.
 */
public class GoogleAuthenticator extends SocialAuthenticator {

    /**
     * The request code the login activities route to onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;

    public GoogleAuthenticator(Activity activity, SocialCallback callback) {
        super(activity, callback);
    }

    public View.OnClickListener loginClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are rebuilt on every click. DEFAULT_SIGN_IN plus requestEmail asks
                // for the basic profile and the email address.
                GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();
                activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored, so an activity can forward all of its
        // results here.
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException whenever sign-in did not succeed, including when the
            // user cancels, and control then goes to the catch block.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            // Like LinkedIn, Google gives no title or location.
            String image = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
            // Fields the account does not carry are passed as empty strings, and so is the photo
            // URL when there is none.
            retrievedUserInfo = new SocialLoginUserInfo(SocialLoginUserInfo.ProviderId.GOOGLE,
                                                        account.getId(),
                                                        account.getEmail(),
                                                        account.getGivenName(),
                                                        account.getFamilyName(),
                                                        "",
                                                        "",
                                                        "",
                                                        image);
            loggedIn(retrievedUserInfo);
        } catch (ApiException e) {
            // A cancel gets a fixed message. Any other failure appends the name that
            // GoogleSignInStatusCodes gives its status code.
            logInFailed(e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                        ? "Google login has been cancelled."
                        : "Google login failed " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
        }
    }
}
