/*
 * Runs a short-lived Android service that ranges for beacons and reports presence. The static
 * start launches it, in the foreground on Oreo and above. onStartCommand restarts an RxJava
 * interval that ticks on the io scheduler, and each tick either skips ranging when Bluetooth or
 * permissions are missing or connects the beacon delegate. onBeaconServiceConnect subscribes
 * RangingSubscriber to the delegate's ranging stream, and every outcome goes to doAfterRanging,
 * which reports through BeaconsMachine and then stops either the service or beacon ranging.
 * release undoes this and resets rangingSequence, which onStartCommand uses as the idle marker.
 */
package prilatia.net.optixapp.beacons.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.altbeacon.beacon.BeaconConsumer;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.monitoring.AltBeaconDelegate;
import prilatia.net.optixapp.beacons.monitoring.BeaconDelegate;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.monitoring.RangingStrategy;
import prilatia.net.optixapp.beacons.ui.BeaconsListActivity;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.NotificationUtils;
import prilatia.net.optixapp.utilities.AppUtil;

public class BeaconsRangingService extends Service implements BeaconConsumer {
  /**
   * Tick count below which presence is reported even when no beacons were seen; it is also the
   * upper limit for verbose logging.
   */
  public static final int BEACONS_SEQUENCE_THRESHOLD = 15;
  /**
   * Marks that no interval tick has run since creation or since the last release.
   */
  public static final long RANGING_SEQUENCE_NONE = -1L;

  /**
   * Filled by the app component's inject call in onCreate; reportPresence stores each last ranging
   * event here.
   */
  @Inject
  MeasurementsStorage measurementsStorage;

  private long rangingSequence;
  private BeaconDelegate beaconDelegate;
  private RangingSubscriber rangingSubscriber;
  private CompositeDisposable disposable;
  /**
   * Chosen once in onCreate, so changing it later does not affect an interval that is already
   * ticking.
   */
  private int rangingIntervalInSeconds = BeaconsMachine.DEFAULT_RANGING_INTERVAL;

  public BeaconsRangingService() {}

  /**
   * Any exception from launching is logged and swallowed, so callers get no failure signal.
   */
  public static void start(final Context context) {
    try {
      final Intent intent = new Intent(context, BeaconsRangingService.class);
      if (AppUtil.isOreoAndAbove()) {
        // On Oreo and above a service started this way must call startForeground soon after, which
        // onCreate does.
        context.startForegroundService(intent);
      } else {
        context.startService(intent);
      }
    } catch (Exception e) {
      BeaconsLog.e("Crashed ranging service");
    }
  }

  public static void stop(final Context context) {
    try {
      final Intent intent = new Intent(context, BeaconsRangingService.class);
      context.stopService(intent);
    } catch (Exception e) {
      BeaconsLog.e("Crashed ranging service");
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    BeaconsLog.d("Beacons service created");
    // Set before anything else so the first onStartCommand sees an idle service and calls restart.
    rangingSequence = RANGING_SEQUENCE_NONE;
    PrilatiaApplication.appComponent(this).inject(this);

    // Uses the increased interval only while BeaconsListActivity is reported running, otherwise
    // the default.
    if (PrilatiaApplication.instance(this).isActivityRunning(BeaconsListActivity.class.getSimpleName())) {
      rangingIntervalInSeconds = BeaconsMachine.INCREASED_RANGING_INTERVAL;
    }else {
      rangingIntervalInSeconds = BeaconsMachine.DEFAULT_RANGING_INTERVAL;
    }
    if (AppUtil.isOreoAndAbove()) {
      startForeground(BeaconsMonitoringService.ONGOING_NOTIFICATION_ID, NotificationUtils.buildBeaconForegroundNotification(getApplicationContext()));
    }
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // Binding is not supported; the service is driven only by start commands.
    throw new IllegalArgumentException("Yo! No binding!");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Ignores repeated start commands while ticks are flowing. A command that arrives after
    // release, or before the first tick sets rangingSequence, restarts from scratch.
    if (rangingSequence == RANGING_SEQUENCE_NONE || disposable == null) {
      restart();
      BeaconsLog.d("Beacons service has started.");
    }
    // If the process is killed, Android does not recreate the service until something starts it
    // again.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    release();
    BeaconsLog.d("Beacons service destroyed.");
    super.onDestroy();
  }

  private void restart() {
    // Releases first so an old interval or ranging subscription never keeps running beside the new
    // one.
    release();
    start();
  }

  private void release() {
    // Stops delegate ranging, then disposes the tick stream, then the subscriber; disposable is
    // disposed but not nulled, so rangingSequence is what marks the service idle.
    if (beaconDelegate != null) {
      beaconDelegate.stopAllRanging();
    }

    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }

    if (rangingSubscriber != null && !rangingSubscriber.isDisposed()) {
      rangingSubscriber.dispose();
      rangingSubscriber = null;
      BeaconsLog.d("Beacons ranging resources has been released.");
    }
    rangingSequence = RANGING_SEQUENCE_NONE;
  }

