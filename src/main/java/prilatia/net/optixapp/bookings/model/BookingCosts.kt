/*
 * Groups booking costs with an optional best member plan and the available plans. aggregated folds
 * several costs into one. Totals are summed, tax percent is averaged and the seat number is set to
 * the count of costs. Plan and cost unit details come from the first cost, so callers get a single
 * summary whatever the list size.
 */
package prilatia.net.optixapp.bookings.model

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.MemberPlan

data class BookingCosts(val data: List<BookingCost>,
                 val bestMemberPlan: MemberPlan? = null,
                 val availablePlanList: List<MemberPlan> = emptyList()) {
   fun first() = data.firstOrNull()

   /**
    * Sums the totals of all costs into one cost; plan and unit details are taken from the first cost.
    */
   fun aggregated(): BookingCost? = when {
      // An empty list gives null; a single cost is returned as the same object, so changes to the
      // result also change the stored cost.
      data.isEmpty() -> null
      data.size == 1 -> first()
      else -> {
         val firstCost = first()!!
         // Starts a new cost from the first cost's workspace, check-in and duration in seconds;
         // the amounts of every cost, the first included, are then added onto it.
         val aggregatedCost = BookingCost(firstCost.workspaceId, firstCost.checkinTimestamp, firstCost.durationAs(TimeUnit.SECONDS).toInt())
         var taxPercent = 0f; data.forEach {
            aggregatedCost.total += it.total
            aggregatedCost.subTotal += it.subTotal
            aggregatedCost.taxTotal += it.taxTotal
            taxPercent += it.taxPercent
         }
         // The tax percent is a plain mean, not weighted by amount: costs at 10, 10 and 13 percent
         // give 11.
         aggregatedCost.taxPercent = taxPercent / data.size
         // plan details from the first cost
         aggregatedCost.planPackageTotal = firstCost.planPackageTotal
         aggregatedCost.planRemainingBefore = firstCost.planRemainingBefore
         aggregatedCost.planRemaining = firstCost.planRemaining
         aggregatedCost.planOverusage = firstCost.planOverusage
         aggregatedCost.planUsed = firstCost.planUsed
         aggregatedCost.planDiscount = firstCost.planDiscount
         aggregatedCost.planTimeUnit = firstCost.planTimeUnit
         aggregatedCost.planName = firstCost.planName
         // cost unit details from the first cost
         aggregatedCost.costUnitCount = firstCost.costUnitCount
         aggregatedCost.costUnitPrice = firstCost.costUnitPrice
         aggregatedCost.costTimeUnit = firstCost.costTimeUnit
         aggregatedCost.planName = firstCost.planName
         aggregatedCost.rate = firstCost.rate
         // The seat number counts the costs, so three costs aggregate as three seats.
         aggregatedCost.seatNumber = data.size
         aggregatedCost.usage = firstCost.usage

         aggregatedCost
      }
   }
}
