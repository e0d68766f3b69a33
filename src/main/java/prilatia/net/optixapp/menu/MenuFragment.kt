/*
 * Builds a sectioned navigation menu in a RecyclerView and routes taps on its rows to other
 * screens. onCreateView creates a MenuViewModel from the injected repositories, then builds two
 * row lists from the authenticated user, feature flags, specialities, venue settings and the view
 * model's extensions. The lists are the main menu (mNavItems) and an account list (mUserItems),
 * and both start with the same profile header. DrawerRecyclerViewAdapter shows one list at a time,
 * and tapping the header swaps to the other, tracked by isShowingNavItems. Other taps go to the
 * title-based dispatcher, and the view model is attached in onStart and detached in onStop.
 */
package prilatia.net.optixapp.menu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.HomeActivity
import prilatia.net.optixapp.activities.bookings.MyRoomBookingsActivity
import prilatia.net.optixapp.activities.more.PrivacyPolicyActivity
import prilatia.net.optixapp.activities.more.SettingsActivity
import prilatia.net.optixapp.activities.more.TermsOfServiceActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.beacons.BeaconsRepository
import prilatia.net.optixapp.beacons.monitoring.PresenceSettingsActivityDelegate
import prilatia.net.optixapp.beacons.ui.BeaconsTestingActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.connect.UserProfileViewActivity
import prilatia.net.optixapp.connect.data.ConnectRepository
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.fragments.MainNavigationFragment
import prilatia.net.optixapp.menu.adapter.DrawerRecyclerViewAdapter
import prilatia.net.optixapp.menu.adapter.NavigationItem
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.user.ui.MyPrivateDetailActivity
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Shows the menu rows and acts as the View side of MenuLifecycle, so the view model can call back
 * into it to refresh the profile header, update badges or open booking screens.
 */
class MenuFragment : MainNavigationFragment(), MenuLifecycle.View {

    override val pageTitleResId: Int get() = R.string.main_navigation_item_4_title
    override val navigationId: Int get() = R.id.navigation_icon_4

    /**
     * Replaced by a new instance on every buildNavigationMenu call, so the badge setters and the
     * profile toggle act on whichever adapter is current.
     */
    private var adapter: DrawerRecyclerViewAdapter? = null

    /**
     * These repositories are filled by injection in onCreate, and onCreateView reads them, so
     * injection has to run first or the lateinit access throws.
     */
    @Inject lateinit var connectRepository: ConnectRepository
    @Inject lateinit var bookingRepository: BookingsRepository
    @Inject lateinit var userRepository: UserRepository
    @Inject lateinit var venueRepository: VenueRepository
    @Inject lateinit var paymentRepository: PaymentRepository
    @Inject lateinit var plansRepository: PlansRepository
    @Inject lateinit var beaconsRepository: BeaconsRepository

    /**
     * This list is the main menu: the profile header, then the non-empty sections in order, then
     * the version footer. It is cleared and refilled on every rebuild.
     */
    private val mNavItems = ArrayList<NavigationItem>()
    /**
     * This list is the account menu shown after tapping the header: the header, then profile,
     * private details, settings, an optional switch-venue row and logout.
     */
    private val mUserItems = ArrayList<NavigationItem>()
    private lateinit var menuRecyclerView: RecyclerView
    private var user: User? = null
    /**
     * This is true while mNavItems is shown. profileButtonClicked flips it, and
     * buildNavigationMenu resets it to true because the new adapter always starts with mNavItems.
     */
    private var isShowingNavItems = true
    /**
     * Filled by buildDrawerMenu and shown as the footer row. If reading the package info throws,
     * it keeps its earlier value, which is empty on the first build.
     */
    private var versionName = ""
    private lateinit var settingsDelegate: PresenceSettingsActivityDelegate

    private lateinit var viewModel: MenuLifecycle.ViewModel
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    val RESULT_CODE_PROFILE = 1
    val RESULT_CODE_MAKE_ROOM_BOOKING = 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = activity
        // Injection happens here, before onCreateView, because that method hands the repositories
        // to the view model.
        PrilatiaApplication.appComponent(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_menu, container, false)