  private void start() {
    try {
      // A fresh CompositeDisposable is needed because a disposed one immediately disposes anything
      // added to it.
      disposable = new CompositeDisposable();
      beaconDelegate = getBeaconDelegate();
      startRanging();
    } catch (IllegalStateException | IllegalArgumentException e) {
      BeaconsLog.wtf(e);
      release();
      throw e;
    }
  }

  private void startRanging() {
    // With zero initial delay the interval emits 0 at once, then 1, 2 and so on every
    // rangingIntervalInSeconds seconds, and each value becomes rangingSequence.
    disposable.add(Observable.interval(0, rangingIntervalInSeconds, TimeUnit.SECONDS, Schedulers.io())
        .subscribe(new Consumer<Long>() {
          @Override
          public void accept(@NonNull Long sequence) throws Exception {
            rangingSequence = sequence;
            range();
          }
        }));
  }

  private void range() {
    // Without permissions or Bluetooth the tick counts as a ranging with no event, handled on the
    // io thread.
    if (!assertBluetoothResources()) {
      doAfterRanging(null);
    } else {
      // No result is handled here; events come later through RangingSubscriber once
      // onBeaconServiceConnect subscribes it.
      beaconDelegate.connect();
      BeaconsLog.d("Ranging beacons has started.");
    }
  }

  private BeaconDelegate getBeaconDelegate() throws IllegalStateException {
    // A null stored UUID aborts start with IllegalArgumentException, which start catches and
    // rethrows.
    final UUID uuid = BeaconsMachine.getRegionUUID(this);
    if (uuid == null) {
      throw new IllegalArgumentException("Fatal error. You are trying to "
          + "range without any UUID stored on the device. Please make sure that UUID "
          + "is stored on device by restarting the app. Also make sure you are starting"
          + " this service only from " + BeaconsMachine.class.getSimpleName());
    }

    return AltBeaconDelegate.create(getApplicationContext(), this, uuid.toString());
  }

  /**
   * Android 6.0+ require permission to be given to the ranging procedure.
   *
   * Ranging is skipped if the permissions are not granted or Bluetooth is disabled.
   */
  private boolean assertBluetoothResources() {
    // Requires the Bluetooth permission and at least one location permission, then Bluetooth
    // switched on; warnings are written only when verbose logging applies.
    boolean result = false;
    if (DeviceMetrics.isBluetoothPermissionGranted(this)
       && DeviceMetrics.hasAnyLocationPermissionGranted(this)) {
      if (DeviceMetrics.isBluetoothEnabled()) {
        result = true;
      } else {
        if (shouldLogVerboseLevel()) {
          BeaconsLog.w("Bluetooth not enabled. Skipping ranging");
        }
      }
    } else {
      if (shouldLogVerboseLevel()) {
        BeaconsLog.w("Missing hardware permissions. Skipping ranging");
      }  
    }
    return result;
  }

