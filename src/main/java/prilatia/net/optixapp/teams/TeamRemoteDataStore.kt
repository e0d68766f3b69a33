package prilatia.net.optixapp.teams

import android.graphics.Bitmap
import io.reactivex.Flowable
import io.reactivex.Single
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Specialty

/**
 * Server calls for teams (organizations): the member's teams, team profile, members, admins,
 * plans and cards, the team directory and specialty suggestions.
 */
interface TeamRemoteDataStore {

    fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>>

    fun getCardsForOrganization(organizationId: Int): Flowable<List<PaymentMethod>>

    fun updateTeam(team: Organization): Flowable<Boolean>

    fun deleteTeam(id: Int): Flowable<Boolean>

    fun addTeam(name: String, adminUser: User): Flowable<Organization>

    /**
     * Emits the URL of the uploaded logo.
     */
    fun setTeamLogo(organizationId: Int, createdBitmap: Bitmap): Flowable<String>

    fun getTeamPlans(organisationId: Int): Flowable<List<MemberPlan>>

    fun getTeamMember(organisationId: Int): Flowable<List<User>>

    fun addTeamMembers(organisationId: Int, newParticipants: ArrayList<Participant>): Flowable<Boolean>

    /**
     * Takes the people id of the membership, not the user id.
     */
    fun removeTeamMembers(peopleId: Int): Flowable<Boolean>

    fun setTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean>

    fun revokeTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean>

    fun getTeamDetail(teamId: Int): Single<Organization>

    fun updateTeamMembership(teamId: Int, listOnDirectory: Boolean): Single<Boolean>

    fun getTeamDirectory(): Single<List<Organization>>

    fun searchTeamSpecialities(query: String): Single<List<Specialty>>
}
