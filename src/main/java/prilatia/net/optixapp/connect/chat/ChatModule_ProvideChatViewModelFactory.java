/*
 * Adapts ChatModule.provideChatViewModel to Dagger's Factory interface; each get asks the
 * repository provider for a ConnectRepository and builds a new view model from it, with no caching
 * of its own.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatModule_ProvideChatViewModelFactory implements Factory<ChatActivityViewModel> {
  private final ChatModule module;

  private final Provider<ConnectRepository> repositoryProvider;

  public ChatModule_ProvideChatViewModelFactory(
      ChatModule module, Provider<ConnectRepository> repositoryProvider) {
    assert module != null;
    this.module = module;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatActivityViewModel get() {
    // Rejects a null result at once, so a field injected from this factory is never null.
    return Preconditions.checkNotNull(
        module.provideChatViewModel(repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ChatActivityViewModel> create(
      ChatModule module, Provider<ConnectRepository> repositoryProvider) {
    return new ChatModule_ProvideChatViewModelFactory(module, repositoryProvider);
  }
}
