package prilatia.net.optixapp.connect.data

import io.reactivex.Observable
import io.reactivex.Single

import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.homepage.model.Group

/**
 * Network side of ConnectRepository. Every call takes the access token.
 */
interface RemoteDataStore {

    /**
     * venueId and currentLocationId can be -1 when nothing is selected.
     */
    fun listMembers(
            token: String,
            venueId: Int,
            currentLocationId: Int,
            locationIds: List<Int> = ArrayList(),
            skills: List<String> = ArrayList()
    ): Observable<List<Member>>

    fun listConversations(token: String): Observable<List<ChatConversation>>

    fun listChatMessages(token: String, userId: Int): Observable<List<ChatMessage>>

    fun sendChatMessage(token: String, venueId: Int, toUserId: Int, message: ChatMessage): Observable<ChatMessage>

    fun getUnreadMessagesCount(token: String): Observable<Int>

    /**
     * Single, so a result is either one list or an error.
     */
    fun getConnectGroups(token: String, locationId: Int): Single<List<Group>>
}
