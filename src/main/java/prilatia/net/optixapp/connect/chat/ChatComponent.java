/*
 * Activity-scoped Dagger component that combines ConnectComponent's bindings with ChatModule and
 * injects ChatActivity and ChatConversationsListFragment.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.Component;

import prilatia.net.optixapp.connect.di.ConnectComponent;
import prilatia.net.optixapp.injector.ActivityScope;

@ActivityScope
@Component(
        dependencies = ConnectComponent.class,
        modules = ChatModule.class
)
public interface ChatComponent {
    void inject(ChatActivity chatActivity);
    void inject(ChatConversationsListFragment chatConversationsListFragment);
}