        // setup view model
        val application = PrilatiaApplication.instance(activity)
        // The view model is created before buildDrawerMenu, because buildNavigationMenu reads
        // viewModel.getExtensions() and would throw on an uninitialized lateinit.
        viewModel = MenuViewModel(application, connectRepository, bookingRepository, userRepository,
                venueRepository, paymentRepository, plansRepository)

        // The layout manager has to be set before the first build. getCurrentScrollState and the
        // restore in onActivityCreated go through it.
        menuRecyclerView = rootView.findViewById<View>(R.id.navList) as RecyclerView
        menuRecyclerView.layoutManager = LinearLayoutManager(activity)

        val context = context!!
        val color = ContextCompat.getColor(context, R.color.white_smoke)
        menuRecyclerView.addItemDecoration(DrawerRecyclerViewAdapter.SpaceDecorator(color))

        val activity = activity
        if (activity is HomeActivity) {
            activity.displayFragmentSeparatorView(true)
        }

        // The user is read before the menu is built, so the profile header gets the name, email
        // and image. When the user is null, those fields become empty strings.
        user = APIAuthService.getAuthenticatedUser(context)

        settingsDelegate = PresenceSettingsActivityDelegate()

        // The first build shows only the built-in rows and any extensions the view model already
        // holds.
        buildDrawerMenu()

