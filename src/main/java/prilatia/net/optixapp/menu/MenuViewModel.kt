/*
 * Drives the menu screen by pushing warning-badge counts to the view on attach and again whenever
 * the app-wide RxBus reports chat, plan, invoice or payment events. Extension links are fetched
 * from the venue and cached in a list that the view reads through getExtensions after
 * buildNavigationMenu is called. Booking actions ask the bookings repository for an id and open
 * the matching screen with it. All subscriptions share one CompositeDisposable that is cleared on
 * detach.
 */
package prilatia.net.optixapp.menu

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.dataModels.ExtensionLink
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.onboarding.OnBoardingRequestManager
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class MenuViewModel(
    private val app: PrilatiaApplication,
    private val connectRepository: ConnectRepository,
    private val bookingRepository: BookingsRepository,
    private val userRepository: UserRepository,
    private val venueRepository: VenueRepository,
    private val paymentRepository: PaymentRepository,
    private val plansRepository: PlansRepository
) : MenuLifecycle.ViewModel {

    /**
     * Null before attach and after detach; every call on it uses ?. and does nothing then.
     */
    private var view: MenuLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * getExtensions returns this same list, so callers see it cleared and refilled in place.
     */
    private val extensionLinks = ArrayList<ExtensionLink>()
    private val onBoardingRequestManager =
        OnBoardingRequestManager(
            app,
            venueRepository,
            userRepository, paymentRepository, plansRepository
        )

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException unless the view implements MenuLifecycle.View; badges
        // load from stored values before the bus subscription starts.
        this.view = callback as MenuLifecycle.View
        loadWarningBadges()
        subscribeOnDataChanges()
    }

    override fun onViewDetached() {
        // Releases both the venue request and the bus subscription so no callback reaches a
        // detached view.
        RxUtils.clear(disposable)
        view = null
    }

    override fun getExtensionsFromServer() {
        // On success the links are replaced wholesale, the menu is rebuilt, then badges refresh;
        // on error the previous links stay and only badges refresh.
        disposable.add(venueRepository.getVenue(false).subscribe({ venue ->
            extensionLinks.clear()
            extensionLinks.addAll(venue!!.extensionLinks)
            view?.buildNavigationMenu()
            loadWarningBadges()
        }, {
            loadWarningBadges()
        }))
    }

    override fun getExtensions(): List<ExtensionLink> = extensionLinks

    /**
     * Reads every count synchronously on each call, so badges show whatever the repository and
     * PersistenceUtil hold at that moment.
     */
    private fun loadWarningBadges() {
        val unreadMessages = connectRepository.unreadMessagesCount
        val overdueInvoices = PersistenceUtil.getOverdueInvoicesCount(app)
        val unreadPlans = PersistenceUtil.getUnreadPlansCount(app)
        val unverifiedPayment = PersistenceUtil.getUnverifiedPaymentMethod(app)
        view?.updateWarningBadgesCount(unreadMessages, overdueInvoices, unreadPlans, unverifiedPayment)
    }

    private fun subscribeOnDataChanges() {
        // Events are delivered on the main thread; types not listed are ignored, and an image
        // upload only redisplays the avatar.
        disposable.add(
            RxBus.instance().observe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    when (event) {
                        is Events.ChatMessage -> loadWarningBadges()
                        is Events.PlanNotification -> loadWarningBadges()
                        is Events.InvoiceNotification -> loadWarningBadges()
                        is Events.UnverifiedPaymentNotification -> loadWarningBadges()
                        is Events.ImageUploadedEvent -> view?.showProfileAvatar()
                    }
                })
    }

    /**
     * The planned desk booking id becomes the listing screen's bookingSpecId.
     */
    override fun bookDesk() {
        val id = bookingRepository.planDeskBooking()
        view?.openSpacesListing(id, Workspace.BOOKING_TYPE_DESK)
    }

    override fun bookRoom() {
        val id = bookingRepository.planRoomBooking()
        view?.openSpacesListing(id, Workspace.BOOKING_TYPE_ROOM)
    }

    /**
     * Plans a room booking like bookRoom but opens the schedule screen, passing only the id.
     */
    override fun scheduleRoom() {
        val id = bookingRepository.planRoomBooking()
        view?.openScheduleRoomBooking(id)
    }
}
