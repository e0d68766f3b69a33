/*
 * Holds the state shared by the social login providers: the host activity, the result callback and
 * the last user info retrieved. Subclasses fill retrievedUserInfo and report through loggedIn or
 * logInFailed, which forward straight to the callback.
 */
package prilatia.net.optixapp.social;

import android.app.Activity;

import io.reactivex.disposables.CompositeDisposable;

import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo;

public class SocialAuthenticator {
    protected APIUserService userService;
    protected final Activity activity;
    private final CompositeDisposable disposable;
    private final SocialCallback callback;
    protected SocialLoginUserInfo retrievedUserInfo;

    /**
     * Package-private, so only classes in this package can construct it or call it from a
     * subclass.
     */
    SocialAuthenticator(Activity activity,
                        SocialCallback callback) {
        this.activity = activity;
        disposable = new CompositeDisposable();
        this.callback = callback;
    }

    public interface SocialCallback{
        void LoggedIn(SocialLoginUserInfo userInfo);
        void LogInFailed(String message);
    }

    void loggedIn(SocialLoginUserInfo userInfo){
        callback.LoggedIn(userInfo);
    }

    void logInFailed(String message){
        callback.LogInFailed(message);
    }

}
