/*
 * Sits between callers and PlansRemoteDataStore, forwarding each call and applying
 * withDefaultThreading to all of them except findBestPlanForBooking. List results are turned from
 * Singles into Flowables. The best-plan lookup fills in the member id from AuthManager, so callers
 * pass only the workspace and the duration.
 */
package prilatia.net.optixapp.plans

import io.reactivex.Flowable
import io.reactivex.Single
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

class PlansRepository(private val remoteDataStore: PlansRemoteDataStore,
                      private val authManager: AuthManager) {

    fun getMemberPlans(): Flowable<List<MemberPlan>> {
        // toFlowable emits the single list and then completes, so subscribers get one value and no
        // later updates.
        return remoteDataStore.memberPlans().toFlowable().withDefaultThreading()
    }

    fun findBestPlanForBooking(wsId: Int, duration: Int): Single<Optional<MemberPlan>> =
        remoteDataStore.findBestPlanForBooking(authManager.memberId(), wsId, duration)

    fun getVenuePlans(venueId: Int): Flowable<List<MemberPlan>> {
        return remoteDataStore.getVenuePlans(venueId).toFlowable().withDefaultThreading()
    }

    fun getMemberPlanPrice(memberId: Int, planId: Int, startDate: String, endDate: String?): Single<Invoice> =
        remoteDataStore.getMemberPlanPrice(memberId, planId, startDate, endDate).withDefaultThreading()

    fun subscribeToPlan(memberId: Int,
                        planId: Int?,
                        startDate: String?,
                        endDate: String?): Single<Optional<Invoice>>
        = remoteDataStore.subscribeToPlan(memberId, planId, startDate, endDate).withDefaultThreading()

}
