/*
 * Builds the settings screen by zipping three repository streams (member, notification settings
 * and user detail) into one SettingsInfo, and sends the screen's edits to member flags,
 * notification statuses and phone number back through UserRepository. The view is attached through
 * onViewAttached, and every UI call goes through the nullable view, so these calls are skipped
 * after onViewDetached. Each subscription is added to one CompositeDisposable, which is cleared on
 * detach. updateMember needs an earlier successful getSettingsInfo, because it reads the member id
 * from the cached result. Failures from every request go to handleErrors.
 */
package prilatia.net.optixapp.activities.more

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function3
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.dataModels.NotificationSettingItem.NotificationStatus
import prilatia.net.optixapp.dataModels.NotificationSettings
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.utilities.rx.RxUtils

class SettingsViewModel(app: PrilatiaApplication, userRepository: UserRepository) : SettingsLifecycle.ViewModel {
    private val app: PrilatiaApplication = app
    private val userRepository: UserRepository = userRepository
    private var view: SettingsLifecycle.View? = null
    /**
     * Read synchronously during construction: blockingFirst blocks the constructing thread until
     * the repository emits. When this ends up null, getSettingsInfo and updateUserInfo do nothing.
     */
    private val user: User? = userRepository.getUser().blockingFirst().get()
    private val disposable: CompositeDisposable = CompositeDisposable()
    /**
     * Null until the first successful load. It is replaced on each reload and is not changed by
     * the update methods.
     */
    private var settingsInfo: SettingsInfo? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the callback does not implement SettingsLifecycle.View.
        view = callback as SettingsLifecycle.View
    }

    override fun onViewDetached() {
        // Clears pending requests before the view reference is dropped.
        RxUtils.clear(disposable)
        view = null
    }

    override fun getSettingsInfo() {
        // The second flag is true only for this full load; every update call passes false.
        view?.showRefreshing(true, true)

        user?.let {
            val memberObs = userRepository.getMember(user.memberId, false)
            val notiSettingObs  = userRepository.getNotificationSettings()
            val userProfileObs = userRepository.getUserDetail(user.userId)
            // zip combines the first item of each of the three sources into one SettingsInfo. If
            // any source fails, handleErrors runs. If any source completes without emitting, the
            // Consumer is never called.
            disposable.addAll(
                    Flowable.zip(memberObs, notiSettingObs, userProfileObs, Function3<Member, NotificationSettings, UserDetail, SettingsInfo> { mem, notiSettings, userInfo ->
                        val info = SettingsInfo()
                        // Notification setting items are looked up by their numeric setting ids
                        val bookingNSItem = notiSettings.getSettingById(NotificationSettingItem.BOOKING_CONFIRMATION)
                        val bookingChangesNSItem = notiSettings.getSettingById(NotificationSettingItem.BOOKING_CHANGE)
                        val bookingCancellationNSItem = notiSettings.getSettingById(NotificationSettingItem.BOOKING_CANCELLATION)
                        val bookingCancellationPushNSItem = notiSettings.getSettingById(NotificationSettingItem.BOOKING_CANCELLATION_PUSH)
                        val postCommentedPushItem = notiSettings.getSettingById(NotificationSettingItem.POST_COMMENTED_PUSH)
                        val checkInReminderPushItem = notiSettings.getSettingById(NotificationSettingItem.CHECK_IN_REMINDER_PUSH)
                        val checkInConfirmationPushItem = notiSettings.getSettingById(NotificationSettingItem.CHECK_IN_CONFIRMATION_PUSH)
                        val bookingReminderItem = notiSettings.getSettingById(NotificationSettingItem.BOOKING_REMINDER_PUSH)
                        val bookingEndingItem = notiSettings.getSettingById(NotificationSettingItem.BOOKING_ENDING_PUSH)
                        val postCreatedItem = notiSettings.getSettingById(NotificationSettingItem.FEED_POST_PUSH)


                        // A setting id missing from the response leaves both of its flags at the
                        // default false. Present items copy hidden as is and count as enabled only
                        // when the status is exactly ON.
                        bookingNSItem?.let {
                            info.bookingConfirmationHidden = bookingNSItem!!.hidden
                            info.bookingConfirmationNotification = bookingNSItem!!.status == NotificationStatus.ON
                        }

                        bookingChangesNSItem?.let {
                            info.bookingChangesHidden = bookingChangesNSItem!!.hidden
                            info.bookingChangesNotification = bookingChangesNSItem!!.status == NotificationStatus.ON
                        }

                        bookingCancellationNSItem?.let {
                            info.bookingCancellationHidden = bookingCancellationNSItem!!.hidden
                            info.bookingCancellationNotification = bookingCancellationNSItem!!.status == NotificationStatus.ON
                        }

                        bookingCancellationPushNSItem?.let {
                            info.bookingCancellationPushHidden = bookingCancellationPushNSItem!!.hidden
                            info.bookingCancellationPushNotification = bookingCancellationPushNSItem!!.status == NotificationStatus.ON
                        }

                        postCommentedPushItem?.let {
                            info.postCommentedPushHidden = postCommentedPushItem!!.hidden
                            info.postCommentedPushNotification = postCommentedPushItem!!.status == NotificationStatus.ON
                        }

                        checkInReminderPushItem?.let {
                            info.checkInReminderPushHidden = checkInReminderPushItem!!.hidden
                            info.checkInReminderPushNotification = checkInReminderPushItem!!.status == NotificationStatus.ON
                        }

                        checkInConfirmationPushItem?.let {
                            info.checkInConfirmationPushHidden = checkInConfirmationPushItem!!.hidden
                            info.checkInConfirmationPushNotification = checkInConfirmationPushItem!!.status == NotificationStatus.ON
                        }

                        bookingReminderItem?.let {
                            info.bookingReminderHidden = bookingReminderItem!!.hidden
                            info.bookingReminderPushNotification = bookingReminderItem!!.status == NotificationStatus.ON
                        }

                        bookingEndingItem?.let {
                            info.bookingEndingPushHidden = bookingEndingItem!!.hidden
                            info.bookingEndingPushNotification = bookingEndingItem!!.status == NotificationStatus.ON
                        }

                        postCreatedItem?.let {
                            info.feedPostPushHidden = postCreatedItem!!.hidden
                            info.feedPostPushNotification = postCreatedItem!!.status == NotificationStatus.ON
                        }

                        // Member flags arrive as ints, and only exactly 1 maps to true. For
                        // example, 0 or 2 both give false.
                        info.anonymousTracking = mem.anonymousTracking == 1
                        info.listOnDirectory = mem.listOnDirectory == 1
                        info.email = userInfo.email
                        info.phone = userInfo.phone
                        // Taken from the User captured at construction, not from the member
                        // response. updateMember later reads it back from the cached SettingsInfo.
                        info.memberId = user.memberId


                        info
                    }).withDefaultThreading().subscribe(Consumer { info ->
                        settingsInfo = info
                        view?.showRefreshing(false, false)
                        view?.triggerSettingSwitches(info)
                    }, this::handleErrors))
        }
    }

    override fun updateMember(anonymousTracking: Int, listOnDirectory: Int) {
        view?.showRefreshing(true, false)

        settingsInfo?.let {
            // The member id comes from the cached settingsInfo, so this request is sent only after
            // a load has succeeded. The new flag values are not copied back into settingsInfo.
            disposable.addAll(userRepository.updateMember(settingsInfo!!.memberId, -1, anonymousTracking, listOnDirectory).withDefaultThreading().subscribe(Consumer {
                view?.showRefreshing(false, false)
            }, this::handleErrors))
        }
    }

    override fun updateNotificationSettings(notificationId: Int, status: NotificationStatus) {
        view?.showRefreshing(true, false)

        // Sent regardless of whether settings were loaded. The cached settingsInfo keeps its old
        // status after success.
        disposable.addAll(userRepository.updateNotificationSettings(notificationId, status).withDefaultThreading().subscribe(Consumer {
            view?.showRefreshing(false, false)
        }, this::handleErrors))
    }

    override fun updateUserInfo(phone: String) {
        user?.let{
            view?.showRefreshing(true, false)

            // Sends the name, city, company and title from the User read at construction along
            // with the new phone. The cached settingsInfo.phone is not updated.
            disposable.addAll(userRepository.updateUserInfo(user.firstname, user.lastname, user.city,
                    phone, user.company, user.title).withDefaultThreading().subscribe(Consumer {
                view?.showRefreshing(false, false)
            }, this::handleErrors))
        }
    }

    private fun handleErrors(throwable: Throwable) {
        // A VolleyNetworkException supplies its own code, message and detail. Any other throwable
        // shows the fixed -999 code and a retrieval message, including failures from the update
        // calls.
        throwable.takeIf(VolleyNetworkException::class.java::isInstance)?.let {
            val networkException = it as VolleyNetworkException
            view?.showError(networkException.code, networkException.errorMessage
                    , networkException.detail)

        } ?: view?.showError(-999, "Error on setting retrieval"
                , "Error occurred while retrieve user settings")

        // Runs in both branches, so the refresh indicator stops after any failure.
        view?.showRefreshing(false, false)
    }

    /**
     * Mutable holder filled once per load. Each notification kind has an enabled flag (status ON)
     * and a hidden flag, both false when the setting is absent. memberId stays -1 until a load
     * sets it.
     */
    class SettingsInfo {
        var bookingConfirmationNotification: Boolean = false
        var bookingConfirmationHidden: Boolean = false
        var bookingChangesNotification: Boolean = false
        var bookingChangesHidden: Boolean = false
        var bookingCancellationNotification: Boolean = false
        var bookingCancellationHidden: Boolean = false
        var bookingCancellationPushNotification: Boolean = false
        var bookingCancellationPushHidden: Boolean = false
        var postCommentedPushNotification: Boolean = false
        var postCommentedPushHidden: Boolean = false
        var checkInReminderPushNotification: Boolean = false
        var checkInReminderPushHidden: Boolean = false
        var checkInConfirmationPushNotification: Boolean = false
        var checkInConfirmationPushHidden: Boolean = false
        var bookingReminderPushNotification: Boolean = false
        var bookingReminderHidden: Boolean = false
        var bookingEndingPushNotification: Boolean = false
        var bookingEndingPushHidden: Boolean = false
        var feedPostPushNotification: Boolean = false
        var feedPostPushHidden: Boolean = false
        var anonymousTracking: Boolean = false
        var listOnDirectory: Boolean = false
        var email: String? = ""
        var phone: String? = ""
        var memberId: Int = -1
    }
}
