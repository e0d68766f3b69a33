/*
 * Backs the payment-methods screen: initState copies intent extras into the exposed state, and
 * each user action then calls the payment, team or venue repository and sends the result to the
 * attached view. Every subscription goes into one CompositeDisposable, which is cleared on detach
 * together with the view reference, so view calls are null-safe. initState must run before any
 * method that reads type, because type is lateinit. All failures go through handleErrors, which
 * shows an error and stops the refresh indicator.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.location.Address

import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.adapters.MainOptionItem
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.services.UnverifiedPaymentService
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class PaymentMethodsViewModel(private val app: PrilatiaApplication,
                              private val paymentRepository: PaymentRepository,
                              private val teamRepository: TeamRepository,
                              private val venueRepository: VenueRepository):
        PaymentMethodsLifecycle.ViewModel {
    /**
     * Assigned only when the intent has extras, so reading it before initState, or with no extras,
     * throws.
     */
    override lateinit var user: User
        private set
    override lateinit var type: MainOptionItem.MainOptionItemType
        private set
    /**
     * Becomes -1 when the "id" extra is absent; the repository calls treat it as a member id for
     * Personal and as a team id otherwise.
     */
    override var id = 0
        private set
    override var name = ""
        private set
    /**
     * Defaults to 0, the same value as FROM_PAYMENT_METHOD, when no "from" extra is given.
     */
    override var fromActivity = 0
        private set

    override var team: Organization? = null
        private set
    override var prevSelectedIndex = 0
    /**
     * Card picked by the view for the set-default or remove actions; neither action does anything
     * while this is null.
     */
    override var focusedPaymentMethod: PaymentMethod? = null
    private var view: PaymentMethodsLifecycle.View? = null

    private val disposable = CompositeDisposable()

    companion object {
        const val FROM_PAYMENT_METHOD = 0
        const val FROM_CREATE_TEAM = 1
    }

    override fun initState(intent: Intent?) {
        intent?.let { it ->
            it.extras?.let {
                if(it.containsKey("type")){
                    // The cast throws ClassCastException if the "type" extra holds some other
                    // Serializable.
                    type = it.getSerializable("type") as MainOptionItem.MainOptionItemType
                }
                else{
                    type = MainOptionItem.MainOptionItemType.Personal
                }

                id = it.getInt("id", -1)

                // The default label depends on type, and a "name" extra overrides it.
                name = if(type == MainOptionItem.MainOptionItemType.Personal)
                    app.getString(R.string.PaymentMethods_personal_payment_method)
                else
                    app.getString(R.string.PaymentMethods_team_payment_method)
                if(it.containsKey("name"))
                    name = it.getString("name")
                if(it.containsKey("from")){
                    fromActivity = it.getInt("from", 0)
                }
                if(it.containsKey("team")){
                    team = it.getParcelable("team")
                }
                user = APIAuthService.getAuthenticatedUser(app)
            }
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as PaymentMethodsLifecycle.View
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun setAutoPayment(auto: Boolean) {
        // Personal with id 42 sends (-1, 42); any other type with id 42 sends (42, -1).
        paymentRepository.setAutoPayment(if(type == MainOptionItem.MainOptionItemType.Personal) -1 else id,
                                         if(type == MainOptionItem.MainOptionItemType.Personal) id else -1,
                                         auto)

        disposable.add(paymentRepository.setAutoPayment(if(type == MainOptionItem.MainOptionItemType.Personal) -1 else id,
                if(type == MainOptionItem.MainOptionItemType.Personal) id else -1,
                auto).subscribe({
            view?.showRefreshing(false, false)

        }, {
            handleErrors(it)
            // Passes the requested value back so the view can undo its toggle.
            view?.setAutoPaymentFailed(auto)
        }))
    }

    override fun setPaymentDefaultButtonClicked() {
        focusedPaymentMethod?.let({
            view?.showRefreshing(true, false)
            // Null ids fall back to 0, and the focus is cleared once the request is subscribed,
            // not when it completes.
            disposable.add(paymentRepository.setDefaultCard(it.paymentId ?: 0, it.processorId ?: 0)
                    .subscribe({
                        view?.showRefreshing(false, false)
                        view?.setDefaultCardSuccess()
                    }, {
                        handleErrors(it)
                    }))
            focusedPaymentMethod = null
        })
    }
    override fun removePaymentButtonClicked() {
        focusedPaymentMethod?.let({
            view?.showRefreshing(true, false)
            // Null ids fall back to -1 and 1, and the focus is cleared only when the request
            // fails.
            disposable.add(paymentRepository.removeCard(it.paymentId ?: -1, it.processorId ?: 1)
                    .subscribe({
                        view?.removeCardSuccess()
                    }, {
                        focusedPaymentMethod = null
                        handleErrors(it)
                    }))
        })
    }

    override fun getPaymentMethods() {
        view?.showRefreshing(true,false)
        // Here only AdminTeam is treated as a team: AdminTeam with id 7 sends (7, -1), and every
        // other type sends (-1, 7).
        disposable.add(paymentRepository.getCard(if(type == MainOptionItem.MainOptionItemType.AdminTeam) id else -1,
                                                 if(type != MainOptionItem.MainOptionItemType.AdminTeam) id else -1)
                .subscribe({
                view?.showRefreshing(false,false)
                view?.getCardsSuccess(it.cards, it.autoPayEnabled)
                // Runs after each successful load.
                UnverifiedPaymentService.sync(app)
        },{
            handleErrors(it)
        }))

        }

    /**
     * The three team update methods change the shared team object in place and then push all of
     * it; they do nothing when team is null.
     */
    override fun updateTeamTaxNumber(taxNumber: String) {
        if(team != null){
            view?.showRefreshing(true,false)
            team?.taxNumber = taxNumber
            updateTeam()
        }
    }
    override fun updateTeamAddress(address: Address?) {
        if(address != null && team != null){
            view?.showRefreshing(true,false)
            // Only the first address line is used, and locality, postal code or country may be
            // null.
            team?.address = address.getAddressLine(0)
            team?.city = address.locality
            team?.postcode = address.postalCode
            team?.country = address.countryName
            updateTeam()
        }
    }
    override fun updateTeamUnitNumber(unitNumber: String) {
        if(team != null){
            view?.showRefreshing(true,false)
            team?.address2 = unitNumber
            updateTeam()
        }
    }

    private fun updateTeam(){
        team?.let {
            disposable.add(teamRepository.updateTeam(it)
                    .subscribe({
                        view?.showRefreshing(false,false)
                    },{
                        handleErrors(it)
                    }))
        }
    }
    override fun getPayoutMethods() {
        view?.showRefreshing(true,false)
        disposable.add(venueRepository.getVenue(false)
                .subscribe({venue ->
                    view?.showRefreshing(false,false)
                    // Fetches the venue with getVenue(false) and gives its payout gateway to the
                    // view's add-card flow.
                    view?.addCardPressed(venue.payoutGateway)
                },{
                    handleErrors(it)
                }))
    }

    private fun handleErrors(t: Throwable){
        // A VolleyNetworkException shows its own code and messages, while any other error shows
        // code -999 with fixed text.
        when (t) {
            is VolleyNetworkException -> {
                view?.showError(t.code,t.errorMessage,t.detail)
            }
            else -> {
                view?.showError(-999,"Error on updating payment method","Error occurred while updating payment method")
            }
        }

        // Stops the spinner for every error, so callers that skip this step in their error branch
        // still stop it.
        view?.showRefreshing(false,false)

    }
}
