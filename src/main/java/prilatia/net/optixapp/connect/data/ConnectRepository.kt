package prilatia.net.optixapp.connect.data

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.api.APIVenueService
import prilatia.net.optixapp.connect.chat.ChatConversation
import prilatia.net.optixapp.connect.chat.ChatMessage
import prilatia.net.optixapp.connect.directory.Member
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.utilities.Events
import prilatia.net.optixapp.utilities.rx.RxBus
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

/**
 * Serves Connect data by emitting what local storage holds and then the network result, which is
 * written back to storage so later reads see it.
 */
class ConnectRepository @Inject() constructor(private val app: PrilatiaApplication,
                                              private val apiService: RemoteDataStore,
                                              private val storage: LocalDataStore,
                                              private val memoryCache: ConnectMemoryCache) {

    /**
     * Recomputed on every storage emission, so the count follows member inserts without a network
     * call.
     */
    val directoryMembersCount: Observable<Int>
        get() = storage
                .listMembersObservable()
                .map { members -> members.size }

    /**
     * Holds only the last stored value, which refreshUnreadMessageCount updates.
     */
    val unreadMessagesCount: Int
        get() = storage.unreadMessageCount

    private val token: String
        get() = APIAuthService.getAccessToken(app)

    private val authUser: User?
        get() = APIAuthService.getAuthenticatedUser(app)

    /**
     * When invalidate is true, the cache is skipped and only the network list is emitted.
     * Otherwise a non-empty cached list may emit first, then the network list. mergeDelayError and
     * observeOn with delayError keep a network failure from cutting off the cached list already
     * queued.
     */
    fun listMembers(invalidate: Boolean = false,
                    saveCache: Boolean = true,
                    locationIds: List<Int> = ArrayList(),
                    skills: List<String> = ArrayList()): Observable<List<Member>> {

        // -1 is sent to the API when no venue is set.
        val venueId = if (APIVenueService.venue != null)
            APIVenueService.venue!!.venueId
        else
            -1

        val selectedVenueLocationId: Int
        val selectedVenueLocation = VenueLocation.getSelectedVenueLocation(app)

        // -1 is sent when no venue location is selected.
        if (selectedVenueLocation != null)
            selectedVenueLocationId = selectedVenueLocation.locationId
        else
            selectedVenueLocationId = -1

        // Fetch the cached members
        val cachedObservable = storage
                .listMembersObservable()
                .filter { members -> members.isNotEmpty() }

        // Fetch the REST members
        val restObservable = apiService
                .listMembers(token, venueId, selectedVenueLocationId, locationIds, skills)
                .observeOn(Schedulers.computation())
                .map(insertMembersToLocalStorage(saveCache))

        // Merge the result
        val observable = (if (invalidate) restObservable else Observable
                .mergeDelayError(cachedObservable, restObservable))

        // Ensure the correct scheduler for the callback
        return observable.observeOn(AndroidSchedulers.mainThread(), true)
    }

    /**
     * Same cache-then-network order as listMembers. Empty stored lists are filtered out so they
     * never reach the view ahead of the network result.
     */
    fun listChatConversations(): Observable<List<ChatConversation>> {
        return Observable.mergeDelayError(
                chatConversationsLocalObservable(),
                chatConversationsRestObservable()
        ).observeOn(AndroidSchedulers.mainThread(), true)
    }

    fun listChatMessages(toUserId: Int): Observable<List<ChatMessage>> {
        return Observable.mergeDelayError(
                chatMessagesLocalObservable(toUserId),
                chatMessagesRestObservable(toUserId)
        ).observeOn(AndroidSchedulers.mainThread(), true)
    }

    fun sendChatMessageLocally(toUserId: Int, message: String): Observable<ChatMessage> {
        // Requires a signed-in user; this throws if there is none.
        val authUser = this.authUser!!

        val msg = ChatMessage.createLocalMessage(authUser.userId, toUserId, message)

        return Observable.just(msg)
                .map(insertChatMessageToLocalStorage())
    }

    /**
     * Meant for flatMap after sendChatMessageLocally. The server's returned message is stored, and
     * the venue must be set.
     */
    fun sendChatMessageNetwork(): Function<ChatMessage, ObservableSource<ChatMessage>> {
        return Function { chatMessage ->
            apiService.sendChatMessage(token, APIVenueService.venue!!.venueId, chatMessage.toUserId, chatMessage)
                    .map(insertChatMessageToLocalStorage())
        }
    }

    /**
     * Fetches the number of unread messages from the REST endpoint, insert the returned value
     * to the storage, and notify the view for data change
     */
    fun refreshUnreadMessageCount(): Observable<Int> {
        // Storage write and bus event run on the emitting thread before the switch to main, so
        // listeners may get the event off the main thread.
        return apiService.getUnreadMessagesCount(token)
                .doOnNext { count ->
                    storage.insertUnreadCount(count)
                    notifyDataChanged(Events.chatMessage())
                }
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun chatConversationsRestObservable(): Observable<List<ChatConversation>> {
        return apiService
                .listConversations(token)
                .observeOn(Schedulers.computation())
                .map(insertChatConversationsToLocalStorage())
    }

    private fun chatConversationsLocalObservable(): Observable<List<ChatConversation>> {
        return storage.listChatConversationsObservable()
                .filter { conversations -> !conversations.isEmpty() }
    }

    fun chatMessagesRestObservable(toUserId: Int): Observable<List<ChatMessage>> {
        return apiService
                .listChatMessages(token, toUserId)
                .observeOn(Schedulers.computation())
                .map(insertChatMessagesToLocalStorage(toUserId))
    }

    /**
     * Each emission is cached per locationId for getCachedConnectContent.
     */
    fun getConnectContent(locationId: Int): Flowable<List<Group>> {
        return apiService.getConnectGroups(token, locationId).toFlowable()
                .doOnNext { groups -> memoryCache.insertConnectGroups(locationId, groups) }
    }

    fun getCachedConnectContent(locationId: Int): Flowable<List<Group>> {
        return memoryCache.getConnectGroups(locationId).toFlowable()
    }

    private fun chatMessagesLocalObservable(toUserId: Int): Observable<List<ChatMessage>> {
        return storage.listChatMessagesObservable(toUserId)
                .filter { messages -> !messages.isEmpty() }
    }

    /**
     * With saveCache false, the list passes through unstored.
     */
    private fun insertMembersToLocalStorage(saveCache: Boolean): Function<List<Member>, List<Member>> {
        return Function { members ->
            if (saveCache)
                storage.insertMembers(members)
            else
                members
        }
    }

    private fun insertChatConversationsToLocalStorage(): Function<List<ChatConversation>, List<ChatConversation>> {
        return Function { conversations -> storage.insertChatConversations(conversations) }
    }

    private fun insertChatMessagesToLocalStorage(toUserId: Int): Function<List<ChatMessage>, List<ChatMessage>> {
        return Function { messages -> storage.insertChatMessages(messages, toUserId) }
    }

    private fun insertChatMessageToLocalStorage(): Function<ChatMessage, ChatMessage> {
        return Function { chatMessage -> storage.insertChatMessage(chatMessage) }
    }

    private fun notifyDataChanged(payload: Any) {
        RxBus.instance().send(payload)
    }

    fun invalidateLocalStorage() {
        storage.flush()
    }

}
