/*
 * Static helpers that turn push messages into Android system notifications and decide what to do
 * with them. shouldDisplaySystemNotification and maybeScheduleJob decide per message type whether
 * to show a notification and what background work to start. notificationPendingIntent builds the
 * tap target, routing by type through resolveNavigateToIntent, and notifyWithDefault posts the
 * result. notifyWithAction instead attaches buttons built by getCheckInActions or
 * getBookingExtendActions. Both notify methods first make sure the shared high-importance channel
 * exists, while the two foreground builders create their own low-importance channels and need
 * Android O or later.
 */
package prilatia.net.optixapp.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.MainActivity;
import prilatia.net.optixapp.activities.more.SettingsActivity;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.bookings.model.BookingCancelledEvent;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.chat.ChatActivity;
import prilatia.net.optixapp.connect.chat.ConversationsActivity;
import prilatia.net.optixapp.feed.service.FeedDetailSetUpService;
import prilatia.net.optixapp.services.BookingService;
import prilatia.net.optixapp.services.GenericNotificationDeepLinkService;
import prilatia.net.optixapp.services.SyncManager;
import prilatia.net.optixapp.user.model.CheckInEvent;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.venue.VenueManagerImpl;

public final class NotificationUtils {

    /**
     * Not instantiable; every member is static.
     */
    private NotificationUtils() {
    }

    /**
     * Id of the shared channel that defaultNotificationManager creates on Oreo and later. Both
     * notify methods post on it, and on those versions a notification posted to a channel that
     * does not exist is not shown.
     */
    public static String NOTIFICATION_CHANNEL_ID = "optix_notification_channel_1";

