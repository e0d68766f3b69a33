/*
 * Wraps cached values in holders that report whether they are still current. It also supplies an
 * RxJava transformer that turns a stream of holders into a stream of their values, dropping any
 * holder that reports itself out of date. The timestamped holder stamps the clock each time a
 * value is set. It treats that value as current until the timeout passes, and invalidating it
 * resets the stamp so the next check fails.
 */
package prilatia.net.optixapp.persistence;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import org.reactivestreams.Publisher;

@Deprecated
public class InMemoryCache {

    /**
     * The filter runs before the map, so getObject is read only from holders that passed
     * isUpToDate; a stale holder yields no item rather than a null.
     */
    protected <T> FlowableTransformer<Optional<T>, T> filterStaleObjects() {
        return new FlowableTransformer<Optional<T>, T>() {
            @Override
            public Publisher<T> apply(Flowable<Optional<T>> upstream) {
                return upstream
                        .filter(new Predicate<Optional<T>>() {
                            @Override
                            public boolean test(@NonNull Optional<T> cachedObject) throws Exception {
                                return cachedObject.isUpToDate();
                            }
                        })
                        .map(new Function<Optional<T>, T>() {
                            @Override
                            public T apply(@NonNull Optional<T> cachedObject) throws Exception {
                                return cachedObject.getObject();
                            }
                        });
            }
        };
    }

    public abstract class Optional<T> {
        private T object;

        public void setObject(T obj) {
            object = obj;
        }

        public T getObject() {
            return object;
        }

        /**
         * Does nothing here; the timestamped holder overrides it to reset its stamp.
         */
        public void invalidate() {
        }

        public abstract boolean isUpToDate();
    }

    public class TimestampedOptional<T> extends Optional<T> {

        private final long timeoutInMillis;
        private long timestamp;

        public TimestampedOptional(long timeoutInMillis) {
            super();
            this.timeoutInMillis = timeoutInMillis;
        }

        @Override
        public void setObject(T obj) {
            super.setObject(obj);
            this.timestamp = System.currentTimeMillis();
        }

        @Override
        public boolean isUpToDate() {
            long now = System.currentTimeMillis();
            // Example: with a timeout of 60000 and a value set at 1000, the value is current up to
            // 60999. At 61000 the difference equals the timeout and the check fails. A null value
            // is never current.
            return getObject() != null && (now - this.timestamp) < timeoutInMillis;
        }

        @Override
        public void invalidate() {
            // A zero stamp makes the difference the whole clock reading, which is far beyond any
            // practical timeout.
            timestamp = 0;
        }
    }
}
