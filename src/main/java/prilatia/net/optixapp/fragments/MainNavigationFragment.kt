/*
 * Base for top-level navigation screens. Subclasses supply a title resource and a navigation id,
 * and may override the scroll-state and refresh hooks, whose defaults do nothing. Shared deep-link
 * paths are routed to their screens. Web links open in a browser tab, and any other path shows a
 * toast. A helper scrolls a list so that a chosen item lands at the top.
 */
package prilatia.net.optixapp.fragments

import android.os.Parcelable
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.widget.Toast
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.connect.directory.DirectoryPickerActivity
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.isHttpUrl

abstract class MainNavigationFragment : Fragment() {

    /**
     * The annotation goes on the generated getter, so lint checks that implementations return a
     * string resource id.
     */
    @get:StringRes
    abstract val pageTitleResId: Int

    abstract val navigationId: Int

    open fun getCurrentScrollState(): Parcelable? {
        // Default implementation has no scroll state
        return null
    }

    /**
     * Subclasses decide what forceLoading changes; the base ignores it.
     */
    open fun refreshContent(forceLoading: Boolean) {
        // Default implementation does nothing
    }

    open fun openSharedDeepLinks(linkUrl: String) {

        // Without an attached context no screen can be opened, so the link is silently ignored.
        if (context == null)
            return

        // Matching is exact equality on the whole path, with no prefix, trailing-slash or query
        // handling, so "invoices/" falls through to the else branch.
        when (linkUrl) {

            "bookings/desk/future" ->
                OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_DESK)

            "bookings/desk/past" ->
                OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_DESK)

            "bookings/room/future" ->
                OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_ROOM)

            "bookings/room/past" ->
                OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_ROOM)

            "community/directory" ->
                OptixNavUtils.Connect.openDirectory(context)

            "community/directory/teams" ->
                OptixNavUtils.Organizations.showTeamDirectoryList(context)

            "invoices" ->
                OptixNavUtils.Payments.showInvoices(context)

            "issues/create" ->
                OptixNavUtils.ReportIssue.selectIssue(context)

            "messages" ->
                OptixNavUtils.Connect.openChatHistory(context)

            "messages/create" ->
                DirectoryPickerActivity.pick(activity!!, 5)

            "user/edit" ->
                context!!.startActivity(SettingsActivity.getStartingIntent(context!!))

            "user/payment-methods" ->
                OptixNavUtils.Payments.showAllPaymentMethods(context)

            "user/profile" ->
                OptixNavUtils.Connect.showMyProfileForResult(activity, 6)

            "teams" ->
                OptixNavUtils.Organizations.showTeamsOverView(context)

            "plans" ->
                OptixNavUtils.Organizations.showPlans(context)

            else -> {

                // Unmatched paths that isHttpUrl accepts open in a browser tab; any other path
                // only shows a toast and navigates nowhere.
                if (linkUrl.isHttpUrl()) {
                    OptixNavUtils.openChromeTab(activity, linkUrl)
                } else {
                    Toast.makeText(context,
                            "Incorrect deep link url. Please contact the admin.",
                            Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    protected fun smoothScrollTo(recyclerView: RecyclerView, position: Int) {
        // SNAP_TO_START aligns the target item's top with the list's top instead of scrolling just
        // far enough to show the item.
        val linearSmoothScroller = object : LinearSmoothScroller(context) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        linearSmoothScroller.targetPosition = position
        // Throws ClassCastException unless the list uses a LinearLayoutManager or a subclass such
        // as GridLayoutManager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.startSmoothScroll(linearSmoothScroller)
    }
}
