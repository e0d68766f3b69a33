/*
 * Builds a settings screen for notification, tracking, directory, location and silent-mode options
 * and keeps it in step with a SettingsLifecycle view model. onCreate injects dependencies, fills
 * in each included cell's title, icon and switch, shows the loading screen and asks the view model
 * for the stored settings. The view model answers through triggerSettingSwitches, which sets the
 * switch states and only then attaches the listeners that send each later change back through
 * updateNotificationSettings or updateMember. Silent mode is stored locally and, when turned on,
 * may pass through the system Do Not Disturb access screen before onActivityResult starts
 * GPSService. The view model is attached in onCreate and detached in onDestroy, and it reports
 * back through showRefreshing, showError and triggerSettingSwitches.
 */
package prilatia.net.optixapp.activities.more

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.Features
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.VenueSettings
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.beacons.geofence.GPSService
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

/**
 * Acts both as the view for the settings view model and as the receiver of text typed into a
 * TextInputDialogFragment, so results from both reach this one activity.
 */
class SettingsActivity : GenericActivity(), SettingsLifecycle.View, TextInputDialogFragment.TextInputDialogInterface {

    /**
     * Tells startupProcessController who is calling: INITIAL comes from onCreate before any
     * settings are known, and TRACKING comes from triggerSettingSwitches once the view model has
     * delivered them.
     */
    private enum class LoadingProcess {
        INITIAL,
        TRACKING
    }

    /**
     * Filled by the injection call in onCreate, and it must be set before the view model is built
     * from it, because reading a lateinit property before assignment throws.
     */
    @Inject lateinit var userRepository: UserRepository

    companion object {
        /**
         * Default dialog type, used before any text input dialog has been opened.
         */
        val EMPTY_DIALOG_FRAGMENT = 0
        /**
         * Dialog type id passed into the text input dialog and matched again in onReturnText to
         * decide that the returned text is a phone number. Its setter is private, so only this
         * class can change it.
         */
        var PHONE_DIALOG_FRAGMENT = 1
            private set

        /**
         * Request code for the Do Not Disturb access screen. onActivityResult compares against it
         * to tell this result apart from any other activity result.
         */
        var DO_NOT_DISTURB_REQUEST_CODE = 18
            private set

        /**
         * JvmStatic exposes the method as a static method of SettingsActivity, so Java callers can
         * build the launch intent without going through the Companion object.
         */
        @JvmStatic
        fun getStartingIntent(context: Context) = Intent(context, SettingsActivity::class.java)
    }

    /**
     * Created in onCreate right after injection; every user change and every settings load goes
     * through this object.
     */
    private lateinit var viewModel: SettingsLifecycle.ViewModel

    /**
     * The switch state is first taken from a cached value in onCreate and then replaced by the
     * server value in triggerSettingSwitches. The tracking listener is attached only when the
     * tracking level is 3.
     */
    private lateinit var trackingSwitch: SwitchCompat
    /**
     * Read by the tracking listener, and the tracking switch is read in turn by this switch's
     * listener, because updateMember always takes both values together.
     */
    private lateinit var listOnDirectorySwitch: SwitchCompat

    /**
     * Email notification switches. Their listeners are attached in addSwitchListeners only after
     * triggerSettingSwitches has set their states.
     */
    private lateinit var confirmationNotificationSwitch: SwitchCompat
    private lateinit var changeNotificationSwitch: SwitchCompat
    private lateinit var cancellationNotificationSwitch: SwitchCompat
    /**
     * Push notification switches, found inside their own cells in onCreate and wired the same way
     * as the email switches.
     */
    private lateinit var cancellationPushNotificationSwitch: SwitchCompat
    private lateinit var postCommentedPushNotificationSwitch: SwitchCompat
    private lateinit var feedPostPushNotificationSwitch: SwitchCompat

    private lateinit var checkInConfirmationPushNotificationSwitch: SwitchCompat
    private lateinit var checkInReminderPushNotificationSwitch: SwitchCompat
    private lateinit var bookingReminderPushNotificationSwitch: SwitchCompat
    private lateinit var bookingEndingPushNotificationSwitch: SwitchCompat

