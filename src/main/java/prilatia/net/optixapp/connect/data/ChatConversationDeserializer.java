/*
 * Turns a JSON object keyed by user id into the list of chat conversations that
 * ChatConversationsResponse.Wrapper holds. Each entry's value is deserialized through the Gson
 * context into a conversation. That conversation then gets its key as the other person's user id
 * and an image string chosen by getImage. The list follows the order in which the object's entries
 * are iterated.
 */
package prilatia.net.optixapp.connect.data;

import android.support.annotation.Nullable;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import prilatia.net.optixapp.connect.chat.ChatConversation;

public class ChatConversationDeserializer implements JsonDeserializer<ChatConversationsResponse.Wrapper> {

    @Override
    public ChatConversationsResponse.Wrapper deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        Set<Map.Entry<String,JsonElement>> entries = obj.entrySet();
        // Sized to the entry count because each key produces exactly one conversation.
        List<ChatConversation> conversations = new ArrayList<>(entries.size());
        for (Map.Entry<String, JsonElement> entry : entries) {
            JsonObject conv = entry.getValue().getAsJsonObject();
            ChatConversation conversation = context.deserialize(conv, ChatConversation.class);
            // Keys must be decimal integers, so "42" gives user id 42; any other key makes
            // Integer.valueOf throw NumberFormatException, which ends the whole parse.
            conversation.setChatPersonUserId(Integer.valueOf(entry.getKey()));
            conversation.setImage(getImage(conv, context));
            conversations.add(conversation);
        }

        return new ChatConversationsResponse.Wrapper(conversations);
    }

    @Nullable
    private static String getImage(JsonObject conversationJSON, JsonDeserializationContext context) {
        String image = null;
        JsonElement imageElement = conversationJSON.get("image");
        if(imageElement != null && !imageElement.isJsonNull()) {
            if(imageElement.isJsonObject()) {
                UserPicture picture = context.deserialize(imageElement, UserPicture.class);
                image = picture.getXlarge();
            } else if (imageElement.isJsonPrimitive()) {
                image = imageElement.getAsString();
            }
        }
        return image;
    }
}
