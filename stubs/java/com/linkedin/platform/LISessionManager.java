// Stand-in for LinkedIn's LISessionManager (sign-in service, library not served): nobody is signed in unless a test signs a member in.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONObject;

public final class LISessionManager {

    private static final LISessionManager INSTANCE = new LISessionManager();

    /** The signed-in member's profile, null while nobody is signed in. */
    private JSONObject member;

    private LISessionManager() {
    }

    public static LISessionManager getInstance(Context context) {
        return INSTANCE;
    }

    /** For tests only: signs in a member with this profile, or nobody with null. */
    public void setSignedInMember(JSONObject profile) {
        member = profile;
    }

    JSONObject getSignedInMember() {
        return member;
    }

    /** Answers at once: success for a signed-in member, an error otherwise. */
    public void init(Activity activity, Scope scope, AuthListener listener, boolean showGoToAppStoreDialog) {
        if (member != null) {
            listener.onAuthSuccess();
        } else {
            listener.onAuthError(new LIAuthError("No LinkedIn member is signed in"));
        }
    }

    /** init answers at once, so no result comes back here. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