  /**
   * Receives null when ranging is skipped or fails. An unreported event, possible only from tick
   * 15 on, stops beacon ranging through BeaconsMachine. A reported one stops this service, whose
   * onDestroy then releases the interval.
   */
  private void doAfterRanging(@Nullable RangingEvent event) {
    final boolean reported = reportPresence(event);
    if (shouldLogVerboseLevel()) {
      if (reported) {
        BeaconsLog.i("Beacons ranging event num. %s is passed to "
            + "Presence reporting", String.valueOf(rangingSequence));
      } else {
        BeaconsLog.i("Beacons ranging event num. %s is not passed to"
            + " Presence reporting.", String.valueOf(rangingSequence));
      }
    }

    this.beaconDelegate.stopAllRanging();

    if (!reported) {
      BeaconsLog.i("Killing ranging service after %s ranging events...",
              String.valueOf(rangingSequence));
      BeaconsMachine.stopBeaconRanging(this);
    } else {
      stop(getApplicationContext());
    }
  }

  /**
   * Always stores the event, even null, as the last known one. For example, tick 3 with a null
   * event reports and returns true, tick 15 with an event lacking beacons returns false, and tick
   * 20 with beacons reports and returns true.
   */
  private boolean reportPresence(@Nullable RangingEvent event) {
    boolean result = true;
    measurementsStorage.setLastKnownRangingEvent(event);
    if (rangingSequence < BEACONS_SEQUENCE_THRESHOLD) {
      BeaconsMachine.report(this);
    } else if (event == null) {
      result = false;
    } else if (event.hasBeacons()) {
      BeaconsMachine.report(this);
    } else {
      result = false;
    }
    return result;
  }

  /**
   * True for ticks up to 15, including the -1 idle marker, and afterwards only on multiples of
   * 100: 16 and 99 stay quiet, while 100 and 200 log.
   */
  private boolean shouldLogVerboseLevel() {
    return rangingSequence <= BEACONS_SEQUENCE_THRESHOLD
        || rangingSequence % 100 == 0;
  }

  @Override
  public void onBeaconServiceConnect() {
    BeaconsLog.d("Beacon delegate connected to service");
    // Disposes any earlier subscriber so repeated connections never leave two subscriptions
    // reporting.
    if (rangingSubscriber != null) {
      rangingSubscriber.dispose();
    }
    rangingSubscriber = new RangingSubscriber();
    // Work is subscribed on io but observed on the main thread, so doAfterRanging from this stream
    // runs there, unlike the skip path in range.
    beaconDelegate.range()
        .compose(new RangingStrategy(this).transformWithBackPressure())
        .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this.rangingSubscriber);
  }

  /**
   * Turns each outcome of the ranging stream into a doAfterRanging call, and an error is treated
   * as a null event.
   */
  private final class RangingSubscriber extends ResourceSubscriber<RangingEvent> {
    @Override
    public void onNext(RangingEvent rangingEvent) {
      BeaconsLog.i(rangingEvent.getBeaconInfos().size() + " "
          + "beacons ranged within " + rangingEvent.getRegionInfo().getProximityUUID() + " region.");
      doAfterRanging(rangingEvent);
    }

    @Override
    public void onError(Throwable t) {
      BeaconsLog.e(t, "Beacons ranging encountered an error");
      doAfterRanging(null);
    }

    @Override
    public void onComplete() {
      // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage; it is logged only when
      // the battery service is available.
      BatteryManager bm = (BatteryManager) BeaconsRangingService.this.getSystemService(BATTERY_SERVICE);
      if (bm != null) {
        int batLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        BeaconsLog.d("Ranging beacons battery level: " + batLevel);
      }

      BeaconsLog.d("Ranging beacons has completed.");
      // Cleared so onBeaconServiceConnect and release treat ranging as finished.
      rangingSubscriber = null;
    }
  }
}