    /**
     * Holds the type id of the text input dialog opened most recently, set in
     * createTextInputDialog.
     */
    private var currentDialogFragmentType: Int = EMPTY_DIALOG_FRAGMENT


    /**
     * The order matters here: injection comes before the view model is created, the view is
     * attached before any view model call, and the loading screen is shown before getSettingsInfo
     * is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupDefaultToolbar("Settings")
        // Assigns userRepository; the view model construction on the next line reads it.
        PrilatiaApplication.appComponent(this).inject(this)
        viewModel = SettingsViewModel(
                app = PrilatiaApplication.instance(this),
                userRepository = userRepository)
        // Attaching first lets the view model call back into showRefreshing, showError and
        // triggerSettingSwitches.
        viewModel.onViewAttached(this)

        // Contact Cell
        ///////////////
        val contactTitle: TextView  = findViewById<View>(R.id.contactSectionTitle).findTextView(R.id.titleTextView)
        contactTitle.setText(R.string.contact_subtitle)

        val contactSectionBorder: View = findViewById<ViewGroup>(R.id.contactSectionTitle).findViewById<View>(R.id.sectionTopBorder)
        // INVISIBLE hides the contact section's top border but keeps its space in the layout,
        // while GONE would also drop that space.
        contactSectionBorder.visibility = View.INVISIBLE

        // Push Notification Cell
        //////////////////////
        val pushnotificationTitle = findViewById<ViewGroup>(R.id.pushNotificationSectionTitle).findTextView(R.id.titleTextView)
        pushnotificationTitle.setText(R.string.pushNotification_subtitle)

        val pushTopPadding = findViewById<ViewGroup>(R.id.pushNotificationSectionTitle).findViewById<View>(R.id.sectionTopPadding)
        // The section header layout is shared, so each header turns on its own top padding and
        // border; the contact header above does not.
        pushTopPadding.visibility = View.VISIBLE

        val pushTopBorder = findViewById<ViewGroup>(R.id.pushNotificationSectionTitle).findViewById<View>(R.id.sectionTopBorder)
        pushTopBorder.visibility = View.VISIBLE

        //Booking Cancelled Push Notification Settings
        val cancelledpushnotification: ViewGroup = findViewById<ViewGroup>(R.id.bookingCancelledPushNotificationCell)

        val cancelledpushnotificationtitle: TextView = cancelledpushnotification.findTextView(R.id.titleTextView)
        cancelledpushnotificationtitle.setText(R.string.bookingCancelledPushNotification)

        val cancelledpushnotificationicon: ImageView = cancelledpushnotification.findImageView(R.id.mainImageView)
        cancelledpushnotificationicon.setBackgroundResource(R.drawable.ic_push_notifications)

        // The cast throws ClassCastException if the layout ever puts a view other than a
        // SwitchCompat under switchButton in this cell.
        cancellationPushNotificationSwitch = cancelledpushnotification.findViewById<View>(R.id.switchButton) as SwitchCompat

        //Booking Reminder Push Notification Settings
        val bookingreminderpushnotification: ViewGroup = findViewById<ViewGroup>(R.id.bookingReminderPushNotificationCell)

        val bookingreminderpushnotificationtitle: TextView = bookingreminderpushnotification.findTextView(R.id.titleTextView)
        bookingreminderpushnotificationtitle.setText(R.string.bookingReminderPushNotification)

        bookingReminderPushNotificationSwitch = bookingreminderpushnotification.findViewById<View>(R.id.switchButton) as SwitchCompat

        //Post Commented Push Notification Settings
        val postcompushnotification: ViewGroup = findViewById<ViewGroup>(R.id.postCommentedPushNotificationCell)

        val postcompushnotificationtitle: TextView = postcompushnotification.findTextView(R.id.titleTextView)
        postcompushnotificationtitle.setText(R.string.postCommentedPushNotification)

        postCommentedPushNotificationSwitch = postcompushnotification.findViewById<View>(R.id.switchButton) as SwitchCompat

        //Feed Post Push Notification Settings
        val feedpostpushnotification: ViewGroup = findViewById<ViewGroup>(R.id.feedPostPushNotificationCell)

        val feedpostpushnotificationtitle: TextView = feedpostpushnotification.findTextView(R.id.titleTextView)
        feedpostpushnotificationtitle.setText(R.string.feedPostPushNotification)

        feedPostPushNotificationSwitch = feedpostpushnotification.findViewById<View>(R.id.switchButton) as SwitchCompat


        // Notification Cell
        ///////////////
        val notificationTitle = findViewById<ViewGroup>(R.id.notificationSectionTitle).findTextView(R.id.titleTextView)
        notificationTitle.setText(R.string.emailNotification_subtitle)


        val emailTopPadding = findViewById<ViewGroup>(R.id.notificationSectionTitle).findViewById<View>(R.id.sectionTopPadding)
        emailTopPadding.visibility = View.VISIBLE

        val emailTopBorder = findViewById<ViewGroup>(R.id.notificationSectionTitle).findViewById<View>(R.id.sectionTopBorder)
        emailTopBorder.visibility = View.VISIBLE


        // Confirmation Emails Settings
        val cellNotificationConfirmation: ViewGroup = findViewById<ViewGroup>(R.id.bookingConfirmationNotificationCell)

        val notificationTitleTextView: TextView = cellNotificationConfirmation.findTextView(R.id.titleTextView)
        notificationTitleTextView.setText(R.string.emailConfirmationNotificationTitle)


        // Only some cells set an icon. The other notification cells keep whatever image their
        // layout gives them.
        val notificationImageView: ImageView = cellNotificationConfirmation.findImageView(R.id.mainImageView)
        notificationImageView.setBackgroundResource(R.drawable.ic_email_notification)

        confirmationNotificationSwitch = cellNotificationConfirmation.findViewById<View>(R.id.switchButton) as SwitchCompat


        // Cancellation Emails Settings
        val cellNotificationCancellation: ViewGroup = findViewById<ViewGroup>(R.id.bookingCancellationNotificationCell)

        val cancellationTitleTextView: TextView = cellNotificationCancellation.findTextView(R.id.titleTextView)
        cancellationTitleTextView.setText(R.string.emailCancellationNotificationTitle)

        cancellationNotificationSwitch = cellNotificationCancellation.findViewById<View>(R.id.switchButton) as SwitchCompat

        // Booking Change Emails Settings
        val cellNotificationChanges: ViewGroup = findViewById<ViewGroup>(R.id.bookingChangesNotificationCell)

        val changesTitleTextView: TextView = cellNotificationChanges.findTextView(R.id.titleTextView)
        changesTitleTextView.setText(R.string.emailChangeNotificationTitle)

        changeNotificationSwitch = cellNotificationChanges.findViewById<View>(R.id.switchButton) as SwitchCompat

        // Check In Reminder Push Notification Settings
        val checkInReminderPushNotification = findViewById<ViewGroup>(R.id.checkInReminderPushNotificationCell)

        val checkInReminderPushTitleTextView = checkInReminderPushNotification.findTextView(R.id.titleTextView)
        checkInReminderPushTitleTextView.setText(R.string.checkInReminderPushNotification)

        checkInReminderPushNotificationSwitch = checkInReminderPushNotification.findViewById<View>(R.id.switchButton) as SwitchCompat

        // Check In Confirmation Push Notification Settings
        val checkInConfirmationPushNotification = findViewById<ViewGroup>(R.id.checkInConfirmationPushNotificationCell)

        val checkInConfirmationTitleTextView = checkInConfirmationPushNotification.findTextView(R.id.titleTextView)
        checkInConfirmationTitleTextView.setText(R.string.checkInConfirmationPushNotification)

        checkInConfirmationPushNotificationSwitch = checkInConfirmationPushNotification.findViewById<View>(R.id.switchButton) as SwitchCompat

        // Booking Ending Push Notification Settings
        val bookingEndingPushNotification = findViewById<ViewGroup>(R.id.bookingEndingPushNotificationCell)

        val bookingEndingTitleTextView = bookingEndingPushNotification.findTextView(R.id.titleTextView)
        bookingEndingTitleTextView.setText(R.string.bookingEndingPushNotification)

        bookingEndingPushNotificationSwitch = bookingEndingPushNotification.findViewById<View>(R.id.switchButton) as SwitchCompat

        // Account Password
        val cellPasswordChange: ViewGroup = findViewById(R.id.passwordChangeCell)
        // A completed tap on the cell opens the password screen once.
        cellPasswordChange.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@SettingsActivity, ChangePasswordActivity::class.java)
                startActivity(intent)
            }
        })

        // The password cell looks up its icon through iconImageView rather than mainImageView, so
        // its layout differs from the switch cells above.
        val passwordCellTitleView: TextView = cellPasswordChange.findTextView(R.id.titleTextView)
        passwordCellTitleView.setText(R.string.passwordNotification_subtitle)

        val passwordCellImageView: ImageView = cellPasswordChange.findImageView(R.id.iconImageView)
        passwordCellImageView.setBackgroundResource(R.drawable.ic_locked)

        // Bottom padding is turned on here to separate the password cell from the Settings section
        // that comes after it.
        val passwordCellPadding: ViewGroup = cellPasswordChange.findViewById(R.id.sectionBottomPadding)
        passwordCellPadding.visibility = View.VISIBLE

        // Settings
        ///////////////
        val sectionTitle = findViewById<View>(R.id.sectionTitle).findTextView(R.id.titleTextView)
        sectionTitle.setText(R.string.settings_subtitle)

        val sectionTopPadding = findViewById<ViewGroup>(R.id.sectionTitle).findViewById<View>(R.id.sectionTopPadding)
        sectionTopPadding.visibility = View.VISIBLE

        // Tracking Cell
        val cellTracking = findViewById<ViewGroup>(R.id.trackingCell)
        cellTracking.findTextView(R.id.titleTextView).setText(R.string.settingsTrackingTitle)
        val trackingSubtitle = cellTracking.findTextView(R.id.subtitleTextView)
        trackingSubtitle.setText(R.string.settingsTrackingSubtitle)
        trackingSwitch = cellTracking.findViewById<View>(R.id.switchButton) as SwitchCompat
        // Shows the cached value at once so the switch is not blank while the request is running.
        // triggerSettingSwitches later overwrites it with the loaded value.
        trackingSwitch.isChecked = APIAuthService.getCachedAnonymityTrackingSetting(this)

        val cellListOnDirectory = findViewById<ViewGroup>(R.id.listOnDirectoryCell)
        cellListOnDirectory.findTextView(R.id.titleTextView).setText(R.string.settingsListOnDirectoryTitle)
        cellListOnDirectory.findTextView(R.id.subtitleTextView).setText(R.string.settingsListOnDirectorySubtitle)
        // The directory switch gets no starting value here; its first state comes from
        // triggerSettingSwitches.
        listOnDirectorySwitch = cellListOnDirectory.findViewById<View>(R.id.switchButton) as SwitchCompat

        // Location Section
        val locationSectionTitle = findViewById<View>(R.id.locationSectionTitle).findTextView(R.id.titleTextView)
        locationSectionTitle.setText(R.string.settings_location_title)

        val locationSectionPadding = findViewById<ViewGroup>(R.id.locationSectionTitle).findViewById<View>(R.id.sectionTopPadding)
        locationSectionPadding.visibility = View.VISIBLE

        // Location Settings
        val cellLocation = findViewById<ViewGroup>(R.id.locationCell)
        val locationTitle = cellLocation.findTextView(R.id.titleTextView)
        locationTitle.setText(R.string.settingsLocationTitle)
        cellLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Opens the app's notification settings; Oreo and above read the package from a separate extra
                val i = Intent()
                // This string is the platform's Settings.ACTION_APP_NOTIFICATION_SETTINGS action,
                // and the Oreo extra added below is Settings.EXTRA_APP_PACKAGE.
                i.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                i.putExtra("app_package", packageName)
                i.putExtra("app_uid", applicationInfo?.uid)
                if (AppUtil.isOreoAndAbove()) {
                    i.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                }
                startActivity(i)
            }
        })

        val cellSilentMode = findViewById<ViewGroup>(R.id.silentModeCell)
        val cellSilentModeTitle = cellSilentMode.findTextView(R.id.titleTextView)
        cellSilentModeTitle.setText(R.string.silentModeTitle)
        val cellSilentModeSubtitle = cellSilentMode.findTextView(R.id.subtitleTextView)
        cellSilentModeSubtitle.setText(R.string.silentModeSubtitle)
        val cellSilentModeSwitch = cellSilentMode.findViewById<View>(R.id.switchButton) as SwitchCompat
        // Silent mode lives only in local preferences and is not part of the server settings that
        // triggerSettingSwitches applies.
        cellSilentModeSwitch.isChecked = PersistenceUtil.getSilentModePermission(this)
        // Unlike the notification switches, this listener is attached in onCreate after its
        // starting value has been set, so that starting value does not fire it.
        cellSilentModeSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            run {
                // Saved before anything else, so turning the switch off only stores false here and
                // does nothing more.
                PersistenceUtil.setSilentModePermission(this, isChecked)
                if (isChecked) {
                    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    // Notification policy access exists from Android M onwards. On M and later
                    // without access, the user is sent to grant it and GPSService starts in
                    // onActivityResult. With access already granted, or below M, it starts right
                    // away.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!notificationManager.isNotificationPolicyAccessGranted) {
                            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                            startActivityForResult(intent, DO_NOT_DISTURB_REQUEST_CODE)
                        } else {
                            GPSService.start(this)
                        }
                    } else {
                        GPSService.start(this)
                    }


                }
            }
        }

        // Shows the loading screen. At tracking level 3 it stays up until triggerSettingSwitches
        // runs; at any other level it is hidden straight away.
        startupProcessController(LoadingProcess.INITIAL)
        // Starts the settings load. The answer comes back through triggerSettingSwitches, and
        // failures through showError.
        viewModel.getSettingsInfo()
    }

    override fun onDestroy() {
        // Detached before super.onDestroy so the view model stops calling back into a destroyed
        // activity.
        viewModel.onViewDetached()
        super.onDestroy()
    }

    /**
     * Opens a single text input dialog under the tag "dialog" and records its type, so
     * onReturnText can tell what the typed text is for.
     */
    private fun createTextInputDialog(title: String,
                                      subtitle: String,
                                      optionSubtitle: String,
                                      fragmentId: Int,
                                      inputType: Int = -1) {
        val ft = fragmentManager.beginTransaction()
        // Removing an old dialog in the same transaction keeps at most one fragment under the
        // "dialog" tag.
        val textInputFragment = fragmentManager.findFragmentByTag("dialog")
        if (textInputFragment != null) {
            ft.remove(textInputFragment)
        }
        // Putting the transaction on the back stack lets the back key pop the dialog away.
        ft.addToBackStack(null)

        currentDialogFragmentType = fragmentId

        // Only a positive inputType goes to the factory. For example, inputType 3 uses the
        // named-argument form, while the default -1 or 0 uses the four-argument form and its own
        // default.
        val newFragment = if (inputType > 0) {
            TextInputDialogFragment.newInstance(title = title,
                    subtitle = subtitle,
                    placeholder = optionSubtitle,
                    type = fragmentId, inputType = inputType)

        } else {
            TextInputDialogFragment.newInstance(title, subtitle, optionSubtitle, fragmentId)
        }

        newFragment.show(ft, "dialog")
    }

