/*
 * Gathers the team calls behind one class that uses two back ends. Most operations go through
 * TeamRemoteDataStoreRxImpl, built on the API service classes. Team detail, the directory,
 * directory listing and specialty search use the Retrofit interface declared at the bottom.
 * getUserOrganizations reads through the injected TeamsLocalDataStore. The eight edits that go
 * through remoteDataStore pass their results through invalidating, so the next list read goes to
 * the server. updateTeamMembership does not clear that store.
 */
package prilatia.net.optixapp.teams

import android.graphics.Bitmap
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Locale
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIInvoicingService
import prilatia.net.optixapp.api.APITeamService
import prilatia.net.optixapp.api.APIUserService
import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.Participant
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.teams.model.Specialty
import prilatia.net.optixapp.teams.model.TeamDirectoryResponse
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.convertToBoolean
import prilatia.net.optixapp.utilities.rx.unwrap
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager

/**
 * Team (organization) calls for the team screens, the payment screens and the booking view
 * models. Results arrive on the main thread. Any change to a team drops the cached team lists.
 */
class TeamRepository(
    private val app: PrilatiaApplication,
    retrofit: Retrofit,
    private val auth: AuthManager,
    private val venueManager: VenueManager,
    private val localDataStore: TeamsLocalDataStore
) {

    /**
     * The Volley-backed store; getTeamDetail, updateTeamMembership, getTeamDirectory and
     * searchTeamSpecialities go through `api` instead.
     */
    private val remoteDataStore: TeamRemoteDataStore =
            TeamRemoteDataStoreRxImpl(APIUserService(app), APITeamService(app), APIInvoicingService(app))

    /**
     * Retrofit builds the Api implementation once, when the repository is constructed. Each method
     * reads auth.accessToken() when it is called, not when the result is subscribed.
     */
    private val api: Api = retrofit.create(Api::class.java)

    /**
     * The cached list is used while it is fresh; otherwise the list is fetched and cached.
     */
    fun getUserOrganizations(onlyAdmin: Boolean): Flowable<List<Organization>> {
        // doOnNext saves the fetched list under the same onlyAdmin flag, so the admin-only list
        // and the full list are cached separately.
        val network = remoteDataStore.getUserOrganizations(onlyAdmin)
                .doOnNext { localDataStore.saveUserOrganizations(onlyAdmin, it) }

        // concat subscribes to the network source only after the local source completes. If the
        // cache emits a list, take(1) ends the stream before any request is made. If the local
        // read completes empty, the fetched list is emitted instead.
        return Flowable.concat(localDataStore.getUserOrganizations(onlyAdmin), network)
                .take(1)
                .withDefaultThreading()
    }

    /**
     * The scope query "memberships" goes with the team id, and unwrap reduces the
     * RetrofitResponse<Organization> to the Organization.
     */
    fun getTeamDetail(teamId: Int): Single<Organization> =
            api.getTeam(auth.accessToken(), teamId, "memberships")
                    .unwrap()
                    .withDefaultThreading()

    fun getTeamMember(organisationId: Int): Flowable<List<User>> =
            remoteDataStore.getTeamMember(organisationId).withDefaultThreading()

    fun addTeam(name: String, adminUser: User): Flowable<Organization> =
            remoteDataStore.addTeam(name, adminUser).invalidating()

    fun updateTeam(team: Organization): Flowable<Boolean> =
            remoteDataStore.updateTeam(team).invalidating()

    fun deleteTeam(id: Int): Flowable<Boolean> =
            remoteDataStore.deleteTeam(id).invalidating()

    /**
     * Clearing the cache here means the next team list read fetches from the server again after a
     * logo change.
     */
    fun setTeamLogo(organizationId: Int, bitmap: Bitmap): Flowable<String> =
            remoteDataStore.setTeamLogo(organizationId, bitmap).invalidating()

    fun addTeamMembers(organisationId: Int, newParticipants: ArrayList<Participant>): Flowable<Boolean> =
            remoteDataStore.addTeamMembers(organisationId, newParticipants).invalidating()

    /**
     * Takes the people id of the membership.
     */
    fun removeTeamMembers(peopleId: Int): Flowable<Boolean> =
            remoteDataStore.removeTeamMembers(peopleId).invalidating()

    fun setTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> =
            remoteDataStore.setTeamAdmin(organizationId, userId).invalidating()

    fun revokeTeamAdmin(organizationId: Int, userId: Int): Flowable<Boolean> =
            remoteDataStore.revokeTeamAdmin(organizationId, userId).invalidating()

    fun getTeamPlans(organisationId: Int): Flowable<List<MemberPlan>> =
            remoteDataStore.getTeamPlans(organisationId).withDefaultThreading()

    /**
     * Sets whether the member's membership of the team is listed on the team directory; the flag
     * is sent as 1 or 0.
     */
    fun updateTeamMembership(teamId: Int, listOnDirectory: Boolean): Single<Boolean> =
            api.updateTeamMembership(auth.accessToken(), teamId, if (listOnDirectory) 1 else 0)
                    .convertToBoolean()
                    .withDefaultThreading()

    /**
     * The teams of the current venue that are listed on the directory, each with its members.
     */
    fun getTeamDirectory(): Single<List<Organization>> =
            api.getTeamDirectory(auth.accessToken(), venueManager.getVenueId())
                    .map { it.teams }
                    .withDefaultThreading()

    /**
     * At most 20 specialties in use at the current venue. The typed text comes first as
     * Specialty(query, 1) when it is not empty and no suggestion matches it exactly.
     */
    fun searchTeamSpecialities(query: String): Flowable<List<Specialty>> {
        // Every value goes into the query map as a string. only_used=1 and limit=20 are fixed, and
        // the venue id is read when the search starts.
        val params = hashMapOf(
                "search" to query,
                "only_used" to 1.toString(),
                "venue_id" to venueManager.getVenueId().toString(),
                "limit" to 20.toString())
        // The Accept-Language header is the default locale's toString form, for example en_US with
        // an underscore.
        return api.searchTeamSpecialities(auth.accessToken(), Locale.getDefault().toString(), params)
                .unwrap()
                .map {
                    val list = it.toMutableList()
                    // The comparison is exact and case-sensitive. For the query "yoga" and the
                    // results ["Yoga", "yoga teaching"], the typed text is added in front, giving
                    // ["yoga", "Yoga", "yoga teaching"]. An empty query is never added, and an
                    // exact match anywhere in the list stops it from being added.
                    if (it.lastOrNull { it.specialty == query } == null && query.isNotEmpty()) {
                        list.add(0, Specialty(query, 1))
                    }
                    list.toList()
                }
                .withDefaultThreading()
                .toFlowable()
    }

    /**
     * doOnNext clears both cached lists on each emitted item, so a call that fails or emits
     * nothing leaves the cache as it was.
     */
    private fun <T> Flowable<T>.invalidating(): Flowable<T> =
            doOnNext { localDataStore.invalidate() }.withDefaultThreading()

    /**
     * Retrofit interface for the four calls that bypass remoteDataStore. Each method sends the
     * token as an access_token header.
     */
    private interface Api {
        @GET("organizations/get/{id}/")
        fun getTeam(@Header("access_token") token: String,
                    @Path("id") teamId: Int,
                    @Query("scope") scope: String): Single<RetrofitResponse<Organization>>

        // A form-encoded POST with the fields org_id and list_on_directory. convertToBoolean turns
        // the raw body into the Boolean that callers receive.
        @FormUrlEncoded
        @POST("organizations/memberships/update/")
        fun updateTeamMembership(@Header("access_token") token: String,
                                 @Field("org_id") teamId: Int,
                                 @Field("list_on_directory") listOnDirectory: Int): Single<ResponseBody>

        // getTeamDirectory reduces this response to its teams field.
        @GET("organizations/directory/")
        fun getTeamDirectory(@Header("access_token") token: String,
                             @Query("venue_id") venueId: Int): Single<TeamDirectoryResponse>

        @GET("organizations/availableSpecialties")
        fun searchTeamSpecialities(@Header("access_token") token: String,
                                   @Header("Accept-Language") language: String,
                                   @QueryMap params: Map<String, String>): Single<RetrofitResponse<List<Specialty>>>
    }
}
