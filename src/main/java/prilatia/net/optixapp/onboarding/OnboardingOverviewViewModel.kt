/*
 * Drives the onboarding overview screen from an OnBoardingAssets object that it reads out of the
 * launching intent and then changes in place. It turns that object into a numbered list of steps:
 * public details, private details, plan and payment method. It loads the saved cards and the
 * venue's payout gateway through the repositories, and it may subscribe the member to a plan
 * before moving to the next onboarding page. Results reach the screen only through the nullable
 * view, and all subscriptions sit in one CompositeDisposable that detach clears. initState must
 * run before any method that reads onBoardingAssets.
 */
package prilatia.net.optixapp.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.ArrayList

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.onboarding.Adapter.OnBoardingOptionItem
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * The four repositories are kept for direct calls and are also handed to the
 * OnBoardingRequestManager built below.
 */
class OnboardingOverviewViewModel(private val app: PrilatiaApplication,
                                  private val venueRepository: VenueRepository,
                                  private val paymentRepository: PaymentRepository,
                                  private val userRepository: UserRepository,
                                  private val plansRepository: PlansRepository
                                  ) : OnboardingOverviewLifecycle.ViewModel {



    /**
     * Null while no screen is attached; every callback uses a safe call, so results that arrive
     * after detach are dropped.
     */
    private var view : OnboardingOverviewLifecycle.View? = null
    /**
     * Cleared, not disposed, on detach, so the same container can hold subscriptions again after
     * the view reattaches.
     */
    private val disposable = CompositeDisposable()
    private val requestManager = OnBoardingRequestManager(app, venueRepository, userRepository,paymentRepository, plansRepository)
    /**
     * Reading this before initState assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var onBoardingAssets: OnBoardingAssets
    private var activeOnBoarding : Boolean = false
    /**
     * Replaced with a new list on each getOnBoardingOptionItems call rather than appended to.
     */
    private var optionItemList = ArrayList<OnBoardingOptionItem>()


    override fun initState(intent: Intent) {
        // The extras are declared as a non-null Bundle, so an intent with no extras throws here.
        val extras: Bundle = intent.extras
        var tempOnboardingAsset: OnBoardingAssets? = null
        if (extras.containsKey("on_boarding_assets"))
            // A value of another type makes this cast throw ClassCastException; a stored null
            // fails the non-null cast as well.
            tempOnboardingAsset = extras.get("on_boarding_assets") as OnBoardingAssets
        if (extras.containsKey("active_on_boarding"))
            // If the key is absent, the flag keeps its current value, which is false on a fresh
            // instance.
            activeOnBoarding = extras.getBoolean("active_on_boarding", false)

        // Missing assets fail fast here, so the lateinit field is never left unset after initState
        // returns.
        if (tempOnboardingAsset == null) throw IllegalArgumentException("Error has occured while optaining critical information please restart.")
        else onBoardingAssets = tempOnboardingAsset

    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the attached view does not implement this screen's View
        // interface.
        view = callback as OnboardingOverviewLifecycle.View

    }

    override fun onViewDetached() {
        view = null
        disposable.clear()
    }

    override fun saveState(outState: Bundle) {
        // Under the intent's keys, so initState reads them back after a recreate.
        outState.putParcelable("on_boarding_assets", onBoardingAssets)
        outState.putBoolean("active_on_boarding", activeOnBoarding)
    }

    override fun getOnBoardingAssets() : OnBoardingAssets{
        return onBoardingAssets
    }

    override fun getActiveOnBoarding() : Boolean{
        return activeOnBoarding
    }

    /**
     * Reads only the parameter, not the field of the same name. The counter grows only for steps
     * that are shown, so numbers have no gaps: with the public and private steps hidden, the plan
     * item is "1." and the payment item is "2.".
     */
    override fun getOnBoardingOptionItems(onBoardingAssets: OnBoardingAssets) : ArrayList<OnBoardingOptionItem> {
        optionItemList = ArrayList()
        var counter = 0
        // The public step appears if either the display check or the public user-detail
        // requirement check passes.
        if(OnBoardingAssets.checkPublicUserDetailDisplay(onBoardingAssets,false) || OnBoardingAssets.checkUserDetailRequirements(app, true, false)){
            counter++

            var title = app.getString(R.string.OnBoardingOverview_user_detail_title)
            var subtitle= app.getString(R.string.OnBoardingOverview_user_detail_sub_title)
            var editTitle = app.getString(R.string.OnBoardingOverview_user_detail_edit)
            var done = false
            // The step counts as done only when both the public details and the user detail are
            // set; otherwise the default strings and done = false stay.
            if (OnBoardingAssets.isPublicUserDetailSet(onBoardingAssets)) {
                if(OnBoardingAssets.isUserDetailSet(app,onBoardingAssets, true, true)){
                    title = app.getString(R.string.OnBoardingOverview_user_detail_title)
                    subtitle = app.getString(R.string.OnBoardingOverview_user_detail_sub_title_done)
                    editTitle = app.getString(R.string.OnBoardingOverview_user_detail_done)
                    done = true
                }
            }
            optionItemList.add(OnBoardingOptionItem(
                "$counter. $title",
                subtitle,
                editTitle,
                done,
                OnBoardingOptionItem.OnBoardingOptionItemType.PublicUserDetail )
            )
        }

        if(OnBoardingAssets.checkPrivateUserDetailDisplay(onBoardingAssets,false) || OnBoardingAssets.checkUserDetailRequirements(app, false, false)){
            counter ++

            var title= app.getString(R.string.OnBoardingOverview_private_user_detail_title)
            var subtitle= app.getString(R.string.OnBoardingOverview_private_user_detail_sub_title)
            var editTitle= app.getString(R.string.OnBoardingOverview_private_user_detail_edit)
            var done = false
            if (OnBoardingAssets.isPrivateUserDetailSet(onBoardingAssets)) {
                if(OnBoardingAssets.isUserDetailSet(app,onBoardingAssets, false, true)){
                    title = app.getString(R.string.OnBoardingOverview_private_user_detail_title)
                    subtitle = app.getString(R.string.OnBoardingOverview_private_user_detail_sub_title_done)
                    editTitle = app.getString(R.string.OnBoardingOverview_private_user_detail_done)
                    done = true
                }
            }
            optionItemList.add(OnBoardingOptionItem(
                "$counter. $title",
                subtitle,
                editTitle,
                done,
                OnBoardingOptionItem.OnBoardingOptionItemType.PrivateUserDetail )
            )
        }

        if(OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets)){
            counter ++

            var title= app.getString(R.string.OnBoardingOverview_plan_title)
            var subtitle= app.getString(R.string.OnBoardingOverview_plan_sub_title)
            var editTitle= app.getString(R.string.OnBoardingOverview_plan_edit)
            var done = false
            if (OnBoardingAssets.isPlanSet(onBoardingAssets)) {
                // Both dates go through AppUtil.getCalendarInstance with a last argument of 0
                // before they are formatted.
                val startDate = AppUtil.getCalendarInstance(app, onBoardingAssets.selectedPlan.effectiveDate,0)
                val endDate = AppUtil.getCalendarInstance(app, onBoardingAssets.selectedPlan.expiryDate,0)
                // Milliseconds are divided by 1000 and cast to Int seconds, for example
                // 1_700_000_000_000 ms becomes 1_700_000_000.
                val startDateText = AppUtil.dateStringMMMD_YYYY(app.applicationContext, (startDate.timeInMillis / 1000).toInt())
                var endDateText = "No end Date"
                // The end text is formatted only when expiry is strictly after the effective date.
                // An equal or earlier expiry shows "No end Date".
                if (onBoardingAssets.selectedPlan.expiryDate > onBoardingAssets.selectedPlan.effectiveDate) {
                    endDateText = AppUtil.dateStringMMMD_YYYY(
                        app.applicationContext,
                        (endDate.timeInMillis / 1000).toInt()
                    )
                }
                title = (onBoardingAssets.selectedPlan.planName)
                subtitle = (startDateText + " - " + endDateText)
                editTitle = (app.getString(R.string.OnBoardingOverview_plan_done))
                done = true
            }
            optionItemList.add(OnBoardingOptionItem(
                "$counter. $title",
                subtitle,
                editTitle,
                done,
                OnBoardingOptionItem.OnBoardingOptionItemType.Plan )
            )
        }

        if(OnBoardingAssets.checkPaymentMethodRequirements(onBoardingAssets)) {
            counter ++



            var title = app.getString(R.string.OnBoardingOverview_payment_title)
            var subtitle = app.getString(R.string.OnBoardingOverview_payment_sub_title)
            var editTitle = app.getString(R.string.OnBoardingOverview_payment_edit)
            var done = false
            if (OnBoardingAssets.isPaymentMethodSet(onBoardingAssets)) {
                title = app.getString(R.string.OnBoardingOverview_payment_title_done)
                // The subtitle joins the card's typeName and last4 around " ending in ".
                subtitle = (onBoardingAssets.paymentMethod.typeName + " ending in " + onBoardingAssets.paymentMethod.last4)
                // The payment step reuses the plan step's done label.
                editTitle = app.getString(R.string.OnBoardingOverview_plan_done)
                done = true
            }
            optionItemList.add(OnBoardingOptionItem("$counter. $title", subtitle, editTitle, done, OnBoardingOptionItem.OnBoardingOptionItemType.PaymentMethod ))
        }

        return optionItemList
    }

    /**
     * Changes only the shared assets; the screen shows the new plan only after the item list is
     * rebuilt.
     */
    override fun setSelectedPlan(plan: MemberPlan){
        onBoardingAssets.selectedPlan = plan
    }

    /**
     * Only the list chosen by isPublic is replaced. userDetail is overwritten in either case, even
     * with null.
     */
    override fun setSavedCustomProperties(customProperties : ArrayList<CustomProperty>, userDetail: UserDetail? , isPublic: Boolean){
        if(isPublic) {
            onBoardingAssets.publicCustomProperties.clear()
            onBoardingAssets.publicCustomProperties.addAll(customProperties)
        }else{
            onBoardingAssets.privateCustomProperties.clear()
            onBoardingAssets.privateCustomProperties.addAll(customProperties)
        }
        onBoardingAssets.userDetail = userDetail
    }

    /**
     * The spinner hides on both paths. On success, the venue's payout gateway goes to the view's
     * add-card action. Errors that are not VolleyNetworkException only hide the spinner and show
     * nothing.
     */
    override fun getPayoutMethods(){
        view?.showRefreshing(true, false)
        disposable.addAll(venueRepository.getVenue(false).subscribe( Consumer {venue ->
            view?.showRefreshing(false, false)
            view?.addCardPressed(venue.payoutGateway)
        }, Consumer {
            it ->
            view?.showRefreshing(false, false)
            if(it is VolleyNetworkException){
                view?.showError(it.code, it.errorMessage, it.detail)
            }
        }))
    }

    override fun loadPaymentMethods() {
        view?.showRefreshing(true, false)
        // Asks for the cards of the member and organisation stored in the assets.
        disposable.addAll(paymentRepository.getCard(onBoardingAssets.orgId, onBoardingAssets.memberId).subscribe(Consumer {
            paymentMethodInfo ->

            if (paymentMethodInfo.cards.isNotEmpty()) {
                for (i in paymentMethodInfo.cards.indices) {
                    if (paymentMethodInfo.cards[i].defaultCard) {
                        onBoardingAssets.paymentMethod = paymentMethodInfo.cards[i]
                    }
                }
                if (onBoardingAssets.paymentMethod == null && paymentMethodInfo.cards.size > 0) {
                    onBoardingAssets.paymentMethod = paymentMethodInfo.cards[0]
                }
            }
            view?.showRefreshing(false, false)
            // Rebuilds the items from the updated assets, so a newly found card shows as a
            // finished payment step.
            view?.refreshListView(getOnBoardingOptionItems(getOnBoardingAssets()))
        }, Consumer { it ->
            view?.showRefreshing(false, false)
            if (it is VolleyNetworkException) {
                view?.showError(it.code, it.errorMessage, it.detail)
            }
        }))
    }

    /**
     * Navigation to page 1 happens right away or, on the first branch, only after the plan
     * subscription succeeds. A failed subscription keeps the user on this screen.
     */
    override fun finishOnboarding(context: Context) {

        // The request runs only when the plan step is not in play and memberStatus is not 1. The
        // request manager gets null for the three remaining plan arguments.
        if(!OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets) && onBoardingAssets.memberStatus != 1) {
            view?.showRefreshing(true, false)
            disposable.addAll(requestManager.subscribeToPlan(onBoardingAssets.memberId, null, null, null).withDefaultThreading().subscribe(Consumer {
                view?.showRefreshing(false, false)
                OptixNavUtils.OnBoarding.nextOnBoardingPage(context, 1, onBoardingAssets)
            }, Consumer {
                view?.showRefreshing(false, false)
                if (it is VolleyNetworkException) {
                    view?.showError(it.code, it.errorMessage, it.detail)
                }
            }))
        }else{
            OptixNavUtils.OnBoarding.nextOnBoardingPage(context, 1, onBoardingAssets)
        }
    }

    /**
     * Starts at true, and each step that is required but unset turns it false, so the order of
     * checks does not matter. These checks pass true where the list builder passes false, so a
     * step's list mark and this result can disagree.
     */
    override fun isOnBoardingDone(onBoardingAssets: OnBoardingAssets): Boolean {
        var done = true
        if(OnBoardingAssets.isPlanRequiredAndNotOriginallySet(onBoardingAssets)) {
            if (!OnBoardingAssets.isPlanSet(onBoardingAssets)) {
                done = false
            }
        }
        if(OnBoardingAssets.checkPaymentMethodRequirements(onBoardingAssets)) {
            if (!OnBoardingAssets.isPaymentMethodSet(onBoardingAssets)) {
                done = false
            }
        }
        if(OnBoardingAssets.checkPublicUserDetailDisplay(onBoardingAssets,true)) {
            if (!OnBoardingAssets.isPublicUserDetailSet(onBoardingAssets)){
                done = false
            }
        }
        if(OnBoardingAssets.checkPrivateUserDetailDisplay(onBoardingAssets,true)) {
            if (!OnBoardingAssets.isPrivateUserDetailSet(onBoardingAssets)){
                done = false
            }
        }
        // This user-detail check takes two arguments here, unlike the three-argument calls in the
        // list builder.
        if(OnBoardingAssets.checkUserDetailRequirements(app,true)){
            if(!OnBoardingAssets.isUserDetailSet(app, onBoardingAssets, true)){
                done = false
            }
        }
        return done
    }


}
