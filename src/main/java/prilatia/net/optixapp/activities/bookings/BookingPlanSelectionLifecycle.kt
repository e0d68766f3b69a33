/*
 * Declares the contract for a plan-selection screen: the view model loads member plans, and the
 * view shows refreshing state, the plans with invoice flags, or an error.
 */
package prilatia.net.optixapp.activities.bookings

import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.utilities.Lifecycle

interface BookingPlanSelectionLifecycle {


  interface ViewModel : Lifecycle.ViewModel {


    fun loadMemberPlans()
  }


  interface View : Lifecycle.View {


    fun showRefreshing(refreshing: Boolean, instant: Boolean)

    fun showMemberPlans(plans: List<MemberPlan>, showMemberInvoice: Boolean, showTeamInvoice: Boolean)

    fun showError(error: Throwable)
  }
}
