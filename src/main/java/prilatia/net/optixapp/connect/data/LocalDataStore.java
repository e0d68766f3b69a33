/*
 * Contract for the on-device store behind the connect features. It offers observable reads for
 * members, conversations and one person's messages, and batch inserts that return the stored rows.
 * It also has a single-message insert, an unread counter, group caching keyed by location, and
 * release and flush for closing and wiping the store.
 */
package prilatia.net.optixapp.connect.data;

import io.reactivex.Maybe;
import io.reactivex.Observable;

import java.util.List;

import prilatia.net.optixapp.connect.chat.ChatConversation;
import prilatia.net.optixapp.connect.chat.ChatMessage;
import prilatia.net.optixapp.connect.directory.Member;
import prilatia.net.optixapp.homepage.model.Group;

public interface LocalDataStore {

    Observable<List<Member>> listMembersObservable();

    Observable<List<ChatConversation>> listChatConversationsObservable();
    Observable<List<ChatMessage>> listChatMessagesObservable(int personUserId);

    List<Member> insertMembers(List<Member> members);

    List<ChatConversation> insertChatConversations(List<ChatConversation> conversations);

    /**
     * personUserId selects whose messages are replaced and then returned.
     */
    List<ChatMessage> insertChatMessages(List<ChatMessage> messages, int personUserId);
    ChatMessage insertChatMessage(ChatMessage chatMessage);
    void insertUnreadCount(int count);
    int getUnreadMessageCount();

    void release();

    Maybe<List<Group>> getConnectGroups(int locationId);
    void insertConnectGroups(int locationId, List<Group> groups);

    void flush();

}
