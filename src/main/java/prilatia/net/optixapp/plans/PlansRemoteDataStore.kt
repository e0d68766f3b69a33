/*
 * Declares the remote plan operations that PlansRepository depends on and PlansApi implements over
 * HTTP, each returning an RxJava Single.
 */
package prilatia.net.optixapp.plans

import io.reactivex.Single
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.utilities.Optional

interface PlansRemoteDataStore {

    fun allPlans(): Single<List<MemberPlan>>

    fun memberPlans(): Single<List<MemberPlan>>

    fun getVenuePlans(venueId: Int): Single<List<MemberPlan>>

    fun findBestPlanForBooking(memberId: Int,
                               wsId: Int,
                               durationInSeconds: Int): Single<Optional<MemberPlan>>

    fun getMemberPlanPrice(memberId: Int,
                           planId: Int,
                           startDate: String,
                           endDate: String?): Single<Invoice>

    /**
     * The nullable planId, startDate and endDate let callers omit those fields, and PlansApi
     * leaves the matching form fields out of the request.
     */
    fun subscribeToPlan(memberId: Int,
                        planId: Int?,
                        startDate: String?,
                        endDate: String?): Single<Optional<Invoice>>
}
