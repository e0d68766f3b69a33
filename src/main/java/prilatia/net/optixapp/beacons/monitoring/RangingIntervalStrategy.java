/*
 * Turns a stream into a periodic ranging trigger: once upstream completes, it emits a counter
 * immediately and then every 40 seconds. Only the non-backpressure form is supported.
 */
package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

import java.util.concurrent.TimeUnit;

public class RangingIntervalStrategy implements MeasureStrategy<Object, Object> {

    public static final int RANGING_INTERVAL_IN_SECONDS = 40;

    @Override
    public ObservableTransformer<Object, Object> transform() {
        return new ObservableTransformer<Object, Object>() {
            @Override
            public ObservableSource<Object> apply(final Observable<Object> upstream) {
                // concatWith subscribes to the interval only after upstream completes, so an
                // upstream that never completes produces no ticks.
                return upstream.concatWith(
                        Observable.interval(0, RANGING_INTERVAL_IN_SECONDS, TimeUnit.SECONDS)
                );
            }
        };
    }

    @Override
    public FlowableTransformer<Object, Object> transformWithBackPressure() {
        throw new IllegalStateException("Backpressure not supported!");
    }
}
