/*
 * Declares the remote operations of the user area as RxJava 2 streams, covering social login,
 * device and profile updates, members, favourite workspaces, the timeline, check-ins, custom
 * properties, skills, notification settings and survey questions. Most calls return Flowable or
 * Single; only obtainSurveyQuestion returns Maybe, which may complete with no value.
 */
package prilatia.net.optixapp.user

import android.graphics.Bitmap
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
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
import prilatia.net.optixapp.login.model.LoginUserStatus
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Skill
import prilatia.net.optixapp.user.model.CheckIn
import prilatia.net.optixapp.user.model.TimelineItem
import prilatia.net.optixapp.user.model.UserNotification
import prilatia.net.optixapp.user.survey.SurveyQuestion
import prilatia.net.optixapp.utilities.Optional

interface UserRemoteDataStore {

    /**
     * The info parameter is nullable, so an implementation has to cope with a call that carries no
     * social login data.
     */
    fun loginWithSocial(socialLoginUserInfo: SocialLoginUserInfo?): Flowable<User>

    fun getUserUpdates(deviceId: String): Single<UserNotification>

    fun updateDeviceInformation(information: DeviceInformation): Single<Boolean>

    fun getUserDetail(userId: Int): Flowable<UserDetail>

    fun updateUserInfo(firstname: String, lastname: String, city: String, phone: String, company: String, title: String): Flowable<Boolean>

    fun updateExtendedUserProfile(userDetail: UserDetail): Flowable<Boolean>

    /**
     * Both email lookups take a LoginUserStatus alongside the email and emit a LoginUserStatus.
     */
    fun getUserByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus>

    fun getUserStatusByEmail(loginUserStatus: LoginUserStatus, email: String): Flowable<LoginUserStatus>

    fun setProfilePic(bitmap: Bitmap): Flowable<Boolean>

    fun favoriteWorkspaces(): Flowable<List<Workspace>>

    fun favoriteWorkspace(workspace: Workspace): Flowable<Boolean>

    fun unfavoriteWorkspace(workspace: Workspace): Flowable<Boolean>

    fun getMember(memberId: Int, includeFullInfo: Boolean): Flowable<Member>

    fun updateMember(memberId: Int, memberStatus: Int, anonymousTracking: Int, listOnDirectory: Int): Flowable<Member>

    fun timelineItems(): Single<List<TimelineItem>>

    /**
     * Check-in, check-out and status each emit a CheckIn, whose checkedIn field carries the
     * resulting state for locationId.
     */
    fun checkIn(locationId: Int): Single<CheckIn>

    fun checkOut(locationId: Int): Single<CheckIn>

    fun checkInStatus(locationId: Int): Single<CheckIn>

    /**
     * isRequired is nullable while isPublic is not, so only the former can be left unset.
     */
    fun getCustomProperties(venueId: Int, referenceType: String, referenceId: Int, isPublic: Boolean, isRequired: Boolean?): Single<List<CustomProperty>>

    /**
     * Optional lets the Single carry an absent list, because RxJava 2 rejects null emissions.
     */
    fun getSimpleCustomProperties(venueId: Int, referenceType: String, referenceId: Int, isPublic: Boolean): Single<Optional<List<CustomPropertySimple>>>

    fun setCustomProperties(propertyId: Int, referenceId: Int, propertyOptionList: ArrayList<Int>, valueList: ArrayList<String>): Single<Boolean>

    fun getOrganization(teamId: String): Single<Organization>

    /**
     * addSearch defaults to true; a Kotlin override cannot restate that default, and calls through
     * this interface that omit it pass true.
     */
    fun searchUserSkills(search: String, addSearch: Boolean = true): Single<List<Skill>>

    fun getNotificationSettings(): Flowable<NotificationSettings>

    fun updateNotificationSettings(notificationTypeId: Int, status: NotificationSettingItem.NotificationStatus): Flowable<Int>

    fun obtainSurveyQuestion(): Maybe<SurveyQuestion>

    fun answerSurveyQuestion(question: SurveyQuestion, answer1: String, answer2: String, declined: Boolean): Single<Boolean>
}
