/*
 * Dagger-style implementation of DirectoryComponent that builds a DirectoryListViewModel from the
 * ConnectRepository of a required ConnectComponent and injects it into DirectoryListFragment.
 * initialize() chains three pieces: a provider that reads the repository from ConnectComponent,
 * the module's factory wrapped in DoubleCheck, and the fragment's members injector on top. The
 * view model is therefore created on the first injection and reused for every later injection
 * through this same component instance.
 */
package prilatia.net.optixapp.connect.directory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.connect.di.ConnectComponent;

public final class DaggerDirectoryComponent implements DirectoryComponent {
  private Provider<ConnectRepository> connectRepositoryProvider;

  private Provider<DirectoryListViewModel> provideDirectoryViewModelProvider;

  private MembersInjector<DirectoryListFragment> directoryListFragmentMembersInjector;

  private DaggerDirectoryComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.connectRepositoryProvider =
        new ConnectComponentConnectRepositoryProvider(builder.connectComponent);
    // DoubleCheck memoizes the factory, so the module method runs at most once per component,
    // matching the @ActivityScope binding.
    this.provideDirectoryViewModelProvider =
        DoubleCheck.provider(
            DirectoryModule_ProvideDirectoryViewModelFactory.create(
                builder.directoryModule, connectRepositoryProvider));
    // Must follow the assignment above, since it captures the memoized provider.
    this.directoryListFragmentMembersInjector =
        DirectoryListFragment_MembersInjector.create(provideDirectoryViewModelProvider);
  }

  @Override
  public void inject(DirectoryListFragment directoryListFragment) {
    directoryListFragmentMembersInjector.injectMembers(directoryListFragment);
  }

  public static final class Builder {
    private DirectoryModule directoryModule;

    private ConnectComponent connectComponent;

    private Builder() {}

    public DirectoryComponent build() {
      // DirectoryModule is optional: a default instance is created when none was set.
      if (directoryModule == null) {
        this.directoryModule = new DirectoryModule();
      }
      // ConnectComponent has no default and must be set before build().
      if (connectComponent == null) {
        throw new IllegalStateException(
            ConnectComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerDirectoryComponent(this);
    }

    public Builder directoryModule(DirectoryModule directoryModule) {
      this.directoryModule = Preconditions.checkNotNull(directoryModule);
      return this;
    }

    public Builder connectComponent(ConnectComponent connectComponent) {
      this.connectComponent = Preconditions.checkNotNull(connectComponent);
      return this;
    }
  }

  /**
   * Reads the repository from ConnectComponent on each get(); a null result throws
   * NullPointerException.
   */
  private static class ConnectComponentConnectRepositoryProvider
      implements Provider<ConnectRepository> {
    private final ConnectComponent connectComponent;

    ConnectComponentConnectRepositoryProvider(ConnectComponent connectComponent) {
      this.connectComponent = connectComponent;
    }

    @Override
    public ConnectRepository get() {
      return Preconditions.checkNotNull(connectComponent.connectRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
