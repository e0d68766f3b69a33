/*
 * Pairs a view that shows a list of ChatConversation with a view model that offers
 * loadConversations, both built on the shared Lifecycle contracts.
 */
package prilatia.net.optixapp.connect.chat;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

public interface ChatConversationsLifecycle {

    interface View extends Lifecycle.View {
        void showConversations(List<ChatConversation> result);
    }

    interface ViewModel extends Lifecycle.ViewModel {
        void loadConversations();
    }

}