        // Asks the view model to load extensions only after the menu is already built, so the
        // first build cannot depend on them.
        viewModel.getExtensionsFromServer()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity
        if (activity != null && activity is HomeActivity) {
            val arguments = arguments
            // This scroll state comes from the arguments set in instance(). When no state was
            // passed, or the fragment has no arguments, it is null.
            val scrollState = arguments?.getParcelable<Parcelable>(EXTRA_SCROLL_STATE_KEY)
            // The restore is posted so it runs after the list has been laid out. The activity is
            // fetched again inside the post because the fragment may have been detached by the
            // time the runnable runs.
            menuRecyclerView.post {
                val currentActivity = this@MenuFragment.activity
                if (currentActivity != null) {
                    (currentActivity as HomeActivity).changeAppBarLayout()
                    menuRecyclerView.layoutManager.onRestoreInstanceState(scrollState)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Attach and detach are paired with onStart and onStop, so the view model only talks to
        // this view while the fragment is started.
        viewModel.onViewAttached(this)
    }

    override fun onStop() {
        super.onStop()
        viewModel.onViewDetached()
    }

    override fun onResume() {
        super.onResume()
        // The delegate is attached in onResume and detached in onPause. Its callbacks only refresh
        // the presence badge when the beacons feature is on and the delegate is still attached, so
        // a late callback after onPause changes nothing.
        settingsDelegate.onAttach(activity, object : PresenceSettingsActivityDelegate.Callback {
            override fun onBluetoothStateChanged(enabled: Boolean) {
                if (Features.with(context).hasFeature("feature.beacons")) {
                    if (settingsDelegate.isAttached) {
                        showPresenceSettingsCount(settingsDelegate.deviceSettingsProblemsCount)
                    }
                }
            }

            override fun onLocationStateChanged(enabled: Boolean) {
                if (Features.with(context).hasFeature("feature.beacons")) {
                    if (settingsDelegate.isAttached) {
                        showPresenceSettingsCount(settingsDelegate.deviceSettingsProblemsCount)
                    }
                }
            }
        })
        // Called after onAttach so that the status check runs while the callback above is
        // registered.
        settingsDelegate.getLocationServicesStatus()
    }

    override fun onPause() {
        super.onPause()
        settingsDelegate.onDetach(activity)
    }

    /**
     * Returns the list's layout-manager state, which can be handed to instance() so a new fragment
     * restores the same scroll position.
     */
    override fun getCurrentScrollState(): Parcelable? {
        return menuRecyclerView.layoutManager.onSaveInstanceState()
    }

    /**
     * Rebuilds the account list from the current user, reads the version label, and then rebuilds
     * the main menu. A new adapter is installed each time, so the main menu is shown again
     * afterwards.
     */
    private fun buildDrawerMenu() {
        // my profile
        mUserItems.clear()

        // profile item
        mUserItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM, "", -1, true, true, true,
                this.user?.firstname ?: "",
                this.user?.lastname ?: "",
                this.user?.email ?: "",
                this.user?.imageLgPath ?: ""))

        // my profile items
        mUserItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_your_profile),
                R.drawable.ic_profile, true, false, false))
        mUserItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_your_private_detail),
                R.drawable.ic_invitees, false, false, false))
        mUserItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_settings),
                R.drawable.ic_settings, false, false, false))

        // switch venue
        if (venueRepository.isOptixContainer())
            // The switch-venue row is added only when venueRepository.isOptixContainer() is true.
            // Otherwise the account list has five rows.
            mUserItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_switch_venue),
                    R.drawable.ic_settings1, false, false, false))

        // logout
        mUserItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_logout),
                R.drawable.ic_logout, false, true, true))

        // If any exception is thrown here, it is only logged, and the footer keeps the previous
        // versionName.
        try {
            val pInfo = context?.packageManager?.getPackageInfo(context?.packageName, 0)
            versionName = "Version: " + pInfo?.versionName
        } catch (e: Exception) {
            Log.d("Exception: ", e.toString())
        }

        buildNavigationMenu()
    }

    /**
     * This is an override, so code outside this class may also call it. Every call rebuilds all
     * sections from scratch, using the current flags, the user and the view model's extensions.
     */
    override fun buildNavigationMenu() {
        val sectionedMenuItems = ArrayList<ArrayList<NavigationItem>>()
        val bookingsSectionItems = ArrayList<NavigationItem>()
        val organizationSectionItems = ArrayList<NavigationItem>()
        val supportSectionItems = ArrayList<NavigationItem>()
        val extensionsSectionItems = ArrayList<NavigationItem>()
        val appLegalSectionItems = ArrayList<NavigationItem>()

        // book a room item
        bookingsSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_book_a_room), R.drawable.ic_room, false, false, false))

        // The desk feature adds two rows: "book a desk" here and "my desk bookings" below. Both
        // depend on the same flag.
        if (Features.with(context).hasFeature("feature.desk")) {
            // book a desk item
            bookingsSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_book_a_desk), R.drawable.ic_desk, false, false, false))
        }

        if (Features.with(context).hasFeature("feature.schedule_meeting")) {
            // schedule room item
            bookingsSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_schedule), R.drawable.ic_meeting, false, false, false))
        }
        // my room bookings item
        bookingsSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_my_room_bookings), R.drawable.ic_room_bookings, false, false, false))

        if (Features.with(context).hasFeature("feature.desk")) {
            // my desk bookings item
            bookingsSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_my_desk_bookings), R.drawable.ic_list, false, false, false))
        }


        if (Features.with(context).hasFeature("feature.teams")) {
            // team item
            organizationSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_team), R.drawable.ic_dark_capacity, false, false, false))
        }

        if (Features.with(context).hasFeature("feature.plans")) {
            // plans item
            organizationSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_plans), R.drawable.ic_plan, false, false, false))
        }


        // When the payment-methods-disabled speciality is set, the payment and invoice rows are
        // both left out. Otherwise the invoices row is always added, and the payment-methods row
        // is added only if the venue has any payment methods.
        if (!Specialities.with(context).hasSpeciality("speciality.payment_methods_disabled")) {
            // payment methods item
            if (VenueSettings.with(context).hasAnyPaymentMethods()) {
                organizationSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_payment_methods), R.drawable.ic_payment_methods, false, false, false))
            }

            // invoices item
            organizationSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_invoices), R.drawable.ic_invoices, false, false, false))

        }

        if (Features.with(context).hasFeature("feature.report_issues")) {
            // report an issue item
            supportSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_report_issue), R.drawable.ic_report_issue, false, false, false))
        }

        // faq item
        supportSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_faq), R.drawable.ic_faq, false, false, false))

        // contact host item
        if (this.user != null && !this.user!!.isVenueAdmin(APIVenueService.venue)) {
            // The contact-host row is only added for a signed-in user who is not an admin of the
            // current APIVenueService.venue.
            supportSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_contact_host), R.drawable.ic_contact_host, false, false, false))
        }

        // extensions
        val viewModel = this.viewModel
        // Each extension becomes one row, using its title and a link icon. The tap handler later
        // finds the extension again by matching that title.
        for (i in 0 until viewModel.getExtensions().size) {
            val extension = viewModel.getExtensions()[i]
            extensionsSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, extension.title, R.drawable.ic_link, false, false, false))
        }

        // Terms and Privacy item
        appLegalSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_terms_of_service), R.drawable.ic_terms, false, false, false))
        appLegalSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_privacy_policy), R.drawable.ic_locked, false, false, false))

        // The presence row's title is the same string that navigationItemClicked(title) checks
        // for, and showPresenceSettingsCount puts its badge on this row.
        if (Features.with(context).hasFeature("feature.beacons")) {
            // presence status item
            appLegalSectionItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_MENU_ITEM, getString(R.string.drawer_item_beacons), R.drawable.ic_bluetooth_menu, false, false, false))
        }

        //SETUP Adapter
        sectionedMenuItems.add(bookingsSectionItems)
        // The order in which sections are added here is the order they appear in, below the
        // profile header.
        sectionedMenuItems.add(organizationSectionItems)
        sectionedMenuItems.add(supportSectionItems)
        sectionedMenuItems.add(extensionsSectionItems)
        sectionedMenuItems.add(appLegalSectionItems)

        mNavItems.clear()
        // profile item
        mNavItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM, "", -1, true, true,
                true, this.user?.firstname ?: "", this.user?.lastname ?: "",
                this.user?.email ?: "", this.user?.imageLgPath ?: ""))

        // A section with no items adds nothing. For example, with no features and payments
        // disabled, the organization section gets no rows and no border.
        for (item in sectionedMenuItems) {
            for (j in item.indices) {
                // The first row of a section is flagged as first and the last row as last with a
                // bottom border. For a two-row bookings section, index 0 is first and index 1 is
                // last. A section with one row gets both flags.
                if (j == 0) {
                    item[j].isFirstSectionRow = true
                }
                if (j == item.size - 1) {
                    item[j].isLastSectionRow = true
                    item[j].showSectionBottomBorder = true
                }
                this.mNavItems.add(item[j])
            }
        }

        // version item
        mNavItems.add(NavigationItem(NavigationItem.NAVIGATION_TYPE_FOOTER_ITEM, versionName, -1, false, false, false))

        // Each rebuild creates a new adapter with a fresh click listener and puts it on the list,
        // so the menu list is shown again, even if the account list was shown before.
        this.adapter = DrawerRecyclerViewAdapter(context!!, this.mNavItems)
        // Every row tap goes to navigationItemClicked, which dispatches by row type first.
        this.adapter?.menuItemClickListener = (object : DrawerRecyclerViewAdapter.MenuItemClickListener {
            override fun onItemClick(item: NavigationItem) {
                navigationItemClicked(item)
            }
        })

        menuRecyclerView.adapter = this.adapter
        isShowingNavItems = true

        // Each rebuild sets isShowingNavItems to true and gives the list an adapter that holds
        // mNavItems.
        this.adapter?.notifyDataSetChanged()
    }


