/*
 * Fetches a location's homepage groups with the user's access token and the scope "participants".
 * It unwraps the response, splits sections into groups and drops InvalidGroup entries, then
 * applies onNewThread to the result.
 */
package prilatia.net.optixapp.homepage.data

import com.google.gson.annotations.Expose

import io.reactivex.Single

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.InvalidGroup
import prilatia.net.optixapp.homepage.model.separateSectionIntoGroups
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap

class HomepageApi(
        private val authManager: AuthManager,
        retrofit: Retrofit
) : HomepageRemoteStorage {

    /**
     * Each element of the body's "groups" array is decoded as a Group.
     */
    data class GroupsApiResponse(@Expose val groups: List<Group>)

    private val api: Api = retrofit.create(Api::class.java)

    /**
     * The token is read each time getGroups runs rather than once at construction.
     */
    private fun token() = authManager.accessToken()

    /**
     * separateSectionIntoGroups runs before the filter, so any InvalidGroup left after the split
     * is removed too.
     */
    override fun getGroups(locationId: Int): Single<List<Group>> = api.getGroups(token(), locationId, "participants").unwrap()
            .map { response -> response.groups }
            .map { groups -> groups.separateSectionIntoGroups() }
            .map { groups -> groups.filter { it !is InvalidGroup }.toList() }
            .onNewThread()

    private interface Api {

        @GET("members/mobile/home/")
        fun getGroups(@Header("access_token") token: String, @Query("location_id") locationId: Int, @Query("scope") scope: String): Single<RetrofitResponse<GroupsApiResponse>>
    }
}
