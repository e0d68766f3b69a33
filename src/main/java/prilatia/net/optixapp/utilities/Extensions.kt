/*
 * Collects independent top-level helpers used across the app. They cover map filters that drop
 * null or blank values, a SharedPreferences editing block that applies its changes, and string
 * checks that reject null, empty and the literal "null". There are also screen size lookups from
 * an Activity, TextView setters with fallback text, and throw helpers typed as Nothing. None of
 * the functions share state, so they can be called in any order.
 */
package prilatia.net.optixapp.utilities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.support.annotation.DimenRes
import android.support.annotation.StringRes
import android.util.DisplayMetrics
import android.widget.TextView

import com.google.android.gms.location.LocationSettingsResponse

import java.util.HashMap

/**
 * Copies into a new HashMap only the entries whose value is non-null, so the result loses the
 * nullable value type, e.g. {a=1, b=null} gives {a=1}; iteration order is not kept.
 */
fun <T, V> Map<T, V?>.filterNonNulls() : Map<T, V> {
    val map = HashMap<T, V>()
    forEach { (key, value) ->
        value?.let {
            map.put(key, it)
        }
    }
    return map
}

/**
 * Keeps entries whose value has at least one non-whitespace character, e.g. {a="x", b="  ", c=""}
 * gives {a="x"}.
 */
fun <T> Map<T, String>.filterEmptyOrBlank() : Map<T, String> {
    val map = HashMap<T, String>()
    forEach { (key, value) ->
        val validText = if (value.isNullOrBlank()) null else value
        validText?.let {
            map.put(key, it)
        }
    }
    return map
}

/**
 * Leaves the map unchanged when the pair's value is null, so callers can pass optional fields
 * without checking them first.
 */
fun HashMap<String, String>.putIfNotNull(pair: Pair<String, String?>) {
    pair.second?.let { put(pair.first, it) }
}

/**
 * Here this.edit() resolves to the framework's no-argument member, not to this function. The block
 * runs on that one editor and apply() is called afterwards, so the block needn't apply or commit
 * itself.
 */
fun SharedPreferences.edit(func: Editor.() -> Unit) {
    val editor = this.edit()
    editor.func()
    editor.apply()
}

fun Editor.setString(pair: Pair<String, String>): Editor {
    return putString(pair.first, pair.second)
}

fun Editor.setInt(pair: Pair<String, Int>): Editor {
    return putInt(pair.first, pair.second)
}

fun Editor.setBoolean(pair: Pair<String, Boolean>): Editor {
    return putBoolean(pair.first, pair.second)
}

fun String?.isHttpUrl(): Boolean = when {
    this == null -> false
    this.isEmpty() -> false
    this == "null" -> false
    this.startsWith("http://") || this.startsWith("https://") -> true
    else -> false
}

/**
 * Invokes func only for http(s) URLs, passing the string as non-null.
 */
inline fun String?.ifHttpUrl(func: (String) -> Unit) {
    if (this != null && this.isHttpUrl()) func(this)
}

/**
 * Returns the string itself when isHttpUrl() is true, otherwise null.
 */
fun String?.asHttpUrl(): String? = if (this.isHttpUrl().not()) null else this

/**
 * True for any non-empty string other than "null"; whitespace-only strings count as set.
 */
fun String?.isNotNull(): Boolean {
    return this != null && this.isEmpty().not() && this != "null"
}

fun String.emptyAsNull(): String? {
    return if (isEmpty()) null else this
}

fun Int?.toStringNullable() : String? {
    return this?.toString()
}

/**
 * Drops blank entries before joining and returns null rather than "" when none remain, e.g. ["a",
 * "  ", "b"] with ", " gives "a, b".
 */
fun Array<String>.separate(separator: String): String? {
    val newList = filter { !it.isNullOrBlank() }
    return if (newList.isNotEmpty()) newList.joinToString(separator) else null
}

fun Activity.dimen(@DimenRes dimenResID: Int): Int {
    return resources.getDimensionPixelSize(dimenResID)
}

/**
 * Fills a fresh DisplayMetrics from the default display; the result is in pixels.
 */
fun Activity.getScreenWidth(): Int {
    val metrics = DisplayMetrics().also {
        windowManager.defaultDisplay.getMetrics(it)
    }
    return metrics.widthPixels
}

// Named apart on the JVM from getScreenWidth() above, which has the same signature.
val Activity.screenWidth: Int
    @JvmName("screenWidth") get() = getScreenWidth()

fun Activity.getScreenHeight(): Int {
    val metrics = DisplayMetrics().also {
        windowManager.defaultDisplay.getMetrics(it)
    }
    return metrics.heightPixels
}

/**
 * Null or empty text shows the fallback; whitespace-only text is shown as it is.
 */
fun TextView.setText(text: String?, fallback: String) {
    if (text.isNullOrEmpty()) this.text = fallback else this.text = text
}

/**
 * Same rule, but the fallback is a string resource id passed to TextView.setText(Int).
 */
fun TextView.setText(text: String?, @StringRes fallback: Int) {
    if (text.isNullOrEmpty()) this.setText(fallback) else this.text = text
}

/**
 * Ready only when the settings response reports location as both present and usable.
 */
fun LocationSettingsResponse.isLocationReady(): Boolean {
    val locationSettingsStates = locationSettingsStates
    return locationSettingsStates.isLocationPresent && locationSettingsStates.isLocationUsable
}

const val NO_VALUE = -1

/**
 * Typed as Nothing, so it can end an elvis expression such as value ?: failNoValue().
 */
fun failNoValue(text: String = "Value must not be empty"): Nothing = throw IllegalArgumentException(text)

fun notSupported(text: String = "Operation is not supported."): Nothing = throw UnsupportedOperationException(text)

fun securityException(text: String = "Operation not permitted."): Nothing = throw SecurityException(text)

fun illegalState(text: String = "Operation not permitted."): Nothing = throw IllegalStateException(text)

/**
 * Converts each time through AppUtil.getDayMinutes and AppUtil.timeString with this Context and
 * joins the two results as "start - end".
 */
fun Context.getStartToEndTimeString(startTime: Int, endTime: Int): String {
    return "${AppUtil.timeString(this, AppUtil.getDayMinutes(this, startTime))}" +
            " - ${AppUtil.timeString(this, AppUtil.getDayMinutes(this, endTime))}"
}

fun invalidArg(message: String = "Invalid argument"): Nothing {
    throw IllegalArgumentException(message)
}

fun unsupported(message: String = "Unsupported operation"): Nothing {
    throw UnsupportedOperationException(message)
}

/**
 * Builds a new read-only list with each item passed through String.trimUnderscore, e.g.
 * ["opt_one"] gives ["opt one"].
 */
fun List<String>.trimUnderscore(): List<String> {
    val options = mutableListOf<String>()
    with(this) {
        forEach { option ->
            val trimmedText = option.trimUnderscore()
            options.add(trimmedText)
        }
    }
    return options.toList()
}

/**
 * Replaces every underscore, not only leading or trailing ones, e.g. "_a_b_" gives " a b ".
 */
fun String.trimUnderscore(): String {
    return replace("_", " ")
}
