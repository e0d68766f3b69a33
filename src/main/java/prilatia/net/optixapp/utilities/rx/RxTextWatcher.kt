/*
 * Turns an EditText's text changes into callbacks, optionally debounced. The watcher registered at
 * construction pushes each afterTextChanged into a subject; onTextChanged subscribes, unwraps
 * values through getIfPresent and applies the debounce from debounceHits, which must be called
 * first.
 */
package prilatia.net.optixapp.utilities.rx

import android.text.Editable
import android.widget.EditText
import io.reactivex.BackpressureStrategy
import io.reactivex.FlowableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.OptixViewUtils

class RxTextWatcher private constructor(private val editText: EditText) {

    companion object {

        @JvmStatic
        fun from(editText: EditText) = RxTextWatcher(editText)
    }

    /**
     * Hot subject: changes made before onTextChanged subscribes are not replayed.
     */
    private val subject: PublishSubject<Optional<CharSequence>> = PublishSubject.create()

    private val watcher = object : OptixViewUtils.TextWatcherAdapter() {
        override fun afterTextChanged(s: Editable?) = subject.onNext(Optional.of(s))
    }

    private var debounceInMillis: Long = 0

    init {
        editText.addTextChangedListener(watcher)
    }

    fun debounceHits(timeout: Long, unit: TimeUnit): RxTextWatcher {
        // Converts to whole milliseconds, truncating: 2 SECONDS gives 2000, while 500 MICROSECONDS
        // gives 0 and disables debouncing.
        debounceInMillis = TimeUnit.MILLISECONDS.convert(timeout, unit)
        return this
    }

    /**
     * Each call adds a separate subscription; errors go to the empty handler and are ignored.
     */
    fun onTextChanged(func: (CharSequence) -> Unit) {
        subject
                .toFlowable(BackpressureStrategy.LATEST)
                .getIfPresent()
                .compose(debounceComposer())
                .subscribe({ s -> func.invoke(s) }, {})
    }

    private fun debounceComposer(): FlowableTransformer<CharSequence, CharSequence> =
        FlowableTransformer { flowable ->
            if (debounceInMillis > 0) {
                // Timing runs on the main thread, so func gets the latest text only after the
                // field stays unchanged for the interval.
                flowable.debounce(debounceInMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            } else {
                flowable
            }
        }
}
