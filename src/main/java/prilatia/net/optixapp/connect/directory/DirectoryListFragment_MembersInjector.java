/*
 * Dagger-style members injector that sets DirectoryListFragment's view model field from a
 * provider. DaggerDirectoryComponent builds it over a DoubleCheck provider, so fragments injected
 * through one component get the same view model.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DirectoryListFragment_MembersInjector implements MembersInjector<DirectoryListFragment> {
  private final Provider<DirectoryListViewModel> viewModelProvider;

  public DirectoryListFragment_MembersInjector(Provider<DirectoryListViewModel> viewModelProvider) {
    assert viewModelProvider != null;
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<DirectoryListFragment> create(Provider<DirectoryListViewModel> viewModelProvider) {
    return new DirectoryListFragment_MembersInjector(viewModelProvider);
    }

  @Override
  public void injectMembers(DirectoryListFragment instance) {
    // A null fragment fails with NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns the field directly, so viewModel must stay accessible from this package.
    instance.viewModel = viewModelProvider.get();
  }

}
