/*
 * Runs a short-lived Android started service that checks whether the device is on the venue Wi-Fi
 * once start requests settle, then triggers beacon work. Each start command pushes its intent onto
 * a subject, and a three-second debounce turns a burst of starts into one presence check. The
 * check passes the current SSID to the Wi-Fi delegate and feeds the answer to an inner subscriber.
 * That subscriber restarts ranging or sends a report, depending on which features are enabled, and
 * stops the service when the check ends. All subscriptions share one CompositeDisposable, which is
 * cleared on destroy.
 */
package prilatia.net.optixapp.beacons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.WifiManagementDelegate;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

public class WifiService extends Service {
    private PublishSubject<Object> bus;

    private WifiManagementDelegate wifiDelegate;
    private CompositeDisposable disposable;

    /**
     * Any failure to start the service is caught and only logged, so callers never see the
     * exception.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, WifiService.class);
            context.startService(intent);
        } catch (Exception e) {
            BeaconsLog.e("Crashed wifi service");
        }
    }

    public static void stop(Context context) {
        try {
            Intent intent = new Intent(context, WifiService.class);
            context.stopService(intent);
        } catch (Exception e) {
            BeaconsLog.e("Crashed wifi service");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through start and stop.
        throw new IllegalArgumentException("No binding");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BeaconsLog.d("Wifi detection service has started.");

        wifiDelegate = new WifiManagementDelegate(getApplicationContext());
        disposable = new CompositeDisposable();
        initiateBus();
    }

    /**
     * Initialize everything related to event bus publishing and observing
     */
    public void initiateBus() {
        bus = PublishSubject.create();

        // Debounce waits for three quiet seconds: starts at 0s, 1s and 2s yield one check at about
        // 5s. RxJava's debounce emits on its computation scheduler, so checkPresence runs off the
        // main thread.
        disposable.add(bus.debounce(3L, TimeUnit.SECONDS)
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(@NonNull Object o) throws Exception {
                    checkPresence();
                }
            }));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BeaconsLog.d("Wifi on startBeaconRanging command called");
        // A null intent is not forwarded to the bus, so it triggers no check.
        if (intent != null) {
            bus.onNext(intent);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        BeaconsLog.d("Wifi service stopped");
        // Clearing disposes a pending debounce and any check still running, so no callback reaches
        // a destroyed service.
        disposable.clear();
        super.onDestroy();
    }

    private void checkPresence() {
        disposable.add(wifiDelegate
            .isConnectedToVenueWifi(this, DeviceMetrics.getWifiSSID(getApplicationContext()))
            .subscribeWith(new PresenceSubscriber())
        );
    }

    private final class PresenceSubscriber extends ResourceSubscriber<Boolean> {
        @Override
        public void onNext(Boolean connectedToKnownWifiSSID) {
            BeaconsLog.i("Device has connected to the known wifi: " + connectedToKnownWifiSSID);

            // A false result does nothing. A true one restarts ranging when the beacons feature is
            // on, and sends a location report only when beacons is off but location reporting is
            // on.
            if (connectedToKnownWifiSSID) {
                if (Features.with(WifiService.this).hasFeature("feature.beacons")) {
                    BeaconsMachine.restartBeaconsRanging(WifiService.this);
                } else if (Features.with(WifiService.this).hasFeature("feature.location_reporting")) {
                    BeaconsMachine.report(WifiService.this);
                }
            }
        }

        /**
         * An error ends the check and stops the service, as completion does.
         */
        @Override
        public void onError(Throwable t) {
            stopSelf();
        }

        @Override
        public void onComplete() {
            stopSelf();
        }
    }
}