    /**
     * Returns the system NotificationManager, first creating the shared high-importance channel on
     * Oreo and later. This runs on every notify call. Re-creating an existing channel updates its
     * name and description but not its importance, so the importance set here only takes effect
     * the first time.
     */
    public static NotificationManager defaultNotificationManager(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (AppUtil.isOreoAndAbove()) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String name = "All notifications (unrelated to presence)";
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription("notification from optix");
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }
        return notificationManager;
    }

    /**
     * Posts a tappable notification on the shared channel; posting again with the same
     * notificationId replaces the one already shown instead of adding another.
     */
    public static void notifyWithDefault(Context context, String title, String body, PendingIntent pendingIntent,
                                         int notificationId) {
        NotificationManager notificationManager = defaultNotificationManager(context);
        Notification notification = buildDefaultNotification(context, title, body, pendingIntent, NOTIFICATION_CHANNEL_ID).build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Posts a notification on the shared channel whose buttons are the given actions, in list
     * order.
     */
    public static void notifyWithAction(Context context, String title, String body,
                                        ArrayList<NotificationCompat.Action> actions,
                                        int notificationId) {
        NotificationManager notificationManager = defaultNotificationManager(context);
        Notification notification = buildActionNotification(context, title, body, actions, NOTIFICATION_CHANNEL_ID).build();
        notificationManager.notify(notificationId, notification);
    }


    /**
     * This method build the default notification
     *
     * @param title         Notification title
     * @param messageBody   Notification message
     * @param motionIntentId PendingIntent for click of the notification
     * @param channelId     Notification channel id
     */
    private static NotificationCompat.Builder buildDefaultNotification(Context context,
                                                                       String title,
                                                                       String messageBody,
                                                                       PendingIntent motionIntentId,
                                                                       String channelId) {


        // Auto-cancel removes the notification once its content intent is tapped. On Oreo and
        // later the sound set on the builder is ignored in favour of the channel's settings.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_prilatia)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(motionIntentId);

        return notificationBuilder;
    }


    /**
     * This method build a notification with actions
     *
     * @param title         Notification title
     * @param messageBody   Notification message
     * @param actions       Notification actions
     * @param channelId     Notification channel id
     */
    private static NotificationCompat.Builder buildActionNotification(Context context,
                                                                       String title,
                                                                       String messageBody,
                                                                       ArrayList<NotificationCompat.Action> actions,
                                                                       String channelId) {


        // Unlike the default notification there is no content intent and no auto-cancel. Tapping
        // the body does nothing, and the notification stays until it is swiped away or cancelled
        // by id, for example through cancelNotification.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSmallIcon(R.drawable.ic_prilatia)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Actions become buttons in list order; an empty list gives a plain notification, and the
        // list must not be null.
        for (NotificationCompat.Action a : actions) {
            notificationBuilder.addAction(a);
        }
        return notificationBuilder;
    }

    /**
     * Building foreground notification
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void buildForegroundNotification(Service context,
                                                   String CHANNEL_ID,
                                                   String mChannelName,
                                                   String title,
                                                   String description,
                                                   int notificationID) {
        // Tapping opens MainActivity; request code 0 with FLAG_UPDATE_CURRENT means the same
        // PendingIntent is reused each time this runs.
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // setChannelId below replaces the channel given to this constructor. The notification is
        // therefore posted on CHANNEL_ID, the channel created further down, and mChannelName
        // serves only as that channel's visible name.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, mChannelName)
                .setContentText(description)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_prilatia)
                .setContentIntent ( pendingIntent )
                .setChannelId(CHANNEL_ID)
                .setOnlyAlertOnce(true)
                ;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Low importance with lights and vibration off keeps the ongoing notification quiet. The
        // channel must exist before startForeground posts the notification.
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, mChannelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(notificationChannel);

        Notification notification = builder.build();
        // Puts the calling service into the foreground with this notification shown under
        // notificationID.
        context.startForeground(notificationID, notification);
    }


    /**
     * Building foreground notification
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static Notification buildBeaconForegroundNotification(Context context) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = "Display bluetooth beacon notification";
        String description = "Bluetooth beacons improve location accuracy";
        String title = "Using beacons for location";
        String CHANNEL_NAME = "optixapp.BEACON_MONITORING";

        // The builder starts with CHANNEL_ID, but setChannelId then switches it to CHANNEL_NAME.
        // That value is the id of the channel created below, so the notification goes to that
        // channel.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentText(description);
        builder.setContentTitle(title);
        builder.setSmallIcon(R.drawable.ic_prilatia);
        builder.setContentIntent(pendingIntent);
        builder.setChannelId(CHANNEL_NAME);
        builder.setOnlyAlertOnce(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = CHANNEL_NAME;

        // The user-visible name of the channel.
        CharSequence name = "Bluetooth beacon notification";

        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.enableLights(false);
        mChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(mChannel);

        // Nothing is posted here; the returned notification still has to be shown by whoever calls
        // this, for example through startForeground.
        return builder.build();
    }

    /**
     * This method resolve launcher intent for destination type
     */
    private static Intent resolveNavigateToIntent(Context context, PushMessage msg) {
        // Every path starts from a MainActivity intent. A null message or null type returns it
        // unchanged, as do types not listed in the switch and feed or generic types whose message
        // is not the matching subclass.
        Intent intent;
        if (msg == null || msg.getType() == null) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, MainActivity.class);
            switch (msg.getType()) {
                case "new-post":
                case "new-comment":
                    // The postId parsed in FeedPushMessage's constructor selects the post to open.
                    if (msg instanceof FeedPushMessage) {
                        FeedPushMessage feedPushMessage = (FeedPushMessage) msg;
                        intent = FeedDetailSetUpService.getIntent(context, feedPushMessage.postId);
                    }
                    break;
                case "new-message":
                    // A new chat message opens the conversations list rather than MainActivity.
                    intent = new Intent(context, ConversationsActivity.class);
                    break;
                case "generic":
                    if (msg instanceof GenericPushMessage){
                        GenericPushMessage genericPushMessage = (GenericPushMessage) msg;
                        // The deep link carried by the generic message decides the destination.
                        intent = GenericNotificationDeepLinkService.getIntent(context,genericPushMessage.getDeepLink());
                    }
                    break;
            }
            // Venue settings are read fresh from the app's private preferences file on each call.
            VenueManagerImpl venueManager = new VenueManagerImpl(context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE));
            // Switch venue when the notification belongs to another venue of the network
            if ((venueManager.isNetwork() || venueManager.isOptixContainer()) && msg.getVenueId() != venueManager.getVenueId()) {
                intent.putExtra("network_switching_venue_id",msg.getVenueId());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
        }
        return intent;
    }

    /**
     * This method constructs the android notification pendingIntent
     */
    public static PendingIntent notificationPendingIntent(Context context,
                                                          PushMessage notificationPayload) {
        // notificationPayload must not be null here even though resolveNavigateToIntent accepts
        // null, because getType() is called on it directly below.
        Intent intentAction = resolveNavigateToIntent(context, notificationPayload);
        PendingIntent notificationIntent;
        if (Objects.equals(notificationPayload.getType(), "new-comment")
                || Objects.equals(notificationPayload.getType(), "new-post")
                || Objects.equals(notificationPayload.getType(), "generic")) {
            // Feed and generic types are wrapped with getService, so their resolved intent is
            // started as a service rather than an activity. With request code 0 and
            // FLAG_UPDATE_CURRENT, a later call whose intent matches by action, data, component
            // and categories reuses this PendingIntent and overwrites its extras.
            notificationIntent = PendingIntent.getService(
                    context,
                    0,
                    intentAction,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
        } else {
            // Other types open an activity with a back stack built from the parent activities
            // declared for the target, so Back leads up through the app instead of leaving it.
            notificationIntent = TaskStackBuilder.create(context)
                    .addNextIntentWithParentStack(intentAction)
                    .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return notificationIntent;
    }


    /**
     * This specifies the rule of display or not, the system tray notification option
     *
     * @return true - display notification | false -- does not display the system tray notification.
     */
    public static boolean shouldDisplaySystemNotification(Context context,
                                                           PushMessage notificationPayload) {
        // A null or empty type is never displayed. Otherwise wakey-wakey is silent, and
        // new-message is shown only while ChatActivity is not running, so a message that arrives
        // during a chat stays out of the tray. Every other type is shown.
        if (!TextUtils.isEmpty(notificationPayload.getType())) {
            boolean shouldDisplay = true;
            switch (notificationPayload.getType()) {
                case "wakey-wakey":
                    shouldDisplay = false;
                    break;
                case "new-message":
                    boolean isChatActive = PrilatiaApplication.instance(context).isActivityRunning(ChatActivity.class.getSimpleName());
                    shouldDisplay = !isChatActive;
                    break;
                default:
                    shouldDisplay = true;
                    break;
            }
            return shouldDisplay;
        }
        return false;
    }

    /**
     * Cancels all displayed notifications, if any.
     */
    public static void clearDisplayedNotificationsIfAny(Context context) {
        // cancelAll removes every notification posted by this app, whichever channel or id it
        // used.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Optionally, if we have a job to perform, then maybe we should schedule it.
     *
     * @return true if a job has been scheduled.
     */
    public static boolean maybeScheduleJob(Context context,
                                           PushMessage notificationPayload) {
        // Reports whether any work was started for the message; an empty or null type starts
        // nothing and returns false.
        boolean hasScheduledJob = false;
        if (!TextUtils.isEmpty(notificationPayload.getType())) {
            switch (notificationPayload.getType()) {
                case "check-in":
                    // Check-in is handled in-process by publishing an event on RxBus for whoever
                    // subscribes.
                    RxBus.instance().send(new CheckInEvent());
                    hasScheduledJob = true;
                    break;
                case "wakey-wakey":
                    BeaconsLog.w("Fallback push notification received.");
                    // wakey-wakey restarts beacon ranging and counts as handled, which pairs with
                    // shouldDisplaySystemNotification hiding it.
                    BeaconsMachine.restartBeaconsRanging(context);
                    hasScheduledJob = true;
                    break;
                case "new-message":
                    ConnectService.sync(context);
                    // The result of maybeSyncLocations is ignored here; new-message returns true
                    // either way.
                    SyncManager.maybeSyncLocations(context);
                    hasScheduledJob = true;
                    break;
                case "booking-cancelled":
                    BookingService.sync(context);
                    RxBus.instance().send(new BookingCancelledEvent());
                    hasScheduledJob = true;
                    break;
                default:
                    // Any other type returns whatever maybeSyncLocations reports.
                    hasScheduledJob = SyncManager.maybeSyncLocations(context);
                    break;
            }
        }
        return hasScheduledJob;
    }

    /**
     * Returns the Optix notification check-in actions. eg APP NOTIFICATION SETTINGS & Check in options.
     */
    public static ArrayList<NotificationCompat.Action> getCheckInActions(Context context,
                                                                         int notificationId,
                                                                         int locationId) {
        // Returns exactly two actions in button order: check in first, then settings.
        ArrayList<NotificationCompat.Action> notificationActions = new ArrayList<>();

        // add checkin action


        NotificationCompat.Action notificationActionCheckIn = getCheckInAction(context,notificationId,locationId);

        notificationActions.add(notificationActionCheckIn);

        //add settings action
        NotificationCompat.Action notificationActionSettings = getSettingAction(context);

        notificationActions.add(notificationActionSettings);

        return notificationActions;
    }

    public static NotificationCompat.Action getCheckInAction(Context context,
                                                             int notificationId,
                                                             int locationId) {

        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating this
        // one. A check-in button built earlier from an intent that matches this one, with the same
        // request code 0, then stops firing.
        PendingIntent launchCheckInIntentAction = PendingIntent.
                getService(context,
                        0,
                        NotificationCheckInService.getIntent(context,notificationId,locationId),
                        PendingIntent.FLAG_CANCEL_CURRENT);

        // add checkin action
        return new NotificationCompat.Action.Builder(
                -1, "CHECK IN", launchCheckInIntentAction).build();
    }

    /**
     * Opens SettingsActivity above its declared parent activities; request code 0 with
     * FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
     */
    public static NotificationCompat.Action getSettingAction(Context context) {

        //add settings action
        PendingIntent launchSettingsIntentAction = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(SettingsActivity.getStartingIntent(context))
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(
                -1, "SETTINGS", launchSettingsIntentAction).build();
    }

    /**
     * Get notification booking extend actions
     */
    public static ArrayList<NotificationCompat.Action> getBookingExtendActions(Context context,
                                                                               int notificationId,
                                                                               int bookingId,
                                                                               int availabilityInMin) {
        // Offers only extensions strictly shorter than the free time. For example, 45 minutes
        // gives 15 and 30, exactly 60 gives 15 and 30, 61 or more gives all three, and 15 or less
        // gives an empty list.
        ArrayList<NotificationCompat.Action> notificationActions = new ArrayList<>();

        if (availabilityInMin > 15) {
            // Each option uses its own request code (0, 1, 2), so the three PendingIntents stay
            // distinct even if their intents differ only in extras, which PendingIntent matching
            // ignores. FLAG_CANCEL_CURRENT also invalidates the matching button of an earlier
            // extend notification with the same code.
            PendingIntent extendBookingIntentAction = PendingIntent.
                    getService(context,0,
                            NotificationBookingExtendService.getIntent(context,notificationId,bookingId,15),
                            PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Action notificationActionBookingExtend15 =
                    new NotificationCompat.Action.Builder(
                            -1, "Extend 15 Min", extendBookingIntentAction).build();
            notificationActions.add(notificationActionBookingExtend15);
        }


        if (availabilityInMin > 30) {
            PendingIntent extendBookingIntentAction = PendingIntent.
                    getService(context,1,
                            NotificationBookingExtendService.getIntent(context,notificationId,bookingId,30),
                            PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Action notificationActionBookingExtend15 =
                    new NotificationCompat.Action.Builder(
                            -1, "Extend 30 Min", extendBookingIntentAction).build();
            notificationActions.add(notificationActionBookingExtend15);
        }

        if (availabilityInMin > 60) {
            PendingIntent extendBookingIntentAction = PendingIntent.
                    getService(context,2,
                            NotificationBookingExtendService.getIntent(context,notificationId,bookingId,60),
                            PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Action notificationActionBookingExtend15 =
                    new NotificationCompat.Action.Builder(
                            -1, "Extend 60 Min", extendBookingIntentAction).build();
            notificationActions.add(notificationActionBookingExtend15);
        }

        return notificationActions;
    }

    /**
     * Cancel a given Notification
     */
    public static void cancelNotification(@NonNull Context context, int notificationId) {
        // The manager is null-checked before cancelling; cancelling an id that is not showing does
        // nothing.
        NotificationManager extendNotifyManger = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (extendNotifyManger != null) {
            extendNotifyManger.cancel(notificationId);
        }
    }

}