//    Navigation Clickers
    private fun navigationItemClicked(navItem: NavigationItem) {

        // The header row toggles between the two lists, and a menu row is dispatched by its title.
        if (navItem.type == NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM) {
            // profile header item
            profileButtonClicked()
        } else if (navItem.type == NavigationItem.NAVIGATION_TYPE_FOOTER_ITEM) {
            // version item
            val email = APIAuthService.getCachedEmailAddress(context)
            // Tapping the version footer only opens BeaconsTestingActivity when the cached email
            // ends with this suffix. For any other email, the tap does nothing.
            if (email.endsWith("company.example")) {
                startActivity(Intent(context, BeaconsTestingActivity::class.java))
            }
        } else if (navItem.type == NavigationItem.NAVIGATION_TYPE_MENU_ITEM) {
            // menu item
            navigationItemClicked(navItem.title)
        }
    }

    private fun profileButtonClicked() {

            val recyclerViewAdapter = this.adapter
            // Swaps in the list that is not currently shown. For example, when isShowingNavItems
            // is true, mUserItems is shown and the flag becomes false below.
            recyclerViewAdapter?.swapItems(if (isShowingNavItems) mUserItems else mNavItems)
            recyclerViewAdapter?.notifyDataSetChanged()

            // The same adapter is set on the list again after the swap, and the flag is only
            // flipped after the swap has used its old value.
            if (this.adapter != null) {
                val navigationRecyclerView = menuRecyclerView
                navigationRecyclerView.adapter = adapter
                navigationRecyclerView.refreshDrawableState()
            }
            isShowingNavItems = !isShowingNavItems
    }

    /**
     * Rows are identified by their displayed title, compared with the localized strings. The
     * built-in titles are checked before the extensions, so an extension whose title matches a
     * built-in string runs the built-in action instead.
     */
    private fun navigationItemClicked(title: String) {
        if (title == getString(R.string.drawer_item_faq)) {
            pushFaqActivity()
        } else if (title == getString(R.string.drawer_item_terms_of_service)) {
            pushTermsActivity()
        } else if (title == getString(R.string.drawer_item_privacy_policy)) {
            pushPrivacyActivity()
        } else if (title == getString(R.string.drawer_item_beacons)) {
            OptixNavUtils.Misc.showPresenceStatus(context)
        } else if (title == getString(R.string.drawer_item_report_issue)) {
            OptixNavUtils.ReportIssue.selectIssue(context)
        } else if (title == getString(R.string.drawer_item_my_room_bookings)) {
            OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_ROOM)
        } else if (title == getString(R.string.drawer_item_my_desk_bookings)) {
            OptixNavUtils.Bookings.showMyBookings(context, Workspace.BOOKING_TYPE_DESK)
        } else if (title == getString(R.string.drawer_item_payment_methods)) {
            OptixNavUtils.Payments.showAllPaymentMethods(context)
        } else if (title == getString(R.string.drawer_item_invoices)) {
            OptixNavUtils.Payments.showInvoices(context)
        } else if (title == getString(R.string.drawer_item_contact_host)) {
            // If no venue location is selected, the tap does nothing. If the location has no host,
            // a toast is shown instead of opening the chat.
            val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(context)
            if (selectedVenueLocation != null) {
                if (selectedVenueLocation.host == null) {
                    Toast.makeText(context, "This organization has not set their venue host", Toast.LENGTH_LONG).show()
                } else {
                    OptixNavUtils.Connect.openChat(context,
                            selectedVenueLocation.host.userId,
                            selectedVenueLocation.host.fullName, selectedVenueLocation.host.roundImage)
                }
            }
        } else if (title == getString(R.string.drawer_item_team)) {
            OptixNavUtils.Organizations.showTeamsOverView(context)
        } else if (title == getString(R.string.drawer_item_schedule)) {
            scheduleRoom()
        } else if (title == getString(R.string.drawer_item_plans)) {
            OptixNavUtils.Organizations.showPlans(context)
        } else if (title == getString(R.string.drawer_item_book_a_desk)) {
            bookDesk()
        } else if (title == getString(R.string.drawer_item_book_a_room)) {
            bookRoom()
        } else if (title == getString(R.string.drawer_item_logout)) {
            // Logout and switch venue only work when the hosting activity is a GenericActivity. In
            // any other activity, the tap is ignored.
            val activity = activity
            if (activity is GenericActivity) {
                (activity as GenericActivity).logout()
            }
        } else if (title == getString(R.string.drawer_item_your_profile)) {
            pushProfileActivity()
        } else if (title == getString(R.string.drawer_item_your_private_detail)) {
            pushPrivateDetailActivity()
        } else if (title == getString(R.string.drawer_item_settings)) {
            pushSettingsActivity()
        } else if (title == getString(R.string.drawer_item_switch_venue)) {
            val activity = activity
            if (activity is GenericActivity) {
                (activity as GenericActivity).switchVenue()
            }
        } else {
            // find link by title and open activity
            val viewModel = this.viewModel
            // This loop checks every extension, so every extension whose title matches this one is
            // opened.
            if (!viewModel.getExtensions().isEmpty()) {
                for (item in viewModel.getExtensions()) {
                    if (title == item.title) {
                        OptixNavUtils.Misc.openCustomExtensions(context, item.url, item.title)
                    }
                }
            }
        }
    }

    /**
     * Reloads the authenticated user and, if there is one, rebuilds both lists so the header shows
     * the new name and image. If it returns null, the current user and menu stay as they are.
     */
    override fun showProfileAvatar() {
        val currentUser = APIAuthService.getAuthenticatedUser(context)
        if (currentUser != null) {
            this.user = currentUser
            buildDrawerMenu()
        }
    }

    /**
     * These counts are only applied when an adapter exists, and notifyDataSetChanged redraws the
     * rows so the badges show.
     */
    override fun updateWarningBadgesCount(unreadMessages: Int,
                                          overdueInvoices: Int,
                                          pendingPlans: Int,
                                          unverifiedPayment: Boolean) {
        this.adapter?.setUnreadMessagesCount(unreadMessages)
        this.adapter?.setOverdueInvoicesCount(overdueInvoices)
        this.adapter?.setPendingPlansCount(pendingPlans)
        this.adapter?.setUnverifiedItemWarning(unverifiedPayment)
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * Called from the presence-settings callbacks with the delegate's count of device-setting
     * problems. It does nothing before the first build, when the adapter is still null.
     */
    fun showPresenceSettingsCount(problemCount: Int) {
        this.adapter?.setPresenceItemCount(problemCount)
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * These three methods pass the request on to the view model. Screens are opened through the
     * View callbacks such as openSpacesListing.
     */
    fun bookRoom() {
        viewModel.bookRoom()
    }

    fun bookDesk(){
        viewModel.bookDesk()
    }

    fun scheduleRoom() {
        viewModel.scheduleRoom()
    }

    private fun pushFaqActivity() {
        // Opens the FAQ in the same extension viewer that is used for custom extension links.
        OptixNavUtils.Misc.openCustomExtensions(context, "https://help.example/app-faqs", "FAQ")
    }

    private fun pushTermsActivity() {
        val intent = Intent(context, TermsOfServiceActivity::class.java)
        startActivity(intent)
    }

    private fun pushPrivacyActivity() {
        val intent = Intent(context, PrivacyPolicyActivity::class.java)
        startActivity(intent)
    }

    /**
     * Nothing happens when there is no user. Otherwise the screen gets both the User and a Member
     * built from its fields, and the request code brings the result back to onActivityResult.
     */
    private fun pushProfileActivity() {
        if (this.user != null) {
            val member = Member(this.user!!.memberId, this.user!!.userId, this.user!!.firstname, this.user!!.lastname, this.user!!.email, this.user!!.imageLgPath, null, null, null, this.user!!.company, this.user!!.title)
            val intent = Intent(context, UserProfileViewActivity::class.java)
            intent.putExtra("User", this.user)
            intent.putExtra("Member", member)
            startActivityForResult(intent, RESULT_CODE_PROFILE)
        }
    }

    /**
     * This uses the same request code as the profile screen, so its result goes through the same
     * branch of onActivityResult.
     */
    private fun pushPrivateDetailActivity() {
        val intent = Intent(context, MyPrivateDetailActivity::class.java)
        startActivityForResult(intent, RESULT_CODE_PROFILE)
    }

    private fun pushSettingsActivity() {
        val intent = Intent(context, SettingsActivity::class.java)
        intent.putExtra("User", this.user)
        startActivity(intent)
    }

    override fun openSpacesListing(bookingSpecId: Int, bookingType: String) {
        OptixNavUtils.Bookings.planBooking(context, bookingSpecId, bookingType)
    }

    override fun openScheduleRoomBooking(bookingSpecId: Int) {
        OptixNavUtils.Bookings.openScheduleRoomBooking(context, bookingSpecId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The profile branch only acts on RESULT_OK with a "user" extra. showProfileAvatar then
        // replaces that user with the authenticated one whenever that one is not null.
        if (requestCode == RESULT_CODE_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.hasExtra("user")) {
                    user = data.getParcelableExtra("user")
                    showProfileAvatar()
                }
            }
        } else if (requestCode == RESULT_CODE_MAKE_ROOM_BOOKING) {
            // The booking result codes from MyRoomBookingsActivity choose whether a room booking
            // or a desk booking is started through the view model.
            if (resultCode == MyRoomBookingsActivity.MAKE_FIRST_ROOM_BOOKING) {
                viewModel.bookRoom()
            } else if (resultCode == MyRoomBookingsActivity.MAKE_FIRST_DESK_BOOKING) {
                viewModel.bookDesk()
            }
        }
    }

    companion object {

        /**
         * This is the argument key shared by instance(), which writes the scroll state, and
         * onActivityCreated, which reads it back.
         */
        private const val EXTRA_SCROLL_STATE_KEY = "scroll_y"

        @JvmStatic
        fun instance(scrollState: Parcelable?): MenuFragment {
            val args = Bundle()
            args.putParcelable(EXTRA_SCROLL_STATE_KEY, scrollState)
            val fragment = MenuFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
