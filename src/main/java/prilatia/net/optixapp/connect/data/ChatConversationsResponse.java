/*
 * Gson reply that carries chat conversations under "response". Its Wrapper is the type that
 * ChatConversationDeserializer produces, so the list comes from an object keyed by user id rather
 * than from a JSON array.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.chat.ChatConversation;

public class ChatConversationsResponse extends APIResponse {
    @Expose
    private final Wrapper response;

    public ChatConversationsResponse(@NonNull HttpStatus httpStatus, Wrapper response) {
        super(httpStatus);
        this.response = response;
    }

    public List<ChatConversation> getConversations() {
        // A missing payload gives an empty immutable list instead of null, so callers can iterate
        // without a check.
        return response == null ? Collections.emptyList() : response.conversations;
    }

    public static final class Wrapper {
        private final List<ChatConversation> conversations;

        public Wrapper(List<ChatConversation> conversations) {
            this.conversations = conversations;
        }
    }
}
