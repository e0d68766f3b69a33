/*
 * Factory that hands callers an authenticator per provider, each built fresh from the given
 * activity and result callback.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;
import android.content.Context;

public class SocialHelper {

    private Context appContext;

    public SocialHelper(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Returns a new instance on each call, so the caller must keep one object for the whole login.
     * The Facebook instance, for example, must be the one whose callback manager receives the
     * activity results.
     */
    public FacebookAuthenticator facebook(Activity activity,
                                          SocialAuthenticator.SocialCallback callback){
        return new FacebookAuthenticator(activity, callback);
    }



    public GoogleAuthenticator google(Activity activity,
                                      SocialAuthenticator.SocialCallback callback){
        return new GoogleAuthenticator(activity, callback);
    }

    public LinkedinAuthenticator linkedin(Activity activity,
                                          SocialAuthenticator.SocialCallback callback){

        LinkedinAuthenticator authenticator =
                new LinkedinAuthenticator(activity,
                                          callback);
        return authenticator;
    }


}
