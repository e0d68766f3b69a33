/*
 * Dagger-style factory that produces a DirectoryListViewModel by calling
 * DirectoryModule.provideDirectoryViewModel with a repository taken from its provider. It caches
 * nothing itself; DaggerDirectoryComponent wraps it in DoubleCheck to keep a single instance.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;

public final class DirectoryModule_ProvideDirectoryViewModelFactory implements Factory<DirectoryListViewModel> {
  private final DirectoryModule module;

  private final Provider<ConnectRepository> connectRepositoryProvider;

  public DirectoryModule_ProvideDirectoryViewModelFactory(DirectoryModule module, Provider<ConnectRepository> connectRepositoryProvider) {
    assert module != null;
    this.module = module;
    assert connectRepositoryProvider != null;
    this.connectRepositoryProvider = connectRepositoryProvider;
  }

  @Override
  public DirectoryListViewModel get() {
    // Every call fetches the repository and builds a new view model; a null from the module method
    // throws NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideDirectoryViewModel(connectRepositoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DirectoryListViewModel> create(DirectoryModule module, Provider<ConnectRepository> connectRepositoryProvider) {
    return new DirectoryModule_ProvideDirectoryViewModelFactory(module, connectRepositoryProvider);
  }

}
