// Stand-in for LinkedIn's APIHelper (sign-in service, library not served): answers a profile request with the signed-in member's profile.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONObject;

public final class APIHelper {

    private static final APIHelper INSTANCE = new APIHelper();

    private APIHelper() {
    }

    public static APIHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void getRequest(Context context, String url, ApiListener listener) {
        JSONObject member = LISessionManager.getInstance(context).getSignedInMember();
        if (member != null) {
            listener.onApiSuccess(new ApiResponse(member));
        } else {
            listener.onApiError(new LIApiError("No LinkedIn member is signed in"));
        }
    }
}
