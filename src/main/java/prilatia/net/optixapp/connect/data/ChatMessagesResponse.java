/*
 * Gson reply whose "response" key is a JSON array of chat messages, sitting next to the shared
 * status block.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import prilatia.net.optixapp.connect.chat.ChatMessage;

public final class ChatMessagesResponse extends APIResponse {

    @Expose
    @SerializedName("response")
    private final List<ChatMessage> messages;

    public ChatMessagesResponse(@NonNull HttpStatus httpStatus, List<ChatMessage> messages) {
        super(httpStatus);
        this.messages = messages;
    }

    public List<ChatMessage> getMessages() {
        // An absent or null array reads as an empty immutable list, so callers can loop without
        // checking.
        return messages == null ? Collections.emptyList() : messages;
    }
}
