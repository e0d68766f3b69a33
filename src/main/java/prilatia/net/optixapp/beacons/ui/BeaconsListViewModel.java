/*
 * Drives the beacons list screen. It builds the list from the venue's workspaces, the last stored
 * ranging result and the workspace list, then filters, sorts and searches it before handing it to
 * the attached view. loadBeacons is the single entry point: searchBeacons and each
 * PresenceReportEvent from the RxBus call it again with the current filter. The view must be
 * attached before a load starts, since the feature check and the observer call it directly.
 * Detaching disposes all subscriptions, and both attaching and detaching restart beacon ranging.
 */
package prilatia.net.optixapp.beacons.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter;
import prilatia.net.optixapp.utilities.rx.RxBus;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueRepository;

final class BeaconsListViewModel implements BeaconsListLifecycle.ViewModel {

    private final PrilatiaApplication app;
    private final VenueRepository venueRepository;
    private final CompositeDisposable disposable;
    private final MeasurementsStorage measurementsStorage;

    /**
     * Set on attach and not cleared on detach; the observer callbacks and the feature check write
     * to it.
     */
    private BeaconsListLifecycle.View view;
    /**
     * Read by filter() when the pipeline runs, not when it is built, and reused by searchBeacons
     * and by presence events.
     */
    private @BeaconsListLifecycle.Filter int activeFilter = BeaconsListLifecycle.FILTER_ALL;
    /**
     * Null means no search; it is set only through searchBeacons.
     */
    private String searchQuery = null;
    private Disposable loadDisposable = null;
    /**
     * True while a forced load is pending; it is cleared in onComplete or onError, so any reload
     * issued before then is forced too.
     */
    private boolean loadForced = false;

    BeaconsListViewModel(PrilatiaApplication app,
                         VenueRepository venueRepository,
                         MeasurementsStorage measurementsStorage) {

        this.app = app;
        this.venueRepository = venueRepository;
        this.measurementsStorage = measurementsStorage;
        disposable = new CompositeDisposable();

    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View callback) {
        view = (BeaconsListLifecycle.View) callback;
        // The bus subscription goes into the same CompositeDisposable as the loads, so
        // onViewDetached ends both.
        subscribeOnRanging();
        BeaconsMachine.restartBeaconsRanging(app);
    }

    @Override
    public void onViewDetached() {
        // clear() disposes every subscription, including the current load and the bus listener,
        // but leaves the CompositeDisposable usable for the next attach.
        disposable.clear();
        BeaconsMachine.restartBeaconsRanging(app);
    }

    @Override
    public boolean startWithForceRefresh(Intent intent) {
        Bundle extras = intent.getExtras();
        // True only when extras exist, contain the key and hold true for it; missing extras or a
        // missing key give false.
        return !(extras == null || !extras.containsKey(OptixNavUtils.Misc.INTENT_FORCE_REFRESH)) && extras.getBoolean(OptixNavUtils.Misc.INTENT_FORCE_REFRESH, false);
    }

    @Override
    public void loadBeacons(int filter, boolean forceRefresh) {

        // When the feature is off nothing is loaded and activeFilter keeps its old value.
        if (!Features.with(this.app).hasFeature("feature.beacons")) {
            view.showPresenceFeatureMissing();
        }
        else {
            activeFilter = filter;
            // Order matters. The range filter and venue filter run before sorting, and search runs
            // last on the sorted list. Each call replaces the previous load, which is disposed; a
            // forced load that has not ended keeps its replacement forced.
            if (loadDisposable != null) {
                disposable.remove(loadDisposable);
            }
            forceRefresh = forceRefresh || loadForced;
            loadForced = forceRefresh;
            // Kept apart from the composite so the next call can find and remove exactly this
            // load.
            loadDisposable = getBeacons(forceRefresh)
                    .map(filter())
                    .map(filterByVenueLocation())
                    .map(sortByDistance())
                    .map(search())
                    .compose(RxUtils.flowableWithDefaultThreading())
                    .subscribeWith(new BeaconsObserver());
            disposable.add(loadDisposable);
        }
    }

