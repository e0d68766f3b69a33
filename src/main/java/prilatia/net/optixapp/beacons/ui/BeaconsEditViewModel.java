/*
 * Backs the beacon edit screen: it reads the beacon, distance and MAC address handed over in the
 * launching intent, and runs background requests whose results are pushed to the attached view on
 * the main thread. The view is attached through onViewAttached, and every request is added to one
 * CompositeDisposable that onViewDetached clears. deleteBeacon and getWorkspaceFromId first show
 * the refresh indicator, then hide it when the request ends. syncBeaconDevice connects to a device
 * through the management delegate and then pushes the beacon's settings to it. Only failures of
 * that sync reach the view.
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

import java.util.List;

import okhttp3.ResponseBody;

import org.reactivestreams.Publisher;

import retrofit2.Response;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration;
import prilatia.net.optixapp.beacons.monitoring.EstimoteManagementDelegate;
import prilatia.net.optixapp.beacons.monitoring.ManagementDelegate;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.VenueRepository;

import timber.log.Timber;

final class BeaconsEditViewModel implements BeaconsEditLifecycle.ViewModel {

    private final VenueRepository venueRepository;
    private final BeaconsRepository beaconsRepository;
    private final CompositeDisposable disposable;
    private BeaconsEditLifecycle.View view;
    private final PrilatiaApplication app;
    private final ManagementDelegate managementDelegate;
    /**
     * Stays -1 unless initState finds a "distance" extra; getDouble also falls back to -1 when
     * that key holds a value of another type.
     */
    private double distance = -1;
    /**
     * Stays empty unless the intent carries "mac_address"; a value of another type also falls back
     * to "".
     */
    private String macAddress = "";
    /**
     * Holds -1 until setWorkspaceId is called; nothing in this class sets it otherwise.
     */
    private int workspaceId = -1;
    private DashboardBeacon dashboardBeacon;

    BeaconsEditViewModel(@NonNull VenueRepository venueRepository,
                         @NonNull BeaconsRepository beaconsRepository,
                         @NonNull PrilatiaApplication app) {
        this.venueRepository = venueRepository;
        this.beaconsRepository = beaconsRepository;
        this.app = app;
        this.disposable = new CompositeDisposable();
        // The delegate is built once, here, so any exception from the configuration lookup or from
        // create surfaces when the view model is constructed, not on the first sync.
        this.managementDelegate = getManagementDelegate();
    }

    /**
     * Expects the intent to carry an extras bundle. Each key is read only when present, so a
     * missing key leaves the field at its default or at a value set earlier.
     */
    public void initState(Intent intent) {
        Bundle bundle = intent.getExtras();

        // Overwrites any beacon previously stored through setDashboardBeacon.
        if (bundle.containsKey("dashboard_beacon")) {
            dashboardBeacon = bundle.getParcelable("dashboard_beacon");
        }

        if (bundle.containsKey("distance")) {
            distance = bundle.getDouble("distance", -1);
        }

        if (bundle.containsKey("mac_address")) {
            macAddress = bundle.getString("mac_address", "");
        }
    }

    public void onViewAttached(@NonNull Lifecycle.View view) {
        // The view must implement BeaconsEditLifecycle.View; any other Lifecycle.View fails this
        // cast with a ClassCastException.
        this.view = (BeaconsEditLifecycle.View) view;
    }

    public void onViewDetached() {
        // clear disposes every in-flight request but keeps the container usable, so requests
        // started after the view reattaches can still be added.
        this.disposable.clear();
    }

    private ManagementDelegate getManagementDelegate() throws IllegalStateException {
        final EstimoteConfiguration estimoteConfig = EstimoteConfiguration.getInstance(this.app);
        return EstimoteManagementDelegate.create(this.app, estimoteConfig);
    }

    @Override
    public void setWorkspaceId(int workspaceId) {
        this.workspaceId = workspaceId;
    }

    @Override
    public int getWorkspaceId() {
        return workspaceId;
    }

    @Override
    public double getDistance() {
        return distance;
    }

    @Override
    public void setDashboardBeacon(DashboardBeacon dashboardBeacon) {
        this.dashboardBeacon = dashboardBeacon;
    }

    @Override
    public DashboardBeacon getDashboardBeacon() {
        return dashboardBeacon;
    }

    /**
     * Shows the refresh indicator before the request. On success the indicator is hidden and the
     * screen finished. On error it is hidden and the error shown.
     */
    public void deleteBeacon(int beaconId) {
        if (this.view != null) {
            this.view.showRefreshing(true, false);
        }

        // The network call runs on the io scheduler and both consumers run on the main thread,
        // which is what lets them touch the view.
        this.disposable.add(this.beaconsRepository.deleteBeacon(beaconId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(@NonNull Response<ResponseBody> responseBodyResponse) throws Exception {
                        // Retrofit delivers non-2xx responses as normal values, so the status is
                        // checked here. Throwing sends the failure to the error consumer; a 404,
                        // for example, ends up showing "Server returned 404" as the detail.
                        if (!responseBodyResponse.isSuccessful()) {
                            throw new Exception("Server returned " + responseBodyResponse.code());
                        }
                        if (BeaconsEditViewModel.this.view != null) {
                            BeaconsEditViewModel.this.view.showRefreshing(false, false);
                            BeaconsEditViewModel.this.view.finishActivity();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if (BeaconsEditViewModel.this.view != null) {
                            BeaconsEditViewModel.this.view.showRefreshing(false, false);
                            BeaconsEditViewModel.this.view.showError(999, "Unable to delete beacon.", throwable.getMessage());
                        }
                        Timber.e(throwable);
                    }
                }));
    }


    public void syncBeaconDevice(ConfigurableDevice device, final NextBeacon beacon) {
        // Connects to the device, then flat-maps the connection into a settings sync for the given
        // beacon. Success needs no reaction, so only errors reach the view: they hide the
        // indicator and are logged.
        this.disposable.add(managementDelegate.connectToDevice(device)
                .flatMap(new Function<ConfigurableDevice, Publisher<NextBeacon>>() {
                    @Override
                    public Publisher<NextBeacon> apply(@io.reactivex.annotations.NonNull ConfigurableDevice configurableDevice) throws Exception {
                        return beacon == null ? null : managementDelegate.syncSettings(beacon);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NextBeacon>() {
                               @Override
                               public void accept(@NonNull NextBeacon nextBeacon) throws Exception {

                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                if (BeaconsEditViewModel.this.view != null) {
                                    BeaconsEditViewModel.this.view.showRefreshing(false, false);
                                }
                                Timber.e(throwable);
                            }
                        }));
    }

    @Override
    public void getWorkspaceFromId(final int wsId) {
        if (this.view != null) {
            this.view.showRefreshing(true, false);
        }

        // Fetches the workspace list, narrows it to the one whose id matches wsId, and passes its
        // title and thumbnail to the view.
        this.disposable.add(this.getWorkspaces()
                .map(this.filter(wsId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Workspace>() {
                               @Override
                               public void accept(@NonNull Workspace workspace) throws Exception {
                                   if (BeaconsEditViewModel.this.view != null) {
                                       BeaconsEditViewModel.this.view.showRefreshing(false, false);
                                   }
                                   BeaconsEditViewModel.this.view.updateLocationLayout(workspace.title, workspace.imgThumb);
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                if (BeaconsEditViewModel.this.view != null) {
                                    BeaconsEditViewModel.this.view.showRefreshing(false, false);
                                }
                                Timber.e(throwable);
                            }
                        }));
    }

    private Flowable<List<Workspace>> getWorkspaces() {
        // The false argument is passed straight to the repository; this class never passes any
        // other value.
        return this.venueRepository.getWorkspaces(false);
    }

    /**
     * Does a linear scan and returns the first workspace whose wsId equals id. For example, with
     * ids [3, 7, 7] and id 7, the first workspace with id 7 is returned. If no workspace matches,
     * the result is null.
     */
    private Function<List<Workspace>, Workspace> filter(final int id) {
        return new Function<List<Workspace>, Workspace>() {
            @Override
            public Workspace apply(@NonNull List<Workspace> workspaces) throws Exception {
                for (Workspace workspace : workspaces) {
                    if (workspace.wsId == id) {
                        return workspace;
                    }
                }
                return null;
            }
        };
    }
}
