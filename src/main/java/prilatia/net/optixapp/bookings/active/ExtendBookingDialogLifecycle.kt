/*
 * Declares the contract between the extend-booking dialog and its view model. The view model
 * exposes the active booking and the option list and saves and restores them through a Bundle. The
 * view receives replacement option lists, with or without an error.
 */
package prilatia.net.optixapp.bookings.active

import android.os.Bundle

import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle

interface ExtendBookingDialogLifecycle {
  interface ViewModel: Lifecycle.ViewModel {
    val activeBookingInfo: BookingInfo
    val bookingCostInfoList: List<ExtendedBookingCostInfo>

    fun restoreState(savedState: Bundle?)

    fun saveState(outState: Bundle?)
  }

  interface View: Lifecycle.View {
    fun showValidationError(e: Throwable, infos: List<ExtendedBookingCostInfo>)
    fun showExtendingBookingOptions(infos: List<ExtendedBookingCostInfo>)
  }
}
