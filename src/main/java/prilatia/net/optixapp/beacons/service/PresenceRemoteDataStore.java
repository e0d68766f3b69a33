/*
 * Contract for the remote presence service. report yields a Boolean for submitted measurements,
 * presence and getNextBeacon fetch venue data, and the beacon add, delete and update calls return
 * raw HTTP responses.
 */
package prilatia.net.optixapp.beacons.service;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.Response;

import prilatia.net.optixapp.beacons.model.Measurements;
import prilatia.net.optixapp.beacons.model.NextBeacon;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.dataModels.DashboardBeacon;

/**
 * Presence api interface behavior contract
 */
public interface PresenceRemoteDataStore {
  Single<Boolean> report(Measurements measurements);
  Observable<Presence> presence();
  Flowable<NextBeacon> getNextBeacon();
  Flowable<Response<ResponseBody>> addBeacon(DashboardBeacon beacon);
  Flowable<Response<ResponseBody>> deleteBeacon(int beaconId);
  Flowable<Response<ResponseBody>> updateBeacon(DashboardBeacon beacon);
}
