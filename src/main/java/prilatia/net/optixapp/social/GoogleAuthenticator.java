package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Google sign-in. The Google sign-in SDK is not part of this build, so no Google account can sign
 * in: a login attempt reports failure through the callback held by SocialAuthenticator.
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
                logInFailed("Google sign-in is not available.");
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            logInFailed("Google login has been cancelled.");
        }
    }
}
