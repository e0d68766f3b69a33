/*
 * Reacts to a Firebase instance ID token refresh by sending this device's current information to
 * the user repository, then stops the service. The repository is injected in onCreate through the
 * application component, so it is set before onTokenRefresh runs. The refreshed token is only
 * checked for presence in the log; the upload is built from a new DeviceInformation made from this
 * context. Success and failure end the same way.
 */
package prilatia.net.optixapp.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.dataModels.DeviceInformation;
import prilatia.net.optixapp.user.UserRepository;

/*
    Service that handles the refreshing of the token for FirebaseInstanceID
 */

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = "MyFirebaseIIDService";

    @Inject UserRepository repository;

    @Override
    public void onCreate() {
        super.onCreate();
        // Injection has to run here, before any callback, or sendRegistrationToServer would call a
        // method on a null repository.
        PrilatiaApplication.appComponent(this).inject(this);
    }

    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Logs only whether a token exists, never its value.
        Log.d(TAG, "Refreshed token present: " + (refreshedToken != null));

        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        // The result is observed on the main thread, and both the success and error consumers just
        // stop the service, so a failed update is not retried here.
        repository.updateDeviceInfo(new DeviceInformation(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceInformation>() {
                    @Override
                    public void accept(@NonNull DeviceInformation information) throws Exception {
                        stopSelf();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        stopSelf();
                    }
                });
    }
}
