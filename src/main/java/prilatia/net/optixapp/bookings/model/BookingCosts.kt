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
      // An empty cost list yields null rather than throwing.
      data.isEmpty() -> null
      // A single cost is returned as it is, so its own seatNumber is kept.
      data.size == 1 -> first()
      else -> {
         val it = first()!!
         // The duration comes from the first cost only, in whole seconds.
         val aggregatedCost = BookingCost(it.workspaceId, it.checkinTimestamp, it.durationAs(TimeUnit.SECONDS).toInt())
         var taxPercent = 0f; data.forEach {
            aggregatedCost.total += it.total
            aggregatedCost.subTotal += it.subTotal
            aggregatedCost.taxTotal += it.taxTotal
            taxPercent += it.taxPercent
         }
         // A plain average that ignores subtotals: taxes of 10 and 20 give 15.
         aggregatedCost.taxPercent = taxPercent / data.size
         // plan details from the first cost
         aggregatedCost.planPackageTotal = it.planPackageTotal
         aggregatedCost.planRemainingBefore = it.planRemainingBefore
         aggregatedCost.planRemaining = it.planRemaining
         aggregatedCost.planOverusage = it.planOverusage
         aggregatedCost.planUsed = it.planUsed
         aggregatedCost.planDiscount = it.planDiscount
         aggregatedCost.planTimeUnit = it.planTimeUnit
         aggregatedCost.planName = it.planName
         // cost unit details from the first cost
         aggregatedCost.costUnitCount = it.costUnitCount
         aggregatedCost.costUnitPrice = it.costUnitPrice
         aggregatedCost.costTimeUnit = it.costTimeUnit
         aggregatedCost.planName = it.planName
         aggregatedCost.rate = it.rate
         // Counts the costs in the list, so three costs give 3 seats.
         aggregatedCost.seatNumber = data.size
         aggregatedCost.usage = it.usage

         aggregatedCost
      }
   }
}
