/*
 * Retrofit declarations of the community endpoints. Most calls take their headers as a map and
 * return Observables, while getConnectGroups sends only the access_token header and returns a
 * Single wrapped in RetrofitResponse.
 */
package prilatia.net.optixapp.connect.data

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

import prilatia.net.optixapp.api.RetrofitResponse
import prilatia.net.optixapp.homepage.data.HomepageApi

/**
 * Retrofit client of the community endpoints: member directory, chat messages and the Community tab groups.
 */
interface ConnectAPI {

    /**
     * Sends the directory filters as form-encoded fields, which FieldMap requires together with
     * FormUrlEncoded.
     */
    @FormUrlEncoded
    @POST("members/directory/")
    fun listMembers(@HeaderMap headers: Map<String, String>,
                    @FieldMap body: Map<String, String>): Observable<DirectoryResponse>

    @GET("messages/conversations/")
    fun listConversations(@HeaderMap headers: Map<String, String>,
                          @QueryMap params: Map<String, String>): Observable<ChatConversationsResponse>

    /**
     * Fetches the messages exchanged with one user, chosen by user_id.
     */
    @GET("messages/")
    fun listChatMessages(@HeaderMap headers: Map<String, String>,
                         @Query("user_id") userId: Int): Observable<ChatMessagesResponse>

    @FormUrlEncoded
    @POST("messages/create")
    fun sendMessage(@HeaderMap headers: Map<String, String>,
                    @FieldMap params: Map<String, String>): Observable<ChatMessageResponse>

    @GET("messages/unreadCount/")
    fun getUnreadCount(@HeaderMap headers: Map<String, String>): Observable<UnreadCountResponse>

    /**
     * Groups are fetched for one location at a time.
     */
    @GET("members/mobile/community/")
    fun getConnectGroups(@Header("access_token") token: String,
                         @Query("location_id") locationId: Int): Single<RetrofitResponse<HomepageApi.GroupsApiResponse>>
}
