/*
 * Declares how Dagger builds the two chat view models, each from the ConnectRepository that the
 * component supplies.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.Module;
import dagger.Provides;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.ActivityScope;

@Module
public class ChatModule {

    @ActivityScope
    @Provides
    public ChatActivityViewModel provideChatViewModel(ConnectRepository connectRepository) {
        return new ChatActivityViewModel(connectRepository);
    }

    @ActivityScope
    @Provides
    public ChatConversationsViewModel provideChatConversationsViewModel(ConnectRepository connectRepository) {
        return new ChatConversationsViewModel(connectRepository);
    }
}
