/*
 * Contract for the chat screen: the view model offers loadMessages and sendMessage, and the view
 * shows the person's name and image, a full message list, or one new message.
 */
package prilatia.net.optixapp.connect.chat;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

public interface ChatLifecycle {

    interface View extends Lifecycle.View {
        void showPersonName(String name, String image);
        void showMessages(List<ChatMessage> chatMessages);
        void addNewMessage(ChatMessage chatMessage);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void loadMessages();
        void sendMessage(String message);
    }
}
