/*
 * A job that checks whether any of the signed-in user's payment cards, personal or from any of
 * their organizations, is unverified. sync schedules it to run almost at once. onStartJob injects
 * the repositories and loads the user, then getPaymentList gathers the cards, stores the flag and
 * posts an event on RxBus. Each path ends in jobFinished without rescheduling.
 */
package prilatia.net.optixapp.services

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

import io.reactivex.disposables.CompositeDisposable

import javax.inject.Inject

import kotlin.jvm.JvmStatic

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.payments.model.TeamPaymentMethod
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus

class UnverifiedPaymentService : JobService() {

    companion object {

        /**
         * Scheduling again with this same id replaces a pending job, so repeated sync calls do not
         * pile up.
         */
        internal var JOB_ID = 1051

        /**
         * Trigger payment card verification manually
         *
         * @param context the context used to schedule the job
         */
        @JvmStatic
        fun sync(context: Context) {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // A latency and deadline of 1 ms with no constraints let the job run as soon as the
            // scheduler allows.
            jobScheduler.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, UnverifiedPaymentService::class.java))
                .setMinimumLatency(1)
                .setOverrideDeadline(1)
                .build())
        }
    }

    /**
     * Kept so that the asynchronous callbacks can call jobFinished after onStartJob has returned.
     */
    private var params: JobParameters? = null
    @Inject lateinit var teamRepository: TeamRepository
    @Inject lateinit var paymentRepository: PaymentRepository
    private var user: User? = null
    private val disposable: CompositeDisposable = CompositeDisposable()

    override fun onStartJob(jobParameters: JobParameters): Boolean {
        params = jobParameters
        PrilatiaApplication.appComponent(this).inject(this)
        user = APIAuthService.getAuthenticatedUser(this)

        if(user == null) {
            jobFinished(jobParameters, false)
        }else {
            getPaymentList()
        }
        // Returning true lets the work continue after onStartJob returns, and each branch ends in
        // jobFinished.
        return true
    }

    override fun onStopJob(jobParameters: JobParameters): Boolean {
        // Returning false asks the scheduler not to retry a stopped job.
        return false
    }

    private fun handleErrors(t: Throwable) {
        jobFinished(params, false)
    }

    private fun getPaymentList() {
        // The cards of each organization are collected into one list and zipped with the user's
        // own cards. For example, team cards [verified] and personal cards [unverified] give a
        // flag of true.
        disposable.add(teamRepository.getUserOrganizations(true)
            .flatMapIterable { it }
            .flatMap { paymentRepository.getCardsWithTeamInfo(it) }
            .toList().toFlowable()
            .zipWith(paymentRepository.getCard(-1, user!!.memberId)) { teamPaymentMethod: List<TeamPaymentMethod>, userPaymentMethod: PaymentMethodInfo ->
                ArrayList<PaymentMethod>().apply {
                    teamPaymentMethod.forEach { addAll(it.cards) }
                    addAll(userPaymentMethod.cards)
                }
            }
            .subscribe({ paymentList ->
                PersistenceUtil.setUnverifiedPaymentMethod(this, paymentList.any { !it.isVerified })
                // The event is sent even for an empty list, which clears the stored flag.
                RxBus.instance().send(Events.UnverifiedPaymentNotification())
                jobFinished(params, false)
            }, { t ->
                handleErrors(t)
            }))
    }
}
