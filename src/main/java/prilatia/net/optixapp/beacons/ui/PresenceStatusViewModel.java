/*
 * Loads the user's presence from BeaconsRepository and pushes it to an attached view. It reloads
 * whenever a PresenceReportEvent appears on the app-wide RxBus. onViewAttached stores the view and
 * starts listening, while onViewDetached drops the view and clears every subscription, including
 * loads started by getPresenceStatus.
 */
package prilatia.net.optixapp.beacons.ui;

import android.support.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import javax.inject.Inject;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.model.Presence;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter;
import prilatia.net.optixapp.utilities.rx.RxBus;

final class PresenceStatusViewModel implements PresenceStatusLifecycle.ViewModel {
    private final BeaconsRepository repository;
    private final CompositeDisposable disposable;
    private PresenceStatusLifecycle.View view;

    @Inject
    PresenceStatusViewModel(BeaconsRepository repository) {
        this.repository = repository;
        this.disposable = new CompositeDisposable();
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View callback) {
        // The cast throws ClassCastException if the callback does not implement
        // PresenceStatusLifecycle.View.
        view = (PresenceStatusLifecycle.View) callback;
        subscribeOnDataChanges();
    }

    @Override
    public void onViewDetached() {
        view = null;
        // clear disposes the current subscriptions but leaves the composite reusable for the next
        // attach.
        disposable.clear();
    }

    private void subscribeOnDataChanges() {
        disposable.add(RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object event) throws Exception {
                        // Other bus events are ignored; a presence report forces a reload that
                        // skips the cache.
                        if (event instanceof PresenceReportEvent) {
                            getPresenceStatus(true);
                        }
                    }
                }));
    }

    @Override
    public void getPresenceStatus(boolean invalidateCache) {
        // Each call adds another subscription to the composite; a failed load reaches the view as
        // a null presence instead of an error.
        disposable.add(repository.presence(invalidateCache)
                .subscribeWith(new ResourceSubscriberAdapter<Presence>() {
                    @Override
                    public void onNext(Presence presence) {
                        view.showPresenceStatus(presence);
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.showPresenceStatus(null);
                    }
                }));
    }
}
