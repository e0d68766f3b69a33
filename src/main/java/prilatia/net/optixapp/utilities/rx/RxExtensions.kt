/*
 * Extension helpers for RxJava 2 streams that place work on threads, delay callbacks onto the
 * Android main thread, log errors, turn HTTP response bodies into JSON values, and flatten
 * Optional-valued Flowables. The helpers compose: withDefaultThreading is onNewThread followed by
 * observeOnMain, and getOrSwitchTo builds on getOrEmpty.
 */
package prilatia.net.optixapp.utilities.rx

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import prilatia.net.optixapp.api.PlainJsonResponseConverter
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.utilities.Optional
import timber.log.Timber

fun <T> Flowable<T>.observeOnMain(): Flowable<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Flowable<T>.onNewThread(): Flowable<T> {
    return subscribeOn(Schedulers.newThread())
}

fun <T> Flowable<T>.withDefaultThreading(): Flowable<T> {
    return onNewThread().observeOnMain()
}

/**
 * Because observeOn comes first, func and every operator after it run on the main thread.
 */
fun <T> Flowable<T>.doOnMain(func: (T) -> Unit): Flowable<T> {
    return observeOn(AndroidSchedulers.mainThread()).doOnNext(func)
}

fun <T> Single<T>.observeOnMain(): Single<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.onNewThread(): Single<T> {
    return subscribeOn(Schedulers.newThread())
}

fun <T> Single<T>.withDefaultThreading(): Single<T> {
    return onNewThread().observeOnMain()
}

/**
 * Disposing the returned Disposable before millis elapse cancels the callback.
 */
fun delay(millis: Long, onComplete: () -> Unit = {}): Disposable {
    return Completable.timer(millis, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onComplete)
}

fun runOnUIWithSecDelay(onComplete: () -> Unit = {}): Disposable {
    return Completable.timer(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onComplete)
}

// Zips with a timer so the first item is not emitted before the given time has passed
fun <T> Flowable<T>.notBeforeMillis(millis: Long): Flowable<T> {
    // Flowable.timer emits once, so the zipped stream carries at most the first upstream item,
    // released when both it and the timer are ready, e.g. an item at 200 ms with millis 500
    // arrives at 500 ms.
    return compose {
        it.zipWith(Flowable.timer(millis, TimeUnit.MILLISECONDS),
        BiFunction<T, Long, T> { t, _ ->
            t
        })
    }
}

// Zips with a timer so the first item is not emitted before the given time has passed
fun <T> Flowable<T>.notBefore(time: Long, unit: TimeUnit): Flowable<T> {
    return compose {
        it.zipWith(Flowable.timer(time, unit),
        BiFunction<T, Long, T> { t, _ ->
            t
        })
    }
}

fun <T> Single<RetrofitResponse<T>>.unwrap(): Single<T> {
    // A failed status throws inside map, so the Single ends with that exception instead of a
    // value.
    return map { (status, obj) ->
        if (!status.isSuccess) {
            throw VolleyNetworkException(status.code, status.message, "")
        }

        obj
    }
}

fun <T> Single<T>.logErrors(): Single<T> {
    // Logging is only a side effect; the error still reaches the subscriber.
    return doOnError {
        Timber.e(it)
    }
}

fun <T> Flowable<T>.logErrors(): Flowable<T> {
    return doOnError {
        Timber.e(it)
    }
}

fun Single<ResponseBody>.convertToJson(): Single<JSONObject> {
    // Parsing runs inside map, so any exception the converter throws becomes the Single's error.
    return map {
        PlainJsonResponseConverter(it).convert()
    }
}

fun Single<ResponseBody>.convertToJsonArray(): Single<JSONArray> {
    return map {
        PlainJsonResponseConverter(it).convertAsArray()
    }
}

fun Single<ResponseBody>.convertToBoolean(): Single<Boolean> {
    return map {
        PlainJsonResponseConverter(it).convertAsBoolean()
    }
}

fun <T> Flowable<Optional<T>>.getIfPresent(): Flowable<T> {
    return filter { it.isPresent }.map { it.getOrThrow() }
}

fun <T> Flowable<Optional<T>>.getOrEmpty(): Flowable<T> {
    // An absent Optional maps to an empty inner Flowable and yields nothing.
    return flatMap {
        if (it.isPresent) Flowable.just(it.getOrThrow()) else Flowable.empty()
    }
}

fun <T> Flowable<Optional<T>>.getOrSwitchTo(other: Flowable<T>): Flowable<T> {
    // other is used only if the upstream completes with no present value, e.g. [absent, absent]
    // switches to other, while [absent, present(3)] yields just 3.
    return getOrEmpty().switchIfEmpty(other)
}
