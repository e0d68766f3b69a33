/*
 * Gson reply that holds a single chat message, nested as response.message, alongside the status
 * inherited from APIResponse.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import prilatia.net.optixapp.connect.chat.ChatMessage;

public class ChatMessageResponse extends APIResponse {
    @Expose
    private final Wrapper response;

    public ChatMessageResponse(@NonNull HttpStatus httpStatus, Wrapper response) {
        super(httpStatus);
        this.response = response;
    }

    public ChatMessage getMessage() {
        return response.message;
    }

    /**
     * Mirrors the JSON nesting: the message sits under a "message" key inside the "response"
     * object.
     */
    public static final class Wrapper {
        @Expose
        private final ChatMessage message;

        public Wrapper(ChatMessage message) {
            this.message = message;
        }
    }
}
