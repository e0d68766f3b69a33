/*
 * Gives the rest of the app one entry point for user data, backed by the login state in
 * AuthManager, two remote stores and a preferences-backed local cache. Most calls pass straight
 * through to a remote store and add threading. Favorite workspaces and organizations are read from
 * the cache and refreshed from the network. Favoriting updates the cache at once and sends the
 * remote request without waiting for its result. Check-in actions first read the current status
 * and only then decide whether to call check-in or check-out.
 */
package prilatia.net.optixapp.user

import android.graphics.Bitmap

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import retrofit2.Retrofit

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.Specialities
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.CustomPropertySimple
import prilatia.net.optixapp.dataModels.DeviceInformation
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.NotificationSettingItem
import prilatia.net.optixapp.dataModels.NotificationSettings
import prilatia.net.optixapp.dataModels.SocialLoginUserInfo
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.dataModels.exceptions.UnauthorizedException
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.TimelineItem
import prilatia.net.optixapp.user.model.UserNotification
import prilatia.net.optixapp.user.survey.SurveyQuestion
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.PersistenceUtil
import prilatia.net.optixapp.utilities.analytics.Analytics
import prilatia.net.optixapp.utilities.rx.ResourceSubscriberAdapter
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueManager

/**
 * The retrofit, preferences and venueManager arguments are used only to build the stores below and
 * are not kept as fields.
 */