    @Override
    public void searchBeacons(String query) {
        searchQuery = query;
        // The query stays in searchQuery, so later reloads from filter changes or presence events
        // keep applying it.
        loadBeacons(activeFilter, false);
    }

    private Flowable<List<BeaconsListItem>> getBeacons(boolean forceRefresh) {
        // zip pairs emissions by position. getRangedBeacons emits a single list through
        // fromCallable, so at most one combined list reaches the observer per load.
        // venueRepository.getWorkspaces is subscribed twice: once here and once inside
        // getDashboardBeacons.
        return Flowable.zip(
                getDashboardBeacons(forceRefresh),
                getRangedBeacons(),
                venueRepository.getWorkspaces(forceRefresh),
                new Function3<List<DashboardBeacon>, List<BeaconInfo>, List<Workspace>, List<BeaconsListItem>>() {
                    @Override
                    public List<BeaconsListItem> apply(List<DashboardBeacon> dashboardBeacons,
                                                       List<BeaconInfo> rangedBeacons,
                                                       List<Workspace> workspaces) throws Exception {

                        return createBeaconsListItems(dashboardBeacons, rangedBeacons, workspaces);
                    }
                });
    }

    private void subscribeOnRanging() {

        // Every other event type on the bus is ignored; a presence report triggers a non-forced
        // reload with the active filter on the main thread.
        disposable.add(RxBus.instance()
                .observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object event) throws Exception {
                        if (event instanceof PresenceReportEvent) {
                            loadBeacons(activeFilter, false);
                        }
                    }
                }));
    }

    private Flowable<List<DashboardBeacon>> getDashboardBeacons(boolean forceRefresh) {
        return venueRepository.getWorkspaces(forceRefresh)
                .map(new Function<List<Workspace>, List<DashboardBeacon>>() {
                    @Override
                    public List<DashboardBeacon> apply(@io.reactivex.annotations.NonNull List<Workspace> workspaces) throws Exception {
                        // Workspaces with a null or empty beacon list add nothing; beacons keep
                        // workspace order.
                        List<DashboardBeacon> beacons = new ArrayList<>();
                        for (Workspace ws : workspaces) {
                            if (ws.getBeacons() != null && !ws.getBeacons().isEmpty()) {
                                beacons.addAll(ws.getBeacons());
                            }
                        }
                        return beacons;
                    }
                });
    }

    private Flowable<List<BeaconInfo>> getRangedBeacons() {
        return Flowable.fromCallable(new Callable<List<BeaconInfo>>() {
            @Override
            public List<BeaconInfo> call() throws Exception {
                // Read when the load is subscribed, so each load sees the latest stored ranging. A
                // missing event, or one without beacons, gives an empty list, and then every item
                // gets the out-of-range distance.
                RangingEvent ev = measurementsStorage.getLastRanging();
                return ev != null && ev.hasBeacons() ? ev.getBeaconInfos() : Collections.<BeaconInfo>emptyList();
            }
        });
    }

    private Function<List<BeaconsListItem>, List<BeaconsListItem>> filter() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> allBeacons) throws Exception {

                final List<BeaconsListItem> list;
                // With FILTER_IN_RANGE only items that matched a ranged beacon pass; with
                // FILTER_ALL the input list is passed on unchanged.
                if (BeaconsListLifecycle.FILTER_IN_RANGE == activeFilter) {
                    list = new ArrayList<>();
                    for (BeaconsListItem item : allBeacons) {
                        if (item.isWithinRange()) {
                            list.add(item);
                        }
                    }
                }
                else {
                    list = allBeacons;
                }
                return list;
            }
        };
    }

    private Function<List<BeaconsListItem>, List<BeaconsListItem>> filterByVenueLocation() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> allBeacons) throws Exception {

                final List<BeaconsListItem> filteredBeacons = new ArrayList<>();
                for (BeaconsListItem item : allBeacons) {
                    // Items without a dashboard beacon are dropped, and the selected venue
                    // location id is read from PersistenceUtil again for each item.
                    if (item.getDashboardBeacon() != null &&
                            item.getDashboardBeacon().getVenueLocationId() == PersistenceUtil.getSelectedVenueLocationId(app)) {
                        filteredBeacons.add(item);
                    }
                }
                return filteredBeacons;
            }
        };
    }

    private Function<List<BeaconsListItem>, List<BeaconsListItem>> sortByDistance() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> allBeacons) throws Exception {
                // Sorts in place, and the input is always the new list built by
                // filterByVenueLocation. Nearest beacons come first and out-of-range ones last.
                Collections.sort(allBeacons);
                return allBeacons;
            }
        };
    }

    private Function<List<BeaconsListItem>, List<BeaconsListItem>> search() {
        return new Function<List<BeaconsListItem>, List<BeaconsListItem>>() {
            @Override
            public List<BeaconsListItem> apply(@NonNull List<BeaconsListItem> all) throws Exception {

                // Matching is a case-insensitive substring test on the beacon name or the
                // workspace name; for example, the query ro keeps a beacon named Front Room. A
                // null query keeps every item.
                if (searchQuery != null) {
                    String query = searchQuery.toLowerCase();
                    List<BeaconsListItem> searched = new ArrayList<>();
                    for (BeaconsListItem item : all) {
                        String name = item.getBeaconName() == null ? "" : item.getBeaconName().toLowerCase();
                        String ws = item.getWorkspaceName() == null ? "" : item.getWorkspaceName().toLowerCase();
                        if (name.contains(query) || ws.contains(query)) {
                            searched.add(item);
                        }
                    }
                    all = searched;
                }

                return all;
            }
        };
    }

    private List<BeaconsListItem> createBeaconsListItems(@NonNull List<DashboardBeacon> dashboardBeacons,
                                                         @NonNull List<BeaconInfo> rangedBeacons,
                                                         @NonNull List<Workspace> workspaces) {

        // One item per dashboard beacon, in the same order; sorting happens later in the pipeline.
        List<BeaconsListItem> items = new ArrayList<>(dashboardBeacons.size());

        for (DashboardBeacon b : dashboardBeacons) {
            BeaconsListItem item = BeaconsListItem.create(b, rangedBeacons, workspaces);
            items.add(item);
        }

        return items;
    }

    private final class BeaconsObserver extends ResourceSubscriberAdapter<List<BeaconsListItem>> {

        /**
         * onStart runs on subscription, so the refresh indicator shows as soon as a load begins.
         */
        @Override
        protected void onStart() {
            super.onStart();
            view.showRefreshing(true);
        }

        @Override
        public void onNext(List<BeaconsListItem> beaconsListItems) {
            view.showBeacons(beaconsListItems);
        }

        @Override
        public void onError(Throwable e) {
            BeaconsLog.e(e);
            loadForced = false;
            view.showRefreshing(false);
        }

        @Override
        public void onComplete() {

            loadForced = false;
            view.showRefreshing(false);

            // After each completed load, a missing Bluetooth permission or no location permission
            // at all asks for BLUETOOTH_ADMIN and fine location together. Otherwise the view is
            // told whether Bluetooth is enabled.
            if (!DeviceMetrics.isBluetoothPermissionGranted(app) ||
                    !DeviceMetrics.hasAnyLocationPermissionGranted(app)) {
                view.showMissingPermissions(Manifest.permission.BLUETOOTH_ADMIN,
                                            Manifest.permission.ACCESS_FINE_LOCATION);
            }

            else {
                view.showEnableBluetoothWarning(DeviceMetrics.isBluetoothEnabled());
            }

        }

    }

}