    /**
     * Decides whether the loading screen stays up. From INITIAL it shows the screen and returns
     * early at tracking level 3; every other case falls through and hides it. For example, with
     * tracking level 2 the INITIAL call shows the screen and then hides it in the same call.
     */
    private fun startupProcessController(current: LoadingProcess) {
        if (current == LoadingProcess.INITIAL) {
            showLoadingScreen()

            val settings = VenueSettings.with(this)

            // At tracking level 3 the loading screen stays up until the settings have loaded
            if (settings.getMemberTrackingLevel() == 3) {
                return
            }
        }

        hideLoadingScreen(false)

    }

    /**
     * Disabled switches are dimmed to 70 percent alpha as well as made non-interactive, and
     * enabled ones go back to full alpha.
     */
    private fun setNotificationSwitchEnabled(isEnabled: Boolean, switch: SwitchCompat) {
        if (isEnabled) {
            switch.alpha = 1.0f
        } else {
            switch.alpha = 0.7f
        }
        switch.isEnabled = isEnabled
    }

    /**
     * Called by the view model with the loaded settings. It sets enabled state and checked state
     * for every switch, then attaches listeners and settles the loading screen.
     */
    override fun triggerSettingSwitches(settingsInfo: SettingsViewModel.SettingsInfo) {
        trackingSwitch.isChecked = settingsInfo.anonymousTracking
        listOnDirectorySwitch.isChecked = settingsInfo.listOnDirectory

        // Each hidden flag is turned around: a setting marked hidden leaves its switch shown but
        // disabled and dimmed.
        setNotificationSwitchEnabled(!settingsInfo.bookingConfirmationHidden, confirmationNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingChangesHidden, changeNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingCancellationHidden, cancellationNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingCancellationPushHidden, cancellationPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.postCommentedPushHidden, postCommentedPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.checkInReminderPushHidden, checkInReminderPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.checkInConfirmationPushHidden, checkInConfirmationPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingReminderHidden, bookingReminderPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.bookingEndingPushHidden, bookingEndingPushNotificationSwitch)
        setNotificationSwitchEnabled(!settingsInfo.feedPostPushHidden, feedPostPushNotificationSwitch)

        // The checked states are set before addSwitchListeners runs, so these assignments do not
        // send updates back to the view model on the first load.
        confirmationNotificationSwitch.isChecked = settingsInfo.bookingConfirmationNotification
        changeNotificationSwitch.isChecked = settingsInfo.bookingChangesNotification
        cancellationNotificationSwitch.isChecked = settingsInfo.bookingCancellationNotification
        cancellationPushNotificationSwitch.isChecked = settingsInfo.bookingCancellationPushNotification
        postCommentedPushNotificationSwitch.isChecked = settingsInfo.postCommentedPushNotification
        checkInReminderPushNotificationSwitch.isChecked = settingsInfo.checkInReminderPushNotification
        checkInConfirmationPushNotificationSwitch.isChecked = settingsInfo.checkInConfirmationPushNotification
        bookingReminderPushNotificationSwitch.isChecked = settingsInfo.bookingReminderPushNotification
        bookingEndingPushNotificationSwitch.isChecked = settingsInfo.bookingEndingPushNotification
        feedPostPushNotificationSwitch.isChecked = settingsInfo.feedPostPushNotification

        // Listeners are attached only now, after the server values are in place, which is why
        // changes made before the load finishes are not sent.
        addSwitchListeners()
        // Passing TRACKING skips the level check, so the loading screen is always hidden here,
        // including the one held up at level 3.
        startupProcessController(LoadingProcess.TRACKING)
    }

