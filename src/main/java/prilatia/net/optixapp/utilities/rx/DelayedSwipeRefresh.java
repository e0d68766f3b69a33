/*
 * Delays a SwipeRefreshLayout's spinner changes so that short-lived refresh states never reach the
 * screen. Each requested state goes into a processor, waits the start delay when it is true or the
 * end delay when it is false, and is dropped if a newer request arrives before that wait ends. The
 * constructor builds and subscribes this pipeline once. After that, setRefreshing only feeds
 * values into it, and the layout is updated on the Android main thread through RxUtils' default
 * threading.
 */
package prilatia.net.optixapp.utilities.rx;

import android.support.v4.widget.SwipeRefreshLayout;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;

import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

public final class DelayedSwipeRefresh {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final int startDelayInMillis;
    private final int endDelayInMillis;
    private final PublishProcessor<Boolean> bus = PublishProcessor.create();

    public static DelayedSwipeRefresh from(@NonNull SwipeRefreshLayout swipeRefreshLayout, int startDelayInMillis, int endDelayInMillis) {
        return new DelayedSwipeRefresh(swipeRefreshLayout, startDelayInMillis, endDelayInMillis);
    }

    private DelayedSwipeRefresh(@NonNull SwipeRefreshLayout swipeRefreshLayout, int startDelayInMillis, int endDelayInMillis) {
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.startDelayInMillis = startDelayInMillis;
        this.endDelayInMillis = endDelayInMillis;

        // onBackpressureLatest keeps only the newest pending value if the main thread falls
        // behind. A stale refresh state is never worth delivering.
        bus
                .onBackpressureLatest()
                .debounce(new Function<Boolean, Publisher<Boolean>>() {
                    @Override
                    public Publisher<Boolean> apply(@NonNull Boolean isRefreshing) throws Exception {
                        // Each value's debounce window is its own delayed copy of itself. With
                        // startDelay 500 and endDelay 200: true at 0 ms, then false at 100 ms,
                        // cancels the true, and false is emitted at 300 ms, so the spinner never
                        // shows. true alone is emitted at 500 ms.
                        return Flowable.just(isRefreshing).delay(isRefreshing ? DelayedSwipeRefresh.this.startDelayInMillis : DelayedSwipeRefresh.this.endDelayInMillis, TimeUnit.MILLISECONDS);
                    }
                })
                .compose(RxUtils.<Boolean>flowableWithDefaultThreading())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean isRefreshing) throws Exception {
                        DelayedSwipeRefresh.this.swipeRefreshLayout.setRefreshing(isRefreshing);
                    }
                });
    }

    /**
     * Only pushes the request into the pipeline. The layout changes after the matching delay, and
     * only if no other request arrives in between.
     */
    public void setRefreshing(boolean refreshing) {
        bus.onNext(refreshing);
    }
}
