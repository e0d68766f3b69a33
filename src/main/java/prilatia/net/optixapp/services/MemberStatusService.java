/*
 * Started service that makes the signed-in member active once and records that it did so. It
 * fetches the member first. A leading or pending status is updated to active, an active status
 * completes at once, and any other status stops the service without recording anything. Completion
 * persists the updated flag, shows a welcome toast when a venue is loaded and stops. Get and
 * update failures are retried through a shared counter before the service gives up with an error
 * toast.
 */
package prilatia.net.optixapp.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIUserService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.Member;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.PersistenceUtil;

import timber.log.Timber;

@Deprecated
public class MemberStatusService extends Service implements APIUserService.APIUserService_UpdateMember,
        APIUserService.APIUserService_GetMember {

    public static void start(Context context) {
        // The persisted flag set by completeUpdate keeps later calls from starting the service
        // again.
        boolean isMemberStatusUpdating = PersistenceUtil.getUpdatedMemberStatus(context);
        if (!isMemberStatusUpdating) {
            Intent intent = new Intent(context, MemberStatusService.class);
            context.startService(intent);
        }
    }

    private APIUserService userService;

    /**
     * Shared by both failure callbacks, and reset only when a leading or pending member is found
     * or when the service gives up.
     */
    int updateFailedCounter = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new IllegalStateException("No binding for this service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userService = new APIUserService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getMemberStatus();

        return super.onStartCommand(intent, flags, startId);
    }

    private void getMemberStatus() {
        userService.getMember(this);
    }

    private void updateMemberStatus(int status) {
        int anonymity = -1;
        User authUser = APIAuthService.getAuthenticatedUser(this);
        // Without an authenticated user there is no member id, so the service stops without
        // updating.
        if (authUser == null) {
            stopSelf();
        } else {
            userService.updateMember(authUser.memberId, status, anonymity, -1, this);
        }
    }

    private void showWelcomeText() {
        String welcomeText = getString(R.string.MemberStatus_welcome_message);
        // With no venue loaded, no toast is shown at all, not even the welcome message on its own.
        if (APIVenueService.venue != null) {
            welcomeText += (" " + APIVenueService.venue.name + "!");
            Toast.makeText(getApplicationContext(), welcomeText, Toast.LENGTH_LONG).show();
        }
    }

    private void completeUpdate() {
        PersistenceUtil.updatedMemberStatus(getApplicationContext());
        showWelcomeText();
        stopSelf();
    }

    @Override
    public void apiUserService_GetMemberSuccess(Member member) {
        Timber.i("Member status received " + member.status);
        if (member.status == Member.LEADING_MEMBER || member.status == Member.PENDING_MEMBER) {
            // Resetting here gives the update step its own full set of retries after any failed
            // fetches.
            updateFailedCounter = 0;
            updateMemberStatus(Member.ACTIVE_MEMBER);
        } else if (member.status == Member.ACTIVE_MEMBER) {
            completeUpdate();
        } else {
            stopSelf();
        }
    }

    @Override
    public void apiUserService_GetMemberFailed(int errorCode, String errorMessage, String errorDescription) {
        Timber.i("Member status fail to receive");
        // Example: the first fetch fails with the counter at 0, and each failure raises it until
        // it reaches 10. The next failure gives up, so at most eleven fetches are made.
        if (updateFailedCounter >= 10) {
            updateFailedCounter = 0;
            stopSelf();
            Toast.makeText(getApplicationContext(), getString(R.string.MemberStatus_error_message), Toast
                    .LENGTH_LONG).show();
        } else {
            updateFailedCounter++;
            getMemberStatus();
        }
    }

    @Override
    public void apiUserService_UpdateMemberSuccess(Member member) {
        Timber.i("Member status updated");
        completeUpdate();
    }

    @Override
    public void apiUserService_UpdateMemberFailed(int errorCode, String errorMessage, String errorDescription) {
        Timber.i("Member status update failed");
        if (updateFailedCounter >= 10) {
            updateFailedCounter = 0;
            stopSelf();
            Toast.makeText(getApplicationContext(), getString(R.string.MemberStatus_error_message), Toast
                    .LENGTH_LONG).show();
        } else {
            updateFailedCounter++;
            updateMemberStatus(Member.ACTIVE_MEMBER);
        }
    }
}
