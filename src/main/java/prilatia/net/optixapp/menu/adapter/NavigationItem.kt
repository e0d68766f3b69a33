/*
 * Holds one drawer row; type picks its layout through the constants below, and the name, email and
 * URL fields feed only the profile row.
 */
package prilatia.net.optixapp.menu.adapter

import android.support.annotation.DrawableRes

class NavigationItem(
        val type: Int,
        val title: String,
        @DrawableRes val iconRes: Int,
        var isFirstSectionRow: Boolean,
        var isLastSectionRow: Boolean,
        var showSectionBottomBorder: Boolean,
        val firstName: String = "",
        val lastName: String = "",
        val email: String = "",
        val profileUrl: String = "") {
    var isSelected: Boolean = false
    /**
     * The adapter's setters change this after creation; a count above zero shows a badge, and
     * warningNotification replaces it with "!".
     */
    var notificationCount = 0
    var warningNotification: Boolean = false

    companion object {
        const val NAVIGATION_TYPE_MENU_ITEM = 1
        const val NAVIGATION_TYPE_PROFILE_ITEM = 2
        const val NAVIGATION_TYPE_FOOTER_ITEM = 3
    }
}
