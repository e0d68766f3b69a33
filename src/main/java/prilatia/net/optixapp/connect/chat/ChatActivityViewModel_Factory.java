/*
 * Builds ChatActivityViewModel instances. get() creates a new view model on every call, using a
 * repository taken from the stored provider. newChatActivityViewModel builds one from a repository
 * passed in directly.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.internal.Factory;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class ChatActivityViewModel_Factory implements Factory<ChatActivityViewModel> {
  private final Provider<ConnectRepository> repositoryProvider;

  public ChatActivityViewModel_Factory(Provider<ConnectRepository> repositoryProvider) {
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ChatActivityViewModel get() {
    // No instance is cached, so two get() calls return two separate view models.
    return new ChatActivityViewModel(repositoryProvider.get());
  }

  public static Factory<ChatActivityViewModel> create(
      Provider<ConnectRepository> repositoryProvider) {
    return new ChatActivityViewModel_Factory(repositoryProvider);
  }

  /** Proxies {@link ChatActivityViewModel#ChatActivityViewModel(ConnectRepository)}. */
  public static ChatActivityViewModel newChatActivityViewModel(ConnectRepository repository) {
    return new ChatActivityViewModel(repository);
  }
}
