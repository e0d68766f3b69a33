/*
 * Receives Firebase Cloud Messaging messages and acts on them only while a user is logged in. When
 * a venue is loaded, a non-empty data payload is parsed into a PushMessage, a job may be scheduled
 * for it, and a system notification is posted with check-in actions, booking-extend actions or a
 * default tap intent depending on the push type. With no venue loaded, the raw message is handed
 * to NotificationHandlerService instead. Messages arriving while logged out are dropped.
 */
package prilatia.net.optixapp.services;

import android.app.PendingIntent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.BookingPushMessage;
import prilatia.net.optixapp.notifications.NotificationHandlerService;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.notifications.PushMessage;
import prilatia.net.optixapp.notifications.PushTypes;

import timber.log.Timber;

/**
 * Respond to Firebase Cloud Messaging push requests
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("New push message from: " + remoteMessage.getFrom());
        BeaconsLog.d("New push message from: " + remoteMessage.getFrom());
        if (APIAuthService.isLoggedIn(this)) {
            // A loaded venue is the only readiness test; without one, handling is deferred with
            // the full RemoteMessage.
            if (isAppReadyToHandleNotifications()) {
                // An empty data payload is ignored even when the app is ready.
                if (remoteMessage.getData().size() > 0) {
                    handlePushMessage(PushMessage.fromFCMDataPayload(remoteMessage.getData()));
                }
            } else {
                NotificationHandlerService.Companion.handleMessage(this, remoteMessage);
            }
        }
    }

    private boolean isAppReadyToHandleNotifications() {
        return APIVenueService.venue != null;
    }

    private void handlePushMessage(PushMessage msg) {
        BeaconsLog.d("New push message: " + msg.getTitle());
        // The job is scheduled before the display check, so it happens even when no system
        // notification is shown.
        NotificationUtils.maybeScheduleJob(this, msg);
        boolean shouldDisplaySystemNotification = NotificationUtils.shouldDisplaySystemNotification(this, msg);
        if (!shouldDisplaySystemNotification) {
            return;
        }

        // This intent is only used by the default branch below.
        PendingIntent pendingIntent = NotificationUtils.notificationPendingIntent(this, msg);
        // Messages of the same type get the same notification id; a null type gives 0.
        int id = (null == msg.getType()) ? 0 : msg.getType().hashCode();
        if (PushTypes.hasCheckInAction(msg.getType())) {
            NotificationUtils.notifyWithAction(this, msg.getTitle(), msg.getBody(),
                    NotificationUtils.getCheckInActions(this, id, msg.getLocationId()), id);
        } else if (PushTypes.hasBookingEndingAction(msg.getType())) {
            // Only a BookingPushMessage carries the booking id and availability, so other messages
            // of this type post nothing.
            if (msg instanceof BookingPushMessage) {
                NotificationUtils.notifyWithAction(this, msg.getTitle(), msg.getBody(),
                        NotificationUtils.getBookingExtendActions(this, id, ((BookingPushMessage) msg).getBookingId(), ((BookingPushMessage) msg).getAvailabilityInMin()), id);
            }
        } else {
            NotificationUtils.notifyWithDefault(this, msg.getTitle(), msg.getBody(), pendingIntent, id);
        }
    }
}
