/*
 * Declares the server-side booking operations, each returning an RxJava Single or Flowable:
 * cancelling and answering invitations, listing and fetching bookings, searching availability,
 * picking member plans, and creating, updating and validating bookings. No shared state or call
 * order is declared, so each call stands alone.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import io.reactivex.Single
import java.util.ArrayList
import java.util.TimeZone
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.BookingInfos
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Workspace

interface BookingsRemoteStorage {
    fun cancelBooking(bookingId: Int): Single<Boolean>
    /**
     * The three invitation responses share one shape: a booking id in, a Single of Boolean out.
     */
    fun maybeBookingInvitation(bookingId: Int): Single<Boolean>
    fun acceptBookingInvitation(bookingId: Int): Single<Boolean>
    fun declineBookingInvitation(bookingId: Int): Single<Boolean>
    fun getBookings(category: APIBookingService.MyBookingsCategory, timeFilter: APIBookingService.MyBookingsTimeFilter): Single<List<BookingInfo>>
    fun getBooking(id: Int): Single<BookingInfo>
    /**
     * Every filter after toInSeconds defaults to null, so callers pass only the filters they need;
     * Kotlin does not let implementations redeclare these defaults, so they inherit them.
     */
    fun getWorkspacesAvailability(organizationId: Int, venueId: Int, bookingType: String, fromInSeconds: Int,
                                  toInSeconds: Int, durationInSeconds: Int? = null,
                                  capacity: Int? = null, groupId: Int? = null, wsId: Int? = null,
                                  amenities: ArrayList<Int>? = null, lowHourlyPrice: Int? = null,
                                  highHourlyPrice: Int? = null, searchTitle: String? = null,
                                  onlyFavorite: Boolean? = null): Single<List<ResourceAvailability>>
    /**
     * A Flowable rather than a Single, so one call may emit more than one MemberPlan.
     */
    fun getBestMemberPlans(workspace: Workspace, checkinTime: Int, checkoutTime: Int, plans: ArrayList<MemberPlan>,
                           multiplier: Int): Flowable<MemberPlan>
    fun getBookingsForWorkspace(workspaceId: Int, timestampInSeconds: Int, timeZone: TimeZone): Single<List<BookingInfoWithUserInfo>>
    /**
     * Unlike updateBooking, none of the nullable arguments default to null, so every caller must
     * pass all ten explicitly.
     */
    fun createBooking(workspacesIds: List<Int>, startInSeconds: Int, durationInSecond: Int?, planId: Int?, planType: MemberPlan.Type?,
                      invoiceType: Invoice.Type?, title: String?, notes: String?, participants: List<String>?, skypeMeeting: Boolean?):
            Single<BookingInfos>

    fun updateBooking(bookingId: Int, startInSeconds: Int? = null, durationInSecond: Int? = null, endNow: Boolean? = null,
                      planId: Int? = null, planType: MemberPlan.Type? = null, title: String? = null,
                      notes: String? = null, participants: List<String>? = null): Single<BookingInfos>

    /**
     * Returns costs, not a booking; durationInSecond is the only required non-id value here, while
     * startInSeconds and bookingId may be null.
     */
    fun validateBooking(workspacesIds: List<Int>, startInSeconds: Int?, bookingId: Int?, durationInSecond: Int, planId: Int?,
                        planType: MemberPlan.Type?, useBestPlan: Int?): Single<BookingCosts>
}
