// Stand-in for Facebook's LoginManager (sign-in service, library not served): nobody is signed in unless a test signs a member in.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import org.json.JSONObject;

public final class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    /** The signed-in member's Graph profile, null while nobody is signed in. */
    private JSONObject member;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: signs in a member with this Graph profile, or nobody with null. */
    public void setSignedInMember(JSONObject profile) {
        member = profile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** The stand-in keeps no token between logins. */
    public void logOut() {
    }

    /** Answers the registered callback at once: a token for a signed-in member, an error otherwise. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (member != null) {
            callback.onSuccess(new LoginResult(new AccessToken(member)));
        } else {
            callback.onError(new FacebookException("No Facebook member is signed in"));
        }
    }
}
