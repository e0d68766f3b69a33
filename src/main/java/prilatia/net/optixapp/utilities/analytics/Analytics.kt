/*
 * Sends screen views, sign-ups, logins and custom events to both Answers and Firebase Analytics,
 * and starts Appsee screen recording, through one process-wide instance obtained with
 * Analytics.getInstance(context). The constructor reads the app name and configures Firebase once.
 * Each tracking method returns early when tracking is off, so callers need no checks of their own.
 */
package prilatia.net.optixapp.utilities.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.IdRes
import android.text.TextUtils
import com.appsee.Appsee
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.crashlytics.android.answers.LoginEvent
import com.crashlytics.android.answers.SignUpEvent
import com.google.firebase.analytics.FirebaseAnalytics
import prilatia.net.optixapp.BuildConfig
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.utilities.SingletonHolder

class Analytics private constructor(context: Context) {

    /**
     * Only the context from the first getInstance call is used, and only during construction, to
     * read the app name and get the Firebase instance.
     */
    companion object: SingletonHolder<Analytics, Context>({ Analytics(it) })

    private val appName = context.getString(R.string.app_name)
    private val isTrackingEnabled: Boolean = true
    private val firebaseAnalytics: FirebaseAnalytics =
            FirebaseAnalytics.getInstance(context).apply {
                setUserProperty("venue_name", appName)
                setAnalyticsCollectionEnabled(isTrackingEnabled)
            }
    /**
     * Recording needs tracking on and an application id ending in "qa", so other builds never
     * start Appsee.
     */
    private val isScreenRecordingEnabled: Boolean =
            isTrackingEnabled && BuildConfig.APPLICATION_ID.endsWith("qa")

    fun startScreenRecording(activity: Activity, @IdRes vararg sensitiveViewIds: Int) {
        if (!isScreenRecordingEnabled) {
            return
        }

        Appsee.start(activity.getString(R.string.appsee_key))
        // A user id is set only for a logged-in user; otherwise the recording carries none.
        if (APIAuthService.isLoggedIn(activity)) {
            Appsee.setUserId(APIAuthService.getUserId(activity).toString())
        }
        Appsee.setLocationDescription(activity.getString(R.string.app_name))

        sensitiveViewIds.forEach {
            Appsee.markViewAsSensitiveById(it)
        }
    }

    fun trackScreen(activity: Activity, screen: Screen) {
        if (!isTrackingEnabled) {
            return
        }

        // A title that TextUtils treats as empty is replaced by screen.fallback. Firebase also
        // always gets the fallback as the screen class name.
        val screenTitle = if (!TextUtils.isEmpty(screen.title)) screen.title else screen.fallback

        // Stored as a Crashlytics key so that crash reports carry the last screen seen.
        Crashlytics.setString("last_visited_screen", screenTitle)

        Answers.getInstance().logContentView(
            ContentViewEvent().putContentName(screenTitle))

        firebaseAnalytics.setCurrentScreen(activity, screenTitle, screen.fallback)
    }

    fun trackSignup(method: String) {
        if (!isTrackingEnabled) {
            return
        }

        Answers.getInstance().logSignUp(
            SignUpEvent().putMethod(method).putSuccess(true).putCustomAttribute("venue", appName))

        val params = Bundle().apply { putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, method) }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params)
    }

    fun trackLogin(method: String) {
        if (!isTrackingEnabled) {
            return
        }

        Answers.getInstance().logLogin(
            LoginEvent().putMethod(method).putSuccess(true).putCustomAttribute("venue", appName))

        // Firebase gets the method under a custom "login_method" key, unlike sign-up, which uses
        // the predefined SIGN_UP_METHOD param.
        val params = Bundle().apply { putString("login_method", method) }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
    }

    @JvmOverloads
    fun trackEvent(name: String, params: Map<String, String>? = null) {
        if (!isTrackingEnabled) {
            return
        }

        // Stays null when params is null, so Firebase logs the event with no parameters and
        // Answers gets the bare custom event. Otherwise each pair goes into both the bundle and
        // the Answers attributes.
        var bundle: Bundle? = null
        val answerEvent = CustomEvent(name)
        params?.let {
            bundle = Bundle()
            for ((key, value) in params) {
                bundle!!.putString(key, value)
                answerEvent.putCustomAttribute(key, value)
            }
        }

        Answers.getInstance().logCustom(answerEvent)
        firebaseAnalytics.logEvent(name, bundle)
    }
}
