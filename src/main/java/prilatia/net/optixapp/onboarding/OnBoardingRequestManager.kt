/*
 * Builds an OnBoardingAssets value for the authenticated user by chaining repository calls and
 * storing each result in this manager's mutable fields. getOnBoardingAssets resets those fields
 * and loads the member. getExtraOnBoardingInfo then fetches, one after another, venue plans, the
 * member's cards, the user detail, public and private custom properties, and the team cards for an
 * organization the user administers. initiateOnBoardingAssets reads the fields to pick the user
 * type and decide whether a card or plan is required. Results travel through shared fields rather
 * than the stream, so two chains running at once on one instance write the same fields.
 */
package prilatia.net.optixapp.onboarding

import io.reactivex.Flowable

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.CustomProperty
import prilatia.net.optixapp.dataModels.Invoice
import prilatia.net.optixapp.dataModels.Member
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.dataModels.UserDetail
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

/**
 * Collects the member, plan, payment and custom property data needed
 * to build the onboarding assets.
 */
class OnBoardingRequestManager(private val app: PrilatiaApplication,
                               private val venueRepository: VenueRepository,
                               private val userRepository: UserRepository,
                               private val paymentRepository: PaymentRepository,
                               private val plansRepository: PlansRepository) {

    /**
     * Cached results of the last load; clearOnBoardingCache resets all of these except
     * onBoardingDone and userDetails, which keep their old values until the member and user detail
     * steps overwrite them.
     */
    var memberStatus = Member.PENDING_MEMBER
    /**
     * Only the value 0 counts as not exempt in initiateOnBoardingAssets; any other number makes
     * the member's own exemption clause false.
     */
    var memberPaymentMethodExempt = 0
    var onBoardingDone: Boolean = false
    var userDetails: UserDetail? = null
    var plans: ArrayList<MemberPlan> = arrayListOf()
    var organizations: ArrayList<Organization> = arrayListOf()
    var memberPaymentMethods: PaymentMethodInfo = PaymentMethodInfo(emptyList(), false)
    var teamPaymentMethods: PaymentMethodInfo = PaymentMethodInfo(emptyList(), false)
    var memberPlans: ArrayList<MemberPlan> = arrayListOf()
    var publicCustomProperties: ArrayList<CustomProperty> = arrayListOf()
    var privateCustomProperties: ArrayList<CustomProperty> = arrayListOf()

    /**
     * Loads the onboarding assets for the authenticated user.
     */
    fun getOnBoardingAssets(): Flowable<OnBoardingAssets> {
        // Same as getActiveOnBoardingAssets, but with the active flag false in the emitted assets.
        return getOnBoardingAssets(false)
    }

    /**
     * Loads the onboarding assets for the authenticated user, flagged as active onboarding.
     */
    fun getActiveOnBoardingAssets(): Flowable<OnBoardingAssets> {
        return getOnBoardingAssets(true)
    }

    private fun getVenuePlans(): Flowable<List<MemberPlan>> {
        return plansRepository.getVenuePlans(venueRepository.getVenueId()).withDefaultThreading()
    }

    private fun getMember(memberId: Int): Flowable<Member> {
        return userRepository.getMember(memberId, true).withDefaultThreading()
    }

    private fun getCards(orgId: Int, memberId: Int): Flowable<PaymentMethodInfo> {
        return paymentRepository.getCard(orgId, memberId).withDefaultThreading()
    }

    private fun updateMemberStatus(memberId: Int, memberStatus: Int): Flowable<Member> {
        return userRepository.updateMember(memberId, memberStatus, -1, -1)
                .withDefaultThreading()
    }

    fun getMemberPlanPrice(memberId: Int, planId: Int, startDate: String, endDate: String?): Flowable<Invoice> {
        // toFlowable lets callers flatMap this result alongside the other Flowable sources.
        return plansRepository.getMemberPlanPrice(memberId, planId, startDate, endDate).
                withDefaultThreading().toFlowable()
    }

    fun subscribeToPlan(memberId: Int, planId: Int?, startDate: String?, endDate: String?): Flowable<Optional<Invoice>> {
        return plansRepository.subscribeToPlan(memberId, planId, startDate, endDate).
                withDefaultThreading().toFlowable()
    }

    private fun getCustomProperty(memberId: Int, isPublic: Boolean): Flowable<List<CustomProperty>> {
        // Properties are scoped to the current venue id and the "venues_members" key for this
        // member, with isPublic choosing between the public and private sets.
        return userRepository.getCustomProperties(venueRepository.getVenueId(),"venues_members",
                memberId, isPublic, null).withDefaultThreading()
    }

    private fun getUserProperty(userId: Int): Flowable<UserDetail> {
        return userRepository.getUserDetail(userId).withDefaultThreading()
    }

    private fun clearOnBoardingCache() {
        memberStatus = Member.PENDING_MEMBER
        memberPaymentMethodExempt = 0
        plans = arrayListOf()
        organizations = arrayListOf()
        memberPaymentMethods = PaymentMethodInfo(arrayListOf(), false)
        teamPaymentMethods = PaymentMethodInfo(arrayListOf(), false)
        memberPlans = arrayListOf()
        publicCustomProperties = arrayListOf()
        privateCustomProperties = arrayListOf()
    }

    private fun getOnBoardingAssets(activeOnBoarding: Boolean = false): Flowable<OnBoardingAssets> {
        // Resetting first keeps plans, cards or organizations from an earlier load out of the new
        // assets if this chain never rewrites them.
        clearOnBoardingCache()
        // Without an authenticated user nothing is fetched and the stream fails with
        // IllegalArgumentException.
        val user = APIAuthService.getAuthenticatedUser(app)

        if (user != null) {
            return getMember(user.memberId).flatMap {
                memberPaymentMethodExempt = it.paymentMethodExempt
                // Only memberships with status "1" are kept; with organizations whose statuses are
                // "1" and "0", just the first remains. The team logic later sees only this
                // filtered list.
                organizations = ArrayList(it.organizationArrayList.filter { it.membershipStatus == "1" })
                // These are the member's own plans, separate from the venue plans stored in plans.
                memberPlans = it.memberPlanArrayList
                onBoardingDone = it.onBoardingDone()
                // Re-emits the member unchanged so the next step can read its status.
                return@flatMap Flowable.just(it)
            }.flatMap {
                memberStatus = it.status
                // memberStatus must be set here because initiateOnBoardingAssets copies it into
                // the assets at the end of this chain.
                getExtraOnBoardingInfo(user, activeOnBoarding)
            }
        } else {
            return Flowable.error(IllegalArgumentException("No user found."))
        }
    }

    private fun getExtraOnBoardingInfo(user: User, activeOnBoarding: Boolean = false): Flowable<OnBoardingAssets> {
        // Each step starts only after the previous one emits, so every field is filled before the
        // final step reads them. The lambda parameter holds venue plans and hides the memberPlans
        // field; only plans with privatePlan 0 are kept.
        return getVenuePlans().flatMap { memberPlans ->
            plans = ArrayList(memberPlans.filter { it.privatePlan == 0 })
            // Organization id -1 requests the member's own cards, using the member id from
            // APIAuthService rather than user.memberId.
            getCards(-1, APIAuthService.getMemberId(app.applicationContext))
        }.flatMap { paymentInfo ->
            memberPaymentMethods = paymentInfo
            getUserProperty(user.userId)
        }.flatMap { userInfo ->
            userDetails = userInfo
            getCustomProperty(user.memberId, true)
        }.flatMap {
            publicCustomProperties = ArrayList(it)
            getCustomProperty(user.memberId, false)
        }.flatMap {
            privateCustomProperties = ArrayList(it)
            // Re-emits the organizations field filtered in getOnBoardingAssets.
            Flowable.just(organizations)
        }.flatMap {
            // Uses the same first-admin rule as initiateOnBoardingAssets, so team cards are
            // fetched for exactly the organization that will be chosen as the admin team.
            var organization: Organization? = null
            for (o in it) {
                if (o.admin == "1") {
                    organization = o
                    break
                }
            }
            if (organization != null) {
                // Member id -1 requests the organization's cards rather than a member's.
                return@flatMap getCards(organization.organizationId,-1).flatMap {
                    teamPaymentMethods = it
                    initiateOnBoardingAssets(activeOnBoarding)
                }
            } else {
                // With no admin organization, teamPaymentMethods stays the empty value set by the
                // reset.
                return@flatMap initiateOnBoardingAssets(activeOnBoarding)
            }
        }
    }

    /**
     * Emits one OnBoardingAssets built from the single false argument.
     */
    private fun initiateSkipOnBoardingAssets(): Flowable<OnBoardingAssets> {
        return Flowable.just(OnBoardingAssets(false))
    }

    internal fun initiateOnBoardingAssets(activeOnBoarding: Boolean): Flowable<OnBoardingAssets> {
        var teamAdmin = false
        var teamUser = false
        var cardRequired = false
        var planRequired = false
        var paymentMethod: PaymentMethod? = null
        // With no authenticated user, memberId stays -1, as does orgId when there are no
        // organizations.
        val user = APIAuthService.getAuthenticatedUser(app.applicationContext)
        var memberId = -1
        var orgId = -1

        if (user != null) {
            memberId = user.memberId
        }

        var type = OnBoardingAssets.ON_BOARDING_NORMAL_USER
        var teamPaymentMethodExempt = false

        if (organizations.isNotEmpty()) {
            teamUser = true
            var selectedTeam: Organization? = null

            for (organization in organizations) {
                if ("1" == organization.admin) {
                    teamAdmin = true
                    selectedTeam = organization
                    break
                }
            }

            if (selectedTeam == null) {
                // A non-admin member falls back to the first filtered organization.
                selectedTeam = organizations[0]
            }

            // The team counts as exempt only when its flag is exactly "1".
            teamPaymentMethodExempt = selectedTeam.paymentMethodExempt == "1"
            orgId = selectedTeam.organizationId
            type = OnBoardingAssets.ON_BOARDING_TEAM_USER

            if (teamAdmin) {
                paymentMethod = null
                // An admin is not also flagged as a team user, so at most one of teamAdmin and
                // teamUser is true.
                teamUser = false
                type = OnBoardingAssets.ON_BOARDING_TEAM_ADMIN

                if (teamPaymentMethods.cards.isNotEmpty()) {
                    paymentMethod = teamPaymentMethods.cards[0]
                }
            }
        }

        // A member card replaces any team card: an admin with both gets their personal card.
        if (memberPaymentMethods.cards.isNotEmpty()) {
            paymentMethod = memberPaymentMethods.cards[0]
        }

        // A card is required when payment is required and either the user administers a non-exempt
        // team or the member is not exempt. For an admin of an exempt team with
        // memberPaymentMethodExempt 0, the second clause still makes it required.
        if (OnBoardingCheckUtil.isPaymentRequired(app)
                && ((teamAdmin
                        && !teamPaymentMethodExempt)
                        || memberPaymentMethodExempt == 0)) {
            cardRequired = true
        }
        // Plans are required only for users with no team membership, and only if at least one
        // public venue plan was loaded.
        if (OnBoardingCheckUtil.isPlanRequired(app)
                && plans.isNotEmpty()
                && !teamAdmin
                && !teamUser) {
            planRequired = true
        }

        val onBoardingAssets = OnBoardingAssets(memberId, orgId, type, memberStatus,
                memberPaymentMethodExempt, teamAdmin, teamUser, planRequired, cardRequired,
                plans, memberPlans, paymentMethod, publicCustomProperties,
                privateCustomProperties, userDetails, activeOnBoarding)
        // Details are logged before the single value is emitted.
        OnBoardingCheckUtil.logOnBoardingDetails(onBoardingAssets)
        return Flowable.just(onBoardingAssets)
    }
}
