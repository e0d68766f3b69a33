/*
 * Static RxJava helpers: disposal that tolerates null, transformers that hold a result back until
 * a minimum time has passed, transformers that subscribe on the IO scheduler and observe on the
 * Android main thread, and a combiner that flags favourite workspaces inside the full list. Both
 * delay transformers zip the source with a one-shot timer. The Flowable variant also runs that
 * timer through flowableWithDefaultThreading.
 */
package prilatia.net.optixapp.utilities.rx;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Publisher;

import prilatia.net.optixapp.dataModels.Workspace;

public final class RxUtils {

    /**
     * Throwing here means the class cannot be instantiated even through reflection.
     */
    private RxUtils() {
        throw new AssertionError("No instances.");
    }

    /**
     * Returns true only when this call did the disposing. Null or already-disposed input returns
     * false and does nothing.
     */
    public static boolean disposeIfNot(Disposable disposable) {
        if ((disposable != null) && !disposable.isDisposed()) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    /**
     * clear disposes every contained Disposable but leaves the composite usable for new additions,
     * unlike dispose. A null composite is ignored.
     */
    public static void clear(CompositeDisposable disposable) {
        if (disposable != null) {
            disposable.clear();
        }
    }


    public static <T> ObservableTransformer<T, T> withFastestDelay(final int delayInMillis) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> source) {
                // zip pairs the first source item with the timer's single tick. An item arriving
                // at 100 ms with delayInMillis 500 comes out at 500 ms, and one arriving at 800 ms
                // comes out at 800 ms. Because the timer completes after one tick, zip completes
                // after the first pair, so only the first source item ever passes.
                Observable<Long> second = Observable.timer(delayInMillis, TimeUnit.MILLISECONDS);
                return source.zipWith(second, new BiFunction<T, Long, T>() {
                    @Override
                    public T apply(@NonNull T t, @NonNull Long aLong) throws Exception {
                        return t;
                    }
                });
            }
        };
    }

    public static <T> FlowableTransformer<T, T> withFlowableFastestDelay(final int delayInMillis) {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // The timer is subscribed on IO and observed on the main thread. When the timer
                // fires after the source item, the zipped result is therefore emitted from the
                // main thread. Otherwise it comes from whatever thread the upstream uses.
                Flowable<Long> second =
                        Flowable
                                .timer(delayInMillis, TimeUnit.MILLISECONDS)
                                .compose(RxUtils.<Long>flowableWithDefaultThreading());
                return upstream.zipWith(
                        second,
                        new BiFunction<T, Long, T>() {
                            @Override
                            public T apply(@NonNull T t, @NonNull Long aLong) throws Exception {
                                return t;
                            }
                        }
                );
            }
        };
    }

    public static <T> ObservableTransformer<T, T> withDefaultThreading() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // The second argument, delayError true, makes an upstream error wait until the
                // items already queued for the main thread have been delivered.
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread(), true);
            }
        };
    }

    public static <T> FlowableTransformer<T, T> flowableWithDefaultThreading() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread(), true);
            }
        };
    }

    /**
     * Marks, in place, each workspace in allWorkspaces that equals a favourite, and returns that
     * same list rather than a new one. Matching relies on Workspace.equals. Flags are only ever
     * set to true, never cleared, so an element that was already marked keeps its mark even if it
     * is no longer among the favourites.
     */
    public static BiFunction<List<Workspace>, List<Workspace>, List<Workspace>> findFavoriteWorkspacesFunction() {
        return new BiFunction<List<Workspace>, List<Workspace>, List<Workspace>>() {
            @Override
            public List<Workspace> apply(@NonNull List<Workspace> favoriteWorkspaces, @NonNull List<Workspace> allWorkspaces) throws Exception {
                for (Workspace favoriteWorkspace : favoriteWorkspaces) {
                    if (allWorkspaces.contains(favoriteWorkspace)) {
                        // indexOf returns the first equal element, so if allWorkspaces holds
                        // duplicates only that first one is flagged.
                        Workspace w = allWorkspaces.get(allWorkspaces.indexOf(favoriteWorkspace));
                        w.isFavorite = true;
                    }
                }
                return allWorkspaces;
            }
        };
    }

}