class UserRepository constructor(
        private val app: PrilatiaApplication,
        retrofit: Retrofit,
        preferences: PersistenceUtil,
        private val auth: AuthManager,
        venueManager: VenueManager
) {

    /**
     * Still used by most profile, settings and favorite calls, so removing it means moving each of
     * those calls to userApi first.
     */
    @Deprecated(message = "Use UserAPI instead")
    private val remoteDataStore: UserRemoteDataStore =
            UserRemoteDataStoreRxImpl(APIUserService(app), APIAuthService(app))

    /**
     * Serves survey, device, check-in, timeline, organization, member, custom property and skill
     * calls.
     */
    private val userApi: UserRemoteDataStore =
            UserAPI(retrofit, app, auth, venueManager)

    /**
     * Keeps favorite workspaces and organizations in the preferences passed to the constructor.
     */
    private val localDataStore: UserLocalDataStore =
            UserPersistenceCache(preferences)

    fun isLoggedIn(): Boolean = auth.isLoggedIn()

    /**
     * auth.userId() is read when this method is called, not when the Flowable is subscribed, so a
     * subscriber that resubscribes later still sees the old id.
     */
    fun getUserId(): Flowable<Int> {
        return Flowable.just(auth.userId())
    }

    /**
     * Like getUserId, this captures the user once, when the method is called.
     */
    fun getUser(): Flowable<Optional<User>> {
        return Flowable.just(Optional.of(auth.authUser()))
    }

    /**
     * The remote Flowable is built here, but concat subscribes to it only after the cache
     * completes.
     */
    fun favoriteWorkspaces(): Flowable<List<Workspace>> {

        val network = remoteDataStore
                .favoriteWorkspaces()
                .doOnNext { localDataStore.saveFavoriteWorkspaces(it) }

        // Because of take(1), any item the cache emits, including an empty list, ends the chain
        // without a network call.
        val local = localDataStore.getFavoriteWorkspaces()

        // Cached list first; the network is only asked when the cache emits nothing
        return Flowable
                .concat(local, network)
                .take(1)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    /**
     * Returns the locally updated workspace right away; the caller never sees whether the remote
     * request succeeded.
     */
    fun favoriteWorkspace(workspace: Workspace, favorite: Boolean): Workspace {

        val item: Workspace
        if (favorite) {
            item = localDataStore.setFavoriteWorkspace(workspace)
        } else {
            item = localDataStore.unFavoriteWorkspace(workspace)
        }

        val request = if (favorite) {
            remoteDataStore.favoriteWorkspace(workspace)
        } else {
            remoteDataStore.unfavoriteWorkspace(workspace)
        }

        // Subscribing here is what starts the request; errors go to ResourceSubscriberAdapter and
        // are not reported back, so the cache can differ from the server after a failure.
        request.compose(RxUtils.flowableWithDefaultThreading())
                .subscribeWith(ResourceSubscriberAdapter())

        return item
    }

    /**
     * Fails with UnauthorizedException without any network call when logged out; otherwise the
     * server reply is dropped and the given info is emitted. There is no observeOn, so downstream
     * code runs on an io thread.
     */
    fun updateDeviceInfo(info: DeviceInformation): Single<DeviceInformation> {

        return if (isLoggedIn()) {
            userApi.updateDeviceInformation(info)
                    .subscribeOn(Schedulers.io())
                    .map { _ -> info }
        } else {
            Single.error(UnauthorizedException())
        }

    }

    /**
     * A Maybe, so it can complete with no question at all.
     */
    fun obtainSurveyQuestion(): Maybe<SurveyQuestion> {
        return userApi.obtainSurveyQuestion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun answerSurveyQuestion(question: SurveyQuestion, answer1: String, answer2: String, declined: Boolean): Single<Boolean> {
        return userApi.answerSurveyQuestion(question, answer1, answer2, declined)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * No threading is applied here; callers or the composed chains decide where it runs.
     */
    fun checkInStatus(locationId: Int): Flowable<CheckIn> {
        return userApi.checkInStatus(locationId).toFlowable()
    }

    /**
     * Only the first status is used. A checked-in user is checked out only when the speciality is
     * enabled; otherwise the filter drops the status and the Flowable completes empty, with no
     * analytics event and no request. For example, checkedIn=true with the speciality missing
     * gives no items, and checkedIn=false always leads to checkIn.
     */
    fun toggleCheckIn(locationId: Int): Flowable<CheckIn> {
        return checkInStatus(locationId)
                .take(1)
                .filter { (_, checkedIn) -> !checkedIn || checkedIn && Specialities.with(app).hasSpeciality("speciality.enable_checkins_cancel") }
                .doOnNext { (_, checkedIn) ->
                    Analytics.getInstance(app).trackEvent(if (checkedIn) "cancel_check_in" else "check_in")
                }
                .flatMap { (locationId, checkedIn) ->
                    if (checkedIn) {
                        // locationId here comes from the destructured CheckIn and shadows the
                        // method parameter.
                        userApi.checkOut(locationId).toFlowable()
                    } else {
                        userApi.checkIn(locationId).toFlowable()
                    }
                }
    }

    /**
     * If the user is already checked in, this completes without emitting anything and without
     * logging analytics.
     */
    fun checkIn(locationId: Int): Flowable<CheckIn> {
        return checkInStatus(locationId)
                .take(1)
                .filter { !it.checkedIn }
                .doOnNext { Analytics.getInstance(app).trackEvent("check_in") }
                .flatMap { userApi.checkIn(locationId).toFlowable() }
    }

    fun getTimelineItems(): Flowable<List<TimelineItem>> {
        return userApi.timelineItems().onNewThread().toFlowable()
    }

    /**
     * The device is registered first, so a logged-out user gets UnauthorizedException; the
     * deviceId used is from the same DeviceInformation built here, because updateDeviceInfo emits
     * its input.
     */
    fun userNotification(): Flowable<UserNotification> {
        return updateDeviceInfo(DeviceInformation(app))
                .flatMap { info -> userApi.getUserUpdates(info.deviceId).onNewThread() }
                .toFlowable()
    }

    /**
     * Subscribers may get two items, the cached organization and then the saved remote one, unless
     * they compare equal.
     */
    fun getOrganization(teamId: Int): Flowable<Organization> {
        val localResult = localDataStore.getOrganization(teamId)
        // The remote result is passed through saveOrganization before it is emitted, so it only
        // reaches subscribers once the cache write has produced it.
        val remoteResult = userApi.getOrganization(teamId.toString())
                .toFlowable()
                .flatMap { org -> localDataStore.saveOrganization(org) }

        // Emits the cached and the freshly saved organization, skipping repeats
        return Flowable.mergeDelayError(localResult, remoteResult)
                .distinctUntilChanged()
    }

    /**
     * This and the following profile and settings calls go to the legacy store and only add the
     * shared threading.
     */
    fun getUserStatusByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus> {
        return remoteDataStore.getUserStatusByEmail(loginUserStatus,email)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getUserByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus> {
        return remoteDataStore.getUserByEmail(loginUserStatus,email)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getUserDetail(userId: Int): Flowable<UserDetail> {
        return remoteDataStore.getUserDetail(userId)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun updateUserInfo(firstname: String,
                       lastname: String,
                       city: String,
                       phone: String,
                       company: String,
                       title: String): Flowable<Boolean> {
        return remoteDataStore.updateUserInfo(firstname,lastname,city,phone,company,title)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun loginWithSocial(socialLoginUserInfo: SocialLoginUserInfo?): Flowable<User> {
        return remoteDataStore.loginWithSocial(socialLoginUserInfo)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    /**
     * Uses userApi, unlike updateMember below, which still goes through the legacy store.
     */
    fun getMember(memberId: Int, includeStatus: Boolean): Flowable<Member> {
        return userApi.getMember(memberId, includeStatus).withDefaultThreading()
    }

    fun updateMember(memberId: Int, memberStatus: Int, anonymousTracking: Int, listOnDirectory: Int): Flowable<Member> {
        return remoteDataStore.updateMember(memberId,memberStatus,anonymousTracking,listOnDirectory)
                .compose(RxUtils.flowableWithDefaultThreading<Member>())
    }

    fun getNotificationSettings(): Flowable<NotificationSettings> {
        return remoteDataStore.getNotificationSettings()
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun updateNotificationSettings(notificationTypeId: Int, status: NotificationSettingItem.NotificationStatus): Flowable<Int> {
        return remoteDataStore.updateNotificationSettings(notificationTypeId, status)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun updateExtendedUserProfile(userDetail: UserDetail): Flowable<Boolean> {
        return remoteDataStore.updateExtendedUserProfile(userDetail)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun setProfilePic(bitmap: Bitmap): Flowable<Boolean> {
        return remoteDataStore.setProfilePic(bitmap)
                .compose(RxUtils.flowableWithDefaultThreading())
    }

    fun getSimpleCustomProperties(
            venueId: Int,
            referenceType: String,
            referenceId: Int,
            isPublic: Boolean
    ): Flowable<Optional<List<CustomPropertySimple>>> {
        return userApi.getSimpleCustomProperties(venueId, referenceType, referenceId, isPublic)
                .toFlowable()
                .withDefaultThreading()
    }

    fun getCustomProperties(
            venueId: Int,
            referenceType: String,
            referenceId: Int,
            isPublic: Boolean,
            isRequired: Boolean?
    ): Flowable<List<CustomProperty>> {
        // For example, three returned groups where one has an empty properties list give a
        // two-item list.
        return userApi.getCustomProperties(venueId, referenceType, referenceId, isPublic, isRequired)
                .map {customPropertyList->
                    // Keep only custom properties that have at least one property
                    val tempCustomPropertyList = ArrayList<CustomProperty>()
                    for (it in customPropertyList) {
                        if (it.properties.isNotEmpty()) {
                            tempCustomPropertyList.add(it)
                        }
                    }
                    tempCustomPropertyList.toList()
                }.toFlowable()
                .withDefaultThreading()
    }

    fun setCustomProperties(
            propertyId: Int,
            referenceId: Int,
            propertyOptionList: ArrayList<Int>,
            valueList: ArrayList<String>
    ): Flowable<Boolean> {
        // The id and value lists are passed on unchanged, in the order given.
        return userApi.setCustomProperties(propertyId, referenceId, propertyOptionList, valueList)
                .toFlowable()
                .withDefaultThreading()
    }

    /**
     * Threading is applied to the underlying call before it is turned into a Flowable. addSearch
     * is true unless the caller sets it.
     */
    fun searchUserSkills(search: String, addSearch: Boolean = true): Flowable<List<Skill>> {
        return userApi.searchUserSkills(search, addSearch)
                .withDefaultThreading()
                .toFlowable()
    }

}
