/*
 * Fetches Connect data (member directory, chat conversations and messages, unread counts, groups)
 * from ConnectAPI as Rx streams. Most methods pass an access_token header map from
 * createDefaultHeaders, subscribe on the io scheduler, map the response wrapper down to its
 * payload, and log failures through consumeError. getConnectGroups differs: it passes the token
 * directly and relies on unwrap and onNewThread. The class keeps no mutable state, so calls are
 * independent and need no order.
 */
package prilatia.net.optixapp.connect.data

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException

import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.InvalidGroup
import prilatia.net.optixapp.homepage.model.separateSectionIntoGroups
import prilatia.net.optixapp.logging.LoggerFactory
import prilatia.net.optixapp.utilities.rx.onNewThread
import prilatia.net.optixapp.utilities.rx.unwrap

class ConnectRemoteServer @Inject constructor(
    private val membershipAPI: ConnectAPI
) : RemoteDataStore {


    /**
     * Extracts the member list from a DirectoryResponse; listMembers uses it.
     */
    private fun getMembersFromWrapper(): Function<DirectoryResponse, List<Member>> =
        Function { membersResponse ->
            membersResponse.members
        }


    override fun listMembers(
        token: String,
        venueId: Int,
        currentLocationId: Int,
        locationIds: List<Int>,
        skills: List<String>
    ): Observable<List<Member>> {

        // Builds a form body in which venue_id is always present. For example, venueId 5,
        // currentLocationId -1, locationIds [3, 7] and no skills give venue_id=5, location_id[0]=3
        // and location_id[1]=7.
        val params = hashMapOf("venue_id" to venueId.toString())
        // A value of -1 or lower means there is no current location, so user_location_id is left
        // out.
        if (currentLocationId > -1){
            params["user_location_id"] =currentLocationId.toString()
        }
        if (locationIds.isNotEmpty()) {
            // Indexed keys send each entry as its own array element in the order of the list.
            locationIds.forEachIndexed { index, item ->
                params["location_id[$index]"] = item.toString()
            }
        }
        if (skills.isNotEmpty()) {
            skills.forEachIndexed { index, s ->
                params["skills[$index]"] = s
            }

        }

        return membershipAPI
            .listMembers(
                headers = createDefaultHeaders(token),
                body = params
            )
                .subscribeOn(Schedulers.io())
                .map(getMembersFromWrapper())
            .doOnNext(log())
            .doOnError(consumeError())
    }







    override fun listConversations(token: String): Observable<List<ChatConversation>> =
        membershipAPI.listConversations(
            headers = createDefaultHeaders(token),
            params = emptyMap()
        )
            .subscribeOn(Schedulers.io())
            .map { chatConversationsResponse ->
                chatConversationsResponse.conversations
            }
            .doOnError(consumeError())

    /**
     * onEach changes the messages in place and returns the same list, so the subscriber gets the
     * mutated objects.
     */
    override fun listChatMessages(token: String, userId: Int): Observable<List<ChatMessage>> =
        membershipAPI.listChatMessages(
            headers = createDefaultHeaders(token),
            userId = userId
        )
            .subscribeOn(Schedulers.io())
            .map { chatMessagesResponse ->
                // Messages loaded from the server are marked with a sentinel id
                chatMessagesResponse.messages.onEach { msg ->
                    msg.messageId = Int.MIN_VALUE.toLong()
                }
            }
            .doOnError(consumeError())


    override fun sendChatMessage(
        token: String,
        venueId: Int,
        toUserId: Int,
        cachedMsg: ChatMessage
    ): Observable<ChatMessage> =
        membershipAPI.sendMessage(
            headers = createDefaultHeaders(token),
            params = HashMap<String, String>().apply {
                put("venue_id", venueId.toString())
                put("user_id", toUserId.toString())
                put("message", cachedMsg.message)
            }
        )
            .subscribeOn(Schedulers.io())
            .map { chatMessageResponse ->
                chatMessageResponse.message.apply {
                    // Copies the messageId of cachedMsg onto the server reply, so the returned
                    // message has the same id as the cached one it replaces.
                    messageId = cachedMsg.messageId
                }
                chatMessageResponse.message
            }
            .doOnError(consumeError())

    override fun getUnreadMessagesCount(token: String): Observable<Int> =
        membershipAPI.getUnreadCount(
            headers = createDefaultHeaders(token)
        )
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.count
            }
            .doOnError(consumeError())

    /**
     * Sections are split into groups, and every InvalidGroup is dropped before the list is
     * emitted.
     */
    override fun getConnectGroups(token: String, locationId: Int): Single<List<Group>> {
        return membershipAPI.getConnectGroups(token, locationId)
            .unwrap()
            .map { it.groups }
            .map { it.separateSectionIntoGroups() }
            .map { it.filter { group -> group !is InvalidGroup } }
            .onNewThread()
    }


    /**
     * Logs every error at warn level. For an HttpException it also throws a new RuntimeException
     * from inside doOnError.
     */
    private fun consumeError(): Consumer<Throwable> = object : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {

            LoggerFactory.getLogger(this).warn("Error getting from API",throwable)


            if (throwable is HttpException) {


                throw RuntimeException()
            }
        }
    }

    private fun log(): Consumer<List<Member>> = Consumer {  }



    /**
     * Every header-based call sends only the access_token header.
     */
    private fun createDefaultHeaders(token: String): Map<String, String> =
        hashMapOf("access_token" to token)

}
