/*
 * Adapts ChatModule's conversations view model method to Dagger's Factory interface. Each get
 * fetches a ConnectRepository from its provider and passes it to the module, keeping no instance
 * of its own; caching is left to the caller, such as the DoubleCheck wrapper in
 * DaggerChatComponent.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatModule_ProvideChatConversationsViewModelFactory
    implements Factory<ChatConversationsViewModel> {
  private final ChatModule module;

  private final Provider<ConnectRepository> repositoryProvider;

  public ChatModule_ProvideChatConversationsViewModelFactory(
      ChatModule module, Provider<ConnectRepository> repositoryProvider) {
    assert module != null;
    this.module = module;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatConversationsViewModel get() {
    // A null from the module method fails here with a NullPointerException rather than reaching an
    // injected field.
    return Preconditions.checkNotNull(
        module.provideChatConversationsViewModel(repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatConversationsViewModel> create(
      ChatModule module, Provider<ConnectRepository> repositoryProvider) {
    return new ChatModule_ProvideChatConversationsViewModelFactory(module, repositoryProvider);
  }
}
