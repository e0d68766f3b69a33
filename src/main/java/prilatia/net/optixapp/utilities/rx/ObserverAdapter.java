package prilatia.net.optixapp.utilities.rx;

import io.reactivex.observers.DisposableObserver;

/**
 * A disposable Observer that ignores every signal; subclass it to handle only the ones needed.
 */
public class ObserverAdapter<T> extends DisposableObserver<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
