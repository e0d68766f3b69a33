/*
 * Wraps the presence data stores behind Rx streams for beacon presence and beacon management. It
 * builds a remote store (PresenceApi) and an in-memory cache. Presence reads can be answered from
 * the cache or the remote store, and every remote presence result is written back into the cache.
 * Reports run on a new thread and deliver on the main thread. The other calls take their threading
 * from RxUtils.flowableWithDefaultThreading. Beacon add, update and delete go straight to the
 * remote store and never touch the cache.
 */
package prilatia.net.optixapp.beacons;

import com.google.gson.Gson;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.model.Measurements;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.beacons.service.PresenceApi;
import prilatia.net.optixapp.beacons.service.PresenceInMemoryCache;
import prilatia.net.optixapp.beacons.service.PresenceLocalDataStore;
import prilatia.net.optixapp.beacons.service.PresenceRemoteDataStore;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.utilities.rx.RxUtils;
import prilatia.net.optixapp.venue.VenueManager;

public final class BeaconsRepository {

    private final PrilatiaApplication app;
    /**
     * Built in the constructor rather than injected, from the same Retrofit, Gson and VenueManager
     * passed in.
     */
    private final PresenceRemoteDataStore remoteDataStore;
    /**
     * Each repository instance owns its own cache, so cached presence lasts only as long as this
     * object.
     */
    private final PresenceLocalDataStore localDataStore;

    @Inject
    public BeaconsRepository(final PrilatiaApplication app, final Retrofit retrofit, final Gson gson, final VenueManager venueManager) {
        this.app = app;
        this.remoteDataStore = new PresenceApi(app, retrofit, gson, venueManager);
        this.localDataStore = new PresenceInMemoryCache();
    }


    /**
     * subscribeOn(Schedulers.newThread()) starts a fresh thread for every subscription. The
     * Boolean result is then handed to the main thread.
     */
    public Single<Boolean> report(final Measurements measurements) {
        return remoteDataStore.report(measurements)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * If invalidateCache is true, only the remote store is queried, and its result still refreshes
     * the cache. Otherwise the cached value is preferred and the remote store is used only if the
     * cache is empty.
     */
    public Flowable<Presence> presence(boolean invalidateCache) {
        // The remote presence stream is converted to a Flowable, buffering items if downstream is
        // slow.
        final Flowable<Presence> remote = remoteDataStore.presence()
                .toFlowable(BackpressureStrategy.BUFFER)
                .doOnNext(new Consumer<Presence>() {
                    @Override
                    public void accept(@NonNull Presence info) throws Exception {
                        // Runs for each remote item before it reaches downstream, so a later call
                        // with invalidateCache false can be answered from the cache.
                        localDataStore.setPresenceStatus(info);
                    }
                });

        final Flowable<Presence> local = localDataStore.presence();

        final Flowable<Presence> response;

        if(invalidateCache) {
            response = remote;
        } else {
            // concat subscribes to remote only after local completes, and take(1) cancels after
            // the first item. If local emits a cached Presence, no network call is made. If local
            // completes empty, remote is subscribed and its first item is returned and cached.
            response = Flowable.concat(local, remote).take(1);
        }

        return response
                .compose(RxUtils.<Presence>flowableWithDefaultThreading());
    }


    /**
     * Remote only; the result is not cached.
     */
    public Flowable<NextBeacon> getNextBeacon() {
        return remoteDataStore.getNextBeacon()
                .compose(RxUtils.<NextBeacon>flowableWithDefaultThreading());
    }

    /**
     * Add, delete and update pass through to the remote store. They return the raw HTTP response
     * and leave the presence cache untouched.
     */
    public Flowable<Response<ResponseBody>> addBeacon(DashboardBeacon beacon) {
        return remoteDataStore.addBeacon(beacon)
                .compose(RxUtils.<Response<ResponseBody>>flowableWithDefaultThreading());
    }

    public Flowable<Response<ResponseBody>> deleteBeacon(int beaconId) {
        return remoteDataStore.deleteBeacon(beaconId)
                .compose(RxUtils.<Response<ResponseBody>>flowableWithDefaultThreading());
    }

    public Flowable<Response<ResponseBody>> updateBeacon(DashboardBeacon beacon) {
        return remoteDataStore.updateBeacon(beacon)
                .compose(RxUtils.<Response<ResponseBody>>flowableWithDefaultThreading());
    }
}
