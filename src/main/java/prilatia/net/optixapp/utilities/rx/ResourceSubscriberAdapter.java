package prilatia.net.optixapp.utilities.rx;

import io.reactivex.subscribers.ResourceSubscriber;

/**
 * A ResourceSubscriber that ignores every signal; subclass it to handle only the ones needed.
 */
public class ResourceSubscriberAdapter<T> extends ResourceSubscriber<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable t) {
    }

    @Override
    public void onComplete() {
    }
}
