/*
 * Backs the beacon setup screen: it keeps the device, dashboard beacon, range and workspace taken
 * from the launching intent, loads floor plans for the selected venue location, and runs the add
 * and edit flows against both the physical beacon and the server. Adding is a chain of callbacks.
 * The server supplies the next beacon's settings, and the management delegate connects to the
 * device, writes those settings and reads them back. Mismatches are retried, and a verified beacon
 * is posted with the floor plan and position read from the attached view before the device
 * connection is stopped. Editing only sends the changed location to the server and then starts a
 * workspace sync. Every subscription goes into one CompositeDisposable that is cleared when the
 * view detaches.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;
import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlan;
import prilatia.net.optixapp.beacons.floorPlan.FloorPlanApiService;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration;
import prilatia.net.optixapp.beacons.monitoring.EstimoteManagementDelegate;
import prilatia.net.optixapp.beacons.monitoring.ManagementDelegate;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueManager;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.venue.WorkspacesSyncService;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

final class BeaconsSetupViewModel implements BeaconsSetupLifecycle.ViewModel {

    /**
     * Attempt cap for the settings verification in updateBeaconDevice, compared with retryCount
     * after it is incremented.
     */
    private static final int MAX_RETRIES = 5;

    private final PrilatiaApplication app;
    private final FloorPlanApiService floorPlanApiService;
    /**
     * Holds every subscription this class starts, so one clear() cancels floor plan loading,
     * adding and updating together.
     */
    private final CompositeDisposable disposable;
    private final BeaconsRepository beaconsRepository;
    private final VenueRepository venueRepository;

    /**
     * Both come from the launching intent's extras and stay null when absent; device is the
     * hardware target of the add flow and beacon is the record changed by setBeaconInformation.
     */
    private ConfigurableDevice device = null;
    private DashboardBeacon beacon = null;
    private ManagementDelegate managementDelegate;
    /**
     * Passed unchanged to NextBeacon.setRange in updateBeaconDevice; convertRangeToProgress maps
     * the listed values to a progress step.
     */
    private int boundaryRange = 0;
    /**
     * -1 means neither the intent nor setWorkspaceId has supplied a workspace.
     */
    private int workspaceId = -1;
    /**
     * Empty until getNextBeacon receives a NextBeacon from the repository.
     */
    private String beaconName = "";
    private boolean hasChooseFloorSpinner = false;

    private BeaconsSetupLifecycle.View view;
    /**
     * Shared with the retryWhen function in updateBeaconDevice and reset to zero at the start of
     * each add attempt, so counts never carry over between attempts.
     */
    private int retryCount;

    BeaconsSetupViewModel(BeaconsRepository beaconsRepository,
                          VenueRepository venueRepository,
                          PrilatiaApplication app,
                          Retrofit retrofit,
                          VenueManager venueManager) {
        this.app = app;
        this.disposable = new CompositeDisposable();
        this.beaconsRepository = beaconsRepository;
        this.venueRepository = venueRepository;
        this.floorPlanApiService = new FloorPlanApiService(app.getApplicationContext(), retrofit, venueManager);
        // This single delegate is reused to connect, write, read back and stop the device
        // connection, across all retries.
        this.managementDelegate = getManagementDelegate();
    }

    @Override
    public void initState(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("configurable_device")) {
                device = bundle.getParcelable("configurable_device");
            }
            if (bundle.containsKey("beacon")) {
                beacon = bundle.getParcelable("beacon");
            }
            if (bundle.containsKey("boundary_range")) {
                // The extra is read as a float and truncated toward zero, so 2.9f becomes 2.
                boundaryRange = (int) bundle.getFloat("boundary_range", 0f);
            }
            if (bundle.containsKey("workspace_id")) {
                workspaceId = bundle.getInt("workspace_id", -1);
            }
        }
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View view) {
        // Unchecked cast: a view that does not implement BeaconsSetupLifecycle.View throws
        // ClassCastException here.
        this.view = (BeaconsSetupLifecycle.View) view;
    }

    @Override
    public void onViewDetached() {
        // clear() rather than dispose() cancels in-flight work but lets the same container accept
        // new subscriptions if a view attaches again.
        this.disposable.clear();
    }

    private ManagementDelegate getManagementDelegate() throws IllegalStateException {
        return EstimoteManagementDelegate.create(app, EstimoteConfiguration.getInstance(app));
    }

    @Override
    public void setBoundaryRange(int value) {
        boundaryRange = value;
    }

    @Override
    public int getBoundaryRange() {
        return boundaryRange;
    }

    @Override
    public void setWorkspaceId(int value) {
        workspaceId = value;
    }

    @Override
    public int getWorkspaceId() {
        return workspaceId;
    }

    @Override
    public ConfigurableDevice getDevice() {
        return device;
    }

    @Override
    public DashboardBeacon getBeacon() {
        return beacon;
    }

    @Override
    public String getBeaconName() {
        return beaconName;
    }

    @Override
    public boolean getHasChooseFloorSpinner() {
        return hasChooseFloorSpinner;
    }

    public void setHasChooseFloorSpinner(List<FloorPlan> floorPlans) {
        // A null list leaves the flag unchanged; exactly one plan sets it false, while an empty
        // list or two or more plans set it true, e.g. three plans give true.
        if (floorPlans != null) {
            if (floorPlans.size() == 1) {
                hasChooseFloorSpinner = false;
            } else {
                hasChooseFloorSpinner = true;
            }
        }
    }

    @Override
    public void setBeaconInformation(float boundaryRange, int workspaceId) {
        // Writes into the beacon from the intent's "beacon" extra, so this needs initState to have
        // found that key.
        beacon.setRange(boundaryRange);
        beacon.setWorkspaceId(workspaceId);
    }

    @Override
    public Workspace getWorkspaceFromId(int id) {
        // Linear scan of the shared static APIVenueService.workspaces list, returning the first
        // workspace whose wsId matches, or null when none does.
        for (Workspace workspace : APIVenueService.workspaces) {
            if (workspace.wsId == id) {
                return workspace;
            }
        }
        return null;
    }

    @Override
    public void getFloorPlans() {
        if (view != null) {
            view.showRefreshing(true, false);
        }
        // Resolves the persisted selected venue location first and then switches to its floor-plan
        // request, so plans load only after the location arrives and a failure in either step
        // reaches the single error consumer.
        disposable.add(
                venueRepository.getVenueLocation(PersistenceUtil.getSelectedVenueLocationId(app))
                        .toFlowable()
                        .flatMap(new Function<VenueLocation, Publisher<List<FloorPlan>>>() {
                            @Override
                            public Publisher<List<FloorPlan>> apply(@io.reactivex.annotations.NonNull VenueLocation location) throws Exception {
                                return floorPlanApiService.getFloorPlans(location.locationId)
                                        .compose(RxUtils.flowableWithDefaultThreading());
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<FloorPlan>>() {
                                       @Override
                                       public void accept(@NonNull List<FloorPlan> floorPlans) throws Exception {
                                           if (view != null) {
                                               view.showRefreshing(false, false);
                                               // Updated before refreshLayout so the flag already
                                               // reflects this list when the layout is rebuilt.
                                               setHasChooseFloorSpinner(floorPlans);
                                               view.refreshLayout(floorPlans);
                                           }
                                       }
                                   },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        if (view != null) {
                                            view.showRefreshing(false, false);
                                            // A null list tells the layout that loading failed;
                                            // setHasChooseFloorSpinner is not called, so the
                                            // previous flag stays.
                                            view.refreshLayout(null);
                                        }
                                        Timber.e(throwable);
                                    }
                                }
                        )
        );
    }

    @Override
    public void addBeacon(ConfigurableDevice configurableDevice) {
        if (view != null) {
            view.showRefreshing(true, true);
        }
        // Starts the chain getNextBeacon, updateBeaconDevice, addBeaconToServer; the device
        // written to is the one stored by initState, read through getDevice().
        getNextBeacon();
    }

    private void getNextBeacon() {
        disposable.add(
                beaconsRepository.getNextBeacon()
                        .subscribe(
                                new Consumer<NextBeacon>() {
                                    @Override
                                    public void accept(@NonNull NextBeacon nextBeacon) throws Exception {
                                        // Stored before the device write begins, so getBeaconName
                                        // returns it even if the write later fails.
                                        beaconName = nextBeacon.getName();
                                        updateBeaconDevice(getDevice(), nextBeacon);
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        if (view != null) {
                                            view.showRefreshing(false, false);
                                            // A failure here ends the add flow before any
                                            // connection to the device is made.
                                            view.showError(999, "Unable to retrieve beacon data from server.", throwable.getMessage());
                                        }
                                        Timber.e(throwable);
                                    }
                                }
                        )
        );
    }

    private void updateBeaconDevice(final ConfigurableDevice configurableDevice, final NextBeacon beacon) {
        // Puts the user's current boundary range into the settings written to the device; the
        // read-back step later copies it onto the record sent to the server.
        beacon.setRange(getBoundaryRange());
        retryCount = 0;
        disposable.add(
                addBeaconFlowable(configurableDevice, beacon)
                        .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                            @Override
                            public Publisher<?> apply(@io.reactivex.annotations.NonNull Flowable<Throwable> throwableFlowable) throws Exception {
                                return throwableFlowable.flatMap(new Function<Throwable, Flowable<?>>() {
                                    @Override
                                    public Flowable<?> apply(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                        // Only a settings mismatch is retried, every 3 seconds up to MAX_RETRIES
                                        if (throwable instanceof BeaconException) {
                                            retryCount++;
                                            // With MAX_RETRIES at 5, mismatches one to four each
                                            // wait 3 seconds and try again, and the fifth mismatch
                                            // reaches Flowable.error and goes to the error
                                            // consumer below.
                                            if (retryCount < MAX_RETRIES) {
                                                return Flowable.timer(3, TimeUnit.SECONDS);
                                            }
                                            return Flowable.error(throwable);
                                        }
                                        return Flowable.error(throwable);
                                    }
                                });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                new Consumer<NextBeacon>() {
                                    @Override
                                    public void accept(@NonNull NextBeacon nextBeacon) throws Exception {
                                        // Receives the read-back NextBeacon, not the requested
                                        // one, paired with the MAC address of the device that was
                                        // just configured.
                                        addBeaconToServer(nextBeacon, configurableDevice.macAddress.toString());
                                    }
                                },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        if (view != null) {
                                            view.showRefreshing(false, false);
                                            view.showError(999, "Unable to update beacon to cloud.", throwable.getMessage());
                                        }
                                        Timber.e(throwable);
                                    }
                                }
                        )
        );
    }

    private Flowable<NextBeacon> addBeaconFlowable(final ConfigurableDevice configurableDevice, final NextBeacon beacon) {
        // Connect, write, read back and compare run strictly in order through flatMap, each stage
        // starting only after the previous one emits; a null beacon at any stage becomes a plain
        // Exception, which the retry logic does not repeat.
        return managementDelegate.connectToDevice(configurableDevice)
                .flatMap(new Function<ConfigurableDevice, Publisher<NextBeacon>>() {
                    @Override
                    public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull ConfigurableDevice configurableDevice) throws Exception {
                        return (null == beacon) ? Flowable.<NextBeacon>error(new Exception("Could not connect to beacon")) : managementDelegate.updateDeviceSettings(configurableDevice, beacon);

                    }
                })
                .flatMap(new Function<NextBeacon, Publisher<NextBeacon>>() {
                    @Override
                    public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull NextBeacon beacon) throws Exception {
                        return (null == beacon) ? Flowable.<NextBeacon>error(new Exception("Could not update beacon")) : managementDelegate.readDeviceSettings();
                    }
                })
                .flatMap(new Function<NextBeacon, Publisher<NextBeacon>>() {
                    @Override
                    public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull NextBeacon newBeacon) throws Exception {
                        Flowable<NextBeacon> flowable;
                        if (newBeacon == null) {
                            flowable = Flowable.error(new Exception("Could not update beacon"));

                        } else if (NextBeacon.compare(beacon, newBeacon)) {
                            newBeacon.setRange(beacon.getRange());
                            flowable = Flowable.just(newBeacon);
                        } else {
                            flowable = Flowable.<NextBeacon>error(new BeaconException("Cloud failed to update"));
                        }
                        return flowable;
                    }
                });
    }

    private void addBeaconToServer(NextBeacon beacon, String macAddress) {
        disposable.add(
                beaconsRepository.addBeacon(
                        new DashboardBeacon(
                                beacon,
                                getWorkspaceId(),
                                macAddress,
                                view.getFloorPlanId(),
                                view.getLocationX(),
                                view.getLocationY()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceSubscriber<Response<ResponseBody>>() {
                            // Set once an item arrives so onComplete does nothing after onNext,
                            // including after onNext has sent a failed response through onError;
                            // without it the finishing steps would run a second time.
                            private boolean handled;

                            @Override
                            public void onNext(Response<ResponseBody> responseBodyResponse) {
                                handled = true;
                                if (!responseBodyResponse.isSuccessful()) {
                                    // A non-2xx HTTP status arrives as a normal item, so it is
                                    // turned into an error here; for example, a 500 response shows
                                    // "Server returned 500" as the error detail.
                                    onError(new Exception("Server returned " + responseBodyResponse.code()));
                                    return;
                                }
                                if (view != null) {
                                    view.showRefreshing(false, true);
                                }
                                // A successful response item, or a bare completion when no item
                                // came, releases the device connection and ends the setup.
                                managementDelegate.stopDeviceConnection();
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (view != null) {
                                    view.showRefreshing(false, false);
                                    view.showError(999, "Unable to update beacon to server.", t.getMessage());
                                }
                                // The device connection is released on failure too, so every path
                                // through this subscriber stops it.
                                managementDelegate.stopDeviceConnection();
                                Timber.e(t);
                            }

                            @Override
                            public void onComplete() {
                                if (handled) {
                                    return;
                                }
                                if (view != null) {
                                    view.showRefreshing(false, true);
                                }
                                managementDelegate.stopDeviceConnection();
                            }
                        })
        );
    }

    @Override
    public void updateBeaconWeb(final DashboardBeacon dashboardBeacon) {
        if (view != null) {
            view.showRefreshing(true, false);
        }
        // The new floor plan and position are copied into the caller's beacon before the request,
        // so that object holds them even if the server call fails.
        dashboardBeacon.setNewLocation(view.getFloorPlanId(), view.getLocationX(), view.getLocationY());
        disposable.add(
                beaconsRepository.updateBeacon(dashboardBeacon)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new ResourceSubscriber<Response<ResponseBody>>() {
                            private boolean handled;

                            @Override
                            public void onNext(Response<ResponseBody> responseBodyResponse) {
                                handled = true;
                                if (!responseBodyResponse.isSuccessful()) {
                                    onError(new Exception("Server returned " + responseBodyResponse.code()));
                                    return;
                                }
                                if (view != null) {
                                    // A successful update starts a workspace sync before
                                    // finishEdit hands the changed beacon back to the view; the
                                    // sync is started only while a view is attached.
                                    WorkspacesSyncService.Companion.sync(app);
                                    view.showRefreshing(false, false);
                                    view.finishEdit(dashboardBeacon);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (view != null) {
                                    view.showRefreshing(false, false);
                                    view.showError(999, "Unable to update beacon.", t.getMessage());
                                }
                                Timber.e(t);

                            }

                            @Override
                            public void onComplete() {
                                // Same guard as in addBeaconToServer: a completion with no item
                                // before it is treated as success.
                                if (handled) {
                                    return;
                                }
                                if (view != null) {
                                    WorkspacesSyncService.Companion.sync(app);
                                    view.showRefreshing(false, false);
                                    view.finishEdit(dashboardBeacon);
                                }
                            }
                        })
        );
    }

    @Override
    public int convertRangeToProgress(int range) {
        // Maps the six supported ranges 1, 2, 5, 10, 15 and 20 to progress steps 0 to 5; any other
        // value is returned unchanged, e.g. 7 returns 7.
        if (range == 1) {
            return 0;
        } else if (range == 2) {
            return 1;
        } else if (range == 5) {
            return 2;
        } else if (range == 10) {
            return 3;
        } else if (range == 15) {
            return 4;
        } else if (range == 20) {
            return 5;
        }

        return range;
    }

    @Override
    public int convertProgressToRange(int progress) {
        // Reverses convertRangeToProgress for steps 0 to 5 and returns other inputs unchanged, so
        // a range of 3 becomes progress 3 and then converts back to 10.
        if (progress == 0) {
            return 1;
        } else if (progress == 1) {
            return 2;
        } else if (progress == 2) {
            return 5;
        } else if (progress == 3) {
            return 10;
        } else if (progress == 4) {
            return 15;
        } else if (progress == 5) {
            return 20;
        }

        return progress;
    }

    /**
     * Marks a read-back that differs from the written settings; it is the one exception type the
     * retryWhen in updateBeaconDevice repeats.
     */
    private class BeaconException extends Exception {

        public BeaconException(String message) {
            super(message);
        }
    }

}
