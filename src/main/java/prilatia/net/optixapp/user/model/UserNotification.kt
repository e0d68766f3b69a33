/*
 * Holds the user's notification status from JSON and exposes an up-to-date flag and an optional
 * alert webview.
 */
package prilatia.net.optixapp.user.model

import com.google.gson.annotations.Expose

class UserNotification(
        @Expose private val systemStatus: String,
        @Expose private val unreadMessages: Int,
        @Expose private val showWebview: AlertWebview?
) {

    /**
     * Exact, case-sensitive match; any other status, including empty, counts as out of date.
     */
    val isUpToDate: Boolean
        get() = "available" == systemStatus

    val alertWebview: AlertWebview?
        get() = this.showWebview
}
