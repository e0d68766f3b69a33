/*
 * Sets a ChatConversationsListFragment's viewModel field from a provider captured at construction,
 * calling get() on each injectMembers call.
 */
package prilatia.net.optixapp.connect.chat;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class ChatConversationsListFragment_MembersInjector
    implements MembersInjector<ChatConversationsListFragment> {
  private final Provider<ChatConversationsViewModel> viewModelProvider;

  public ChatConversationsListFragment_MembersInjector(
      Provider<ChatConversationsViewModel> viewModelProvider) {
    assert viewModelProvider != null;
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<ChatConversationsListFragment> create(
      Provider<ChatConversationsViewModel> viewModelProvider) {
    return new ChatConversationsListFragment_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(ChatConversationsListFragment instance) {
    // Rejects a null fragment with a message before the provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.viewModel = viewModelProvider.get();
  }

  /**
   * Static form that needs no injector instance; it has no null check, so a null fragment throws
   * on the field write.
   */
  public static void injectViewModel(
      ChatConversationsListFragment instance,
      Provider<ChatConversationsViewModel> viewModelProvider) {
    instance.viewModel = viewModelProvider.get();
  }
}
