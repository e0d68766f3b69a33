/*
 * Turns typed address queries into geocoded Address lists for the search view, biased toward the
 * country of the device's last known location. Each query passes through a PublishSubject bus into
 * a Geocoder lookup that adds the current country name to the text and asks for up to ten matches.
 * The lookup runs under the shared threading transformer and reports either the results or a fixed
 * error to the attached view. Attaching a view also starts a lookup that turns the last known
 * location into currentCountry, with a loading state shown meanwhile. Detaching clears the
 * collected subscriptions and the view reference.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;
import prilatia.net.optixapp.utilities.rx.RxUtils;

public class AddressSearchViewModel implements AddressSearchLifecycle.ViewModel {

    /**
     * Collects the search subscriptions so onViewDetached can clear them; the bus subscription is
     * not added here and lasts as long as this object.
     */
    private final CompositeDisposable disposable;
    private Geocoder geocoder;
    private RxLocationProvider locationProvider;
    private AddressSearchLifecycle.View view;

    private PublishSubject<String> bus;
    private PrilatiaApplication app;

    /**
     * Hold the country where the current location of the user belongs. *
     */
    private String currentCountry = "";

    /**
     * Starting query taken from the launch intent; it stays empty when no "query" extra was given.
     */
    private String givenQuery = "";

    @Inject
    public AddressSearchViewModel(PrilatiaApplication application) {
        this.app = application;

        disposable = new CompositeDisposable();
        locationProvider = new RxLocationProvider(app);
        geocoder = new Geocoder(app);
        // The bus exists from construction onward, so searchAddress works even before a view is
        // attached.
        initiateBus();
    }

    @Override
    public void onViewAttached(@NonNull final Lifecycle.View callback) {
        // The cast requires the caller to implement AddressSearchLifecycle.View; any other
        // Lifecycle.View throws a ClassCastException here.
        view = (AddressSearchLifecycle.View) callback;
        getCurrentLocation();
    }

    @Override
    public void onViewDetached() {
        // Subscriptions are cleared before the view is dropped, which stops pending search
        // callbacks that would otherwise call into view.
        RxUtils.clear(disposable);
        view = null;
    }

    @Override
    public void initState(Intent extras) {
        // A null intent, missing extras or a missing "query" key all leave the previous value in
        // place.
        if(extras != null) {
            Bundle bundle = extras.getExtras();
            if(bundle != null && bundle.containsKey("query"))
                givenQuery = bundle.getString("query");
        }
    }

    @Override
    public String getGivenQuery() {
        return givenQuery;
    }

    @Override
    public void searchAddress(String query) {
        // Each query pushed here leads to one geocoder lookup through the bus subscriber.
        bus.onNext(query);
    }
    
    /**
     * Initiate bus listening
     * */
    private void initiateBus(){
        // A PublishSubject only delivers values emitted after a subscriber is attached, so the
        // subscriber is attached as soon as the subject is created.
        bus = PublishSubject.create();
        bus.subscribe(new Consumer<String>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull String value) throws Exception {
                getSearchResults(value);
            }
        });
    }

    /**
     * Invoke {@link #searchGoogleAddress(String, String)} method
     * */
    private void getSearchResults(String value){
        // currentCountry is read when each search starts, so a country found later does not affect
        // a search that is already running.
        disposable.add(searchGoogleAddress(value, currentCountry)
                .compose(RxUtils.<List<Address>>flowableWithDefaultThreading())
                .subscribe(new Consumer<List<Address>>() {
            @Override
            public void accept(@NonNull List<Address> res) throws Exception {
                view.showAddresses(res);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any failure, including a geocoder IOException, reaches the view with this fixed
                // code and text; the message from the throwable is not shown.
                view.showError(-999, "Error on location services", "Error occurred while searching for address");
            }
        }));
    }

    /**
     * Transform the user query to address
     * */
    private Flowable<List<Address>> searchGoogleAddress(final String filter, final String countryCode){

        // Flowable.create puts off the blocking geocoder call until subscription, so it runs on
        // whatever scheduler the composed transformer subscribes on.
        return Flowable.create(new FlowableOnSubscribe<List<Address>>() {
            @Override
            public void subscribe(FlowableEmitter<List<Address>> e) throws Exception {
                List<Address> addressList = new ArrayList<>();
                try {
                    // For example, the filter "12 High Street" with the country "Canada" is sent
                    // as "12 High Street, Canada", and at most 10 matches are requested.
                    addressList = geocoder.getFromLocationName(filter + ", " + countryCode, 10);
                } catch (IOException error) {
                    e.onError(error);
                }
                e.onNext(addressList);
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     *->get the current location
     * -> get the country equals to the GEO position of the user, then use that as a filter
     * when searching for the address.
     * */
    private void getCurrentLocation(){
       if(view != null)
            view.showRefreshing(true, false);

        // flatMap turns the last known location into a country name; every way the stream ends
        // (onNext, onError or onComplete) clears the loading state.
        locationProvider.getLastKnownLocation()
                .flatMap(new Function<Location, Publisher<String>>() {
                    @Override
                    public Publisher<String> apply(@io.reactivex.annotations.NonNull Location location) throws Exception {
                        return getCurrentCountry(location);
                    }
                })
                .compose(RxUtils.<String>flowableWithDefaultThreading())
                .subscribeWith(new ResourceSubscriber<String>() {

                    @Override
                    public void onNext(String value) {

                        if(view != null)
                            view.showRefreshing(false, false);
                        // Only a successful emission updates the country; an error keeps the
                        // previous value.
                        currentCountry = value;
                    }

                    @Override
                    public void onError(Throwable t) {
                        if(view != null)
                            view.showRefreshing(false, false);
                    }

                    @Override
                    public void onComplete() {
                        if(view != null)
                            view.showRefreshing(false, false);
                    }
            });
    }


    /**
     * Return the appropriate country name of the given Location object.
     * Use Geocoder to extract country from the locatoin object.
     * */
    private Flowable<String> getCurrentCountry(final Location location){

        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {

                // A null location yields an empty country without calling the geocoder.
                if(location == null) e.onNext("");
                else {
                    String countryString = "";
                    List<Address> addresses = new ArrayList<>();

                    try {
                        // Only one result is requested, so the loop below reads at most one
                        // address.
                        addresses = geocoder.getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);
                    } catch (IOException ignored) {
                        // A geocoder IOException becomes an empty country instead of an error, so
                        // the subscriber still receives onNext.
                        e.onNext("");
                        return;
                    }

                    // The last address in the list wins; with no addresses the country stays the
                    // empty string set above.
                    for (Address address : addresses) {
                        countryString = address.getCountryName();
                    }

                    e.onNext(countryString);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Returns true as soon as one address's first line equals the filter exactly, with case
     * counted; an empty list gives false.
     */
    private boolean isFilterInAddressList(List<Address> addresses, String filter){

        boolean hasMatch = false;

        for (Address a: addresses){
            if(a.getAddressLine(0).equals(filter)){
                hasMatch = true;
                break;
            }
        }
        
        return hasMatch;
    }
}