    /**
     * Connects each switch to the view model. Each notification switch maps its checked state to
     * ON or OFF for its own NotificationSettingItem, and the tracking and directory switches send
     * both member flags together.
     */
    private fun addSwitchListeners() {
        // For example, checking the cancellation push switch sends BOOKING_CANCELLATION_PUSH with
        // ON, and unchecking it sends OFF.
        cancellationPushNotificationSwitch.setOnCheckedChangeListener{ buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CANCELLATION_PUSH,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CANCELLATION_PUSH,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        // When the feature is off, the post-commented cell is removed from the layout with GONE
        // and its switch gets no listener; when it is on, the switch sends POST_COMMENTED_PUSH
        // changes.
        val postCommentedPushNotificationCell = findViewById<ViewGroup>(R.id.postCommentedPushNotificationCell)
        if (Features.with(this).hasFeature("feature.comment_to_post") &&
                Features.with(this).hasFeature("feature.comment_to_post")) {
            postCommentedPushNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    viewModel.updateNotificationSettings(
                            NotificationSettingItem.POST_COMMENTED_PUSH,
                            NotificationSettingItem.NotificationStatus.ON)
                } else {
                    viewModel.updateNotificationSettings(
                            NotificationSettingItem.POST_COMMENTED_PUSH,
                            NotificationSettingItem.NotificationStatus.OFF)
                }
            }
        } else {
            postCommentedPushNotificationCell.visibility = View.GONE
        }

        bookingReminderPushNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_REMINDER_PUSH,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_REMINDER_PUSH,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        confirmationNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CONFIRMATION,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CONFIRMATION,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        cancellationNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CANCELLATION,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CANCELLATION,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        changeNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CHANGE,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_CHANGE,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        checkInReminderPushNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.CHECK_IN_REMINDER_PUSH,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.CHECK_IN_REMINDER_PUSH,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        checkInConfirmationPushNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        bookingEndingPushNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_ENDING_PUSH,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.BOOKING_ENDING_PUSH,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }
        feedPostPushNotificationSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.FEED_POST_PUSH,
                        NotificationSettingItem.NotificationStatus.ON)
            } else {
                viewModel.updateNotificationSettings(
                        NotificationSettingItem.FEED_POST_PUSH,
                        NotificationSettingItem.NotificationStatus.OFF)
            }
        }

        // The tracking cell is shown and wired only at tracking level 3. At any other level it is
        // set to GONE and its switch gets no listener.
        val cellTracking = findViewById<ViewGroup>(R.id.trackingCell)
        val settings = VenueSettings.with(this)

        if (settings.getMemberTrackingLevel() == 3) {
            cellTracking.visibility = View.VISIBLE

            // updateMember takes ints, so each switch turns into 1 or 0. For example, turning
            // tracking on while the directory switch is off sends anonymousTracking 1 and
            // listOnDirectory 0.
            trackingSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                viewModel.updateMember(anonymousTracking = if (isChecked) { 1 } else { 0 },
                        listOnDirectory = if (listOnDirectorySwitch.isChecked) { 1 } else { 0 })

            }
        } else {
            cellTracking.visibility = View.GONE
        }

        // Attached at every tracking level. It reads the tracking switch's current state, so even
        // a hidden tracking cell still adds its value to each directory update.
        listOnDirectorySwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.updateMember(anonymousTracking = if (trackingSwitch.isChecked) { 1 } else { 0 },
                    listOnDirectory = if (isChecked) { 1 } else { 0 })
        }
    }

    /**
     * Only phone dialogs are handled, and any other dialog type is ignored. Text that fails the
     * pattern check shows a toast and is not sent, while text that passes goes to updateUserInfo
     * as the phone value.
     */
    override fun onReturnText(dialog: TextInputDialogFragment, dialogType: Int, text: String) {
        if (dialogType == PHONE_DIALOG_FRAGMENT) {
            if (!AppUtil.validatePhoneStringPattern(text)) {
                Toast.makeText(this, "This phone number does not match the global standard", Toast.LENGTH_LONG).show()
            } else {
                viewModel.updateUserInfo(phone = text)
            }
        }
    }

    /**
     * The view model switches the loading screen on and off here, and the instant flag is passed
     * straight through to both calls.
     */
    override fun showRefreshing(refreshing: Boolean, instant: Boolean) {
        if (refreshing) {
            showLoadingScreen(instant)
        } else {
            hideLoadingScreen(instant)
        }
    }

    /**
     * The toast shows the message and the detail joined by a single space.
     */
    override fun showError(code: Int, message: String, detail: String) {
        Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show()
    }


    /**
     * GPSService starts whenever the Do Not Disturb request comes back, whatever the result code,
     * so leaving the access screen without granting access still starts it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == DO_NOT_DISTURB_REQUEST_CODE) {
            GPSService.start(this)
        }
    }

}
