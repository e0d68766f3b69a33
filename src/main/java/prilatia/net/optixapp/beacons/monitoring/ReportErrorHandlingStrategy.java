/*
 * Wraps a presence report Single so that each failed attempt is logged and broadcast as a
 * PresenceReportEvent, then retried after a delay. Only IOException failures are retried; any
 * other error ends the stream at once.
 */
package prilatia.net.optixapp.beacons.monitoring;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.beacons.events.PresenceReportEvent;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.utilities.rx.RxBus;

/** Broadcasts and does delayed retry. */
public class ReportErrorHandlingStrategy implements SingleTransformer<Boolean, Boolean> {

    private static final int RETRY_DELAY_SEC = 5;
    private static final int MAX_RETRIES = 24;
    /**
     * Counts IOException retries across every stream this instance is applied to; it is never
     * reset, so streams that reuse one instance share the retry budget.
     */
    private volatile int retryCount = 0;

    @Override
    public SingleSource<Boolean> apply(final Single<Boolean> upstream) {
        // doOnError sits before retryWhen, so the log and broadcast run on every failed attempt,
        // including ones that are later retried.
        return upstream
                .doOnError(log())
                .retryWhen(retryWithDelay());
    }

    private Consumer<Throwable> log() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                BeaconsLog.e("Error sending a presence report to the server: %s", throwable.getMessage());
                RxBus.instance().send(new PresenceReportEvent());
            }
        };
    }

    private Function<Flowable<Throwable>, Publisher<?>> retryWithDelay() {
        return new Function<Flowable<Throwable>, Publisher<?>>() {
            @Override
            public Publisher<?> apply(@NonNull final Flowable<Throwable> source) throws Exception {
                return source.flatMap(new Function<Throwable, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(@NonNull final Throwable throwable) throws Exception {
                        if(throwable instanceof IOException) {
                            // Because of the pre-increment, retries happen for counts 1 to 23: the
                            // 24th IOException is passed on as the error, after at most 23 retries
                            // and about 115 seconds of delays.
                            if(++retryCount < MAX_RETRIES) {
                                BeaconsLog.d("Retrying with %s attempts", String.valueOf(retryCount));
                                // The timer's single item tells retryWhen to resubscribe to
                                // upstream after 5 seconds.
                                return Flowable.timer(RETRY_DELAY_SEC, TimeUnit.SECONDS);
                            } else {
                                BeaconsLog.w("Reporting presence data timed out with error: %s", throwable.getClass().getSimpleName());
                                return Flowable.error(throwable);
                            }
                        } else {
                            return Flowable.error(throwable);
                        }
                    }
                });
            }
        };
    }
}
