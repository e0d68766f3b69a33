/*
 * Performs one GPS check and uses it to decide presence at a venue. start launches the service
 * when "feature.location_reporting" is enabled; onCreate injects the venue repository and, from O
 * on, builds the foreground notification; each start command calls restart. restart subscribes to
 * location updates and maps each fix to whether it lies inside any venue range. On the first
 * result the service may start beacon ranging, sets silent mode, re-arms the hourly GPSAlarm and
 * stops itself. Stopping runs onDestroy, which disposes the subscription, so each run handles one
 * fix.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.service.BeaconsMonitoringService;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class GPSService extends Service {

    /**
     * Identifier passed to the foreground notification built in onCreate.
     */
    static int GPS_NOTIFICATION_ID = 10033;
    /**
     * Shared by restart and onDestroy so the live subscription can be disposed from either.
     */
    private Disposable disposable;

    private RxLocationProvider locationProvider;
    /**
     * Assigned during onCreate by the injector; package-private so it can write the field.
     */
    @Inject
    MeasurementsStorage measurementsStorage;
    @Inject
    VenueRepository venueRepository;

    /**
     * Does nothing unless location reporting is enabled; any exception while starting is logged
     * and swallowed. From O on it uses startForegroundService, matching the notification onCreate
     * builds on those versions.
     */
    public static void start(Context context) {
        if(Features.with(context).hasFeature("feature.location_reporting")) {
            try {
                Intent intent = new Intent(context, GPSService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }catch (Exception startEx) {
                BeaconsLog.e("GPS service crashed");
            }
        }
    }

    /**
     * Failures while stopping are logged and swallowed, like in start.
     */
    public static void stop(Context context) {
        try {
            context.stopService( new Intent(context, GPSService.class) );
        }catch (Exception stopEx) {
            BeaconsLog.e("GPS service crashed");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a bind request throws.
        throw new IllegalArgumentException("No binding");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeaconsLog.i("Manual location updates service has been invoked.");
        locationProvider = new RxLocationProvider(this);
        // Injection must finish before restart, because withinVenueRadius reads venueRepository.
        PrilatiaApplication.appComponent(this).inject(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.buildForegroundNotification(this, "optixapp.BEACON_GPS", "GPS coordinates notification", "Using GPS coordinates for presence data",
                    "GPS coordinates help identify your location", GPS_NOTIFICATION_ID);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BeaconsLog.d("Geofence updating on start command called");
        restart();
        // The system does not recreate the service if it is killed; later runs come from GPSAlarm.
        return START_NOT_STICKY;
    }

    public void restart() {

        // Dropping any earlier subscription keeps repeated start commands from stacking parallel
        // location streams.
        RxUtils.disposeIfNot(disposable);
        disposable = locationProvider.getUpdatedGPS()
                .subscribeOn(Schedulers.computation())
                .flatMap(withinVenueRadius())
                .subscribeWith(new ResourceSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean isInVenueRadius) {
                        if (isInVenueRadius) {
                            BeaconsLog.i ("Manual location update is inside the venue radius.");
                            // Ranging is started only if the monitoring service is not already
                            // running, so an active session is not restarted.
                            if (!isMyServiceRunning (BeaconsMonitoringService.class)) {
                                BeaconsLog.i("Starting beacon monitoring from manual gps service.");
                                BeaconsMachine.startBeaconRanging( getApplicationContext() );
                            }
                        } else {
                            BeaconsLog.i("Manual location update is outside of venue radius.");
                        }
                        // Runs for both outcomes, passing whether the fix was inside a venue.
                        LocationUtils.turnSilentModeOn( getApplicationContext(), isInVenueRadius );
                        GPSAlarm.setAlarm( getApplicationContext(), GPSAlarm.EVERY_ONE_HOUR );
                        // Stopping after the first result triggers onDestroy, which disposes the
                        // stream.
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable t) {
                        BeaconsLog.e("Manual location update error: " + t.getMessage());
                        // An error still re-arms the hourly alarm, so checks continue after a
                        // failed fix.
                        GPSAlarm.setAlarm( getApplicationContext(), GPSAlarm.EVERY_ONE_HOUR );
                        stopSelf();
                    }

                    @Override
                    public void onComplete() {
                        BeaconsLog.d("Manual location update has completed.");
                        // Completion only stops the service; the next run depends on an alarm set
                        // earlier.
                        stopSelf();
                    }
                });
    }

    @Override
    public void onDestroy() {
        BeaconsLog.d("Manual location update service service has stopped.");
        RxUtils.disposeIfNot(disposable);
        super.onDestroy();
    }


    /**
     * For a fix, loads venue locations with getLocations(false) and emits true when
     * withinAnyVenueRange finds a match (non-null), false otherwise; e.g. a fix far from every
     * venue yields false.
     */
    private Function<Location, Publisher<Boolean>> withinVenueRadius() {
        return new Function<Location, Publisher<Boolean>>() {
            @Override
            public Publisher<Boolean> apply(@NonNull final Location location) throws Exception {
                return venueRepository.getLocations(false)
                        .flatMap(new Function<List<VenueLocation>, Publisher<Boolean>>() {
                            @Override
                            public Publisher<Boolean> apply(@NonNull List<VenueLocation> venueLocations) throws Exception {
                                return Flowable.just(LocationUtils.withinAnyVenueRange(location, venueLocations) != null);
                            }
                        });
            }
        };
    }

    /**
     * Compares class names against the running services the ActivityManager reports; returns false
     * when no ActivityManager is available.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        boolean result = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
