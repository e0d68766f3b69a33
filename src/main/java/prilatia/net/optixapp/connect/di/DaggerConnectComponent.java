/*
 * Dagger-style implementation of ConnectComponent that gets every binding by delegating to a
 * required AppComponent. Builder collects the AppComponent and build() creates the component.
 * initialize() then wraps each AppComponent accessor in a small Provider class, and the getters
 * and the ConnectService injector all read through these providers. Nothing is cached in this
 * class: each get() calls the AppComponent again, so whether the same instance comes back is up to
 * AppComponent.
 */
package prilatia.net.optixapp.connect.di;

import dagger.MembersInjector;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.connect.ConnectService;
import prilatia.net.optixapp.connect.ConnectService_MembersInjector;
import prilatia.net.optixapp.connect.data.ConnectRepository;
import prilatia.net.optixapp.injector.AppComponent;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class DaggerConnectComponent implements ConnectComponent {
  /**
   * Providers are filled once in initialize() and never reassigned; each forwards to the matching
   * AppComponent method.
   */
  private Provider<ConnectRepository> connectRepositoryProvider;

  private Provider<PersistenceUtil> persistenceUtilProvider;

  private Provider<PrilatiaApplication> appProvider;

  private Provider<VenueRepository> venueRepositoryProvider;

  /**
   * Sets ConnectService's injected members; it is given only the ConnectRepository provider.
   */
  private MembersInjector<ConnectService> connectServiceMembersInjector;

  private DaggerConnectComponent(Builder builder) {
    // Builder is never null here because only Builder.build() calls this constructor, after
    // checking its AppComponent.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // All four providers hold the same AppComponent taken from the builder.
    this.connectRepositoryProvider =
        new AppComponentConnectRepositoryProvider(builder.appComponent);
    this.persistenceUtilProvider = new AppComponentPersistenceUtilProvider(builder.appComponent);
    this.appProvider = new AppComponentAppProvider(builder.appComponent);
    this.venueRepositoryProvider = new AppComponentVenueRepositoryProvider(builder.appComponent);
    // Created after the providers because it captures connectRepositoryProvider; built any
    // earlier, it would capture null.
    this.connectServiceMembersInjector =
        ConnectService_MembersInjector.create(connectRepositoryProvider);
  }

  @Override
  public ConnectRepository connectRepository() {
    // Calls through to AppComponent.connectRepository() on every call; a null result fails with
    // NullPointerException inside the provider.
    return connectRepositoryProvider.get();
  }

  @Override
  public PersistenceUtil persistenceUtil() {
    return persistenceUtilProvider.get();
  }

  @Override
  public PrilatiaApplication app() {
    return appProvider.get();
  }

  @Override
  public VenueRepository venueRepository() {
    return venueRepositoryProvider.get();
  }

  @Override
  public void inject(ConnectService connectService) {
    connectServiceMembersInjector.injectMembers(connectService);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public ConnectComponent build() {
      // The AppComponent is mandatory, so calling build() without appComponent(...) throws
      // IllegalStateException naming the missing type.
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerConnectComponent(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      // Rejects null at once with NullPointerException, so build() only sees null when this setter
      // was never called.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }

  /**
   * Adapts AppComponent.connectRepository() to a Provider; the other three nested classes do the
   * same for their own accessor.
   */
  private static class AppComponentConnectRepositoryProvider implements Provider<ConnectRepository> {
    private final AppComponent appComponent;

    AppComponentConnectRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public ConnectRepository get() {
      // A component method not marked @Nullable must not return null, so a null from AppComponent
      // becomes a NullPointerException with this message.
      return Preconditions.checkNotNull(appComponent.connectRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentPersistenceUtilProvider implements Provider<PersistenceUtil> {
    private final AppComponent appComponent;

    AppComponentPersistenceUtilProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public PersistenceUtil get() {
      return Preconditions.checkNotNull(appComponent.persistenceUtil(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentAppProvider implements Provider<PrilatiaApplication> {
    private final AppComponent appComponent;

    AppComponentAppProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public PrilatiaApplication get() {
      return Preconditions.checkNotNull(appComponent.app(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class AppComponentVenueRepositoryProvider implements Provider<VenueRepository> {
    private final AppComponent appComponent;

    AppComponentVenueRepositoryProvider(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public VenueRepository get() {
      return Preconditions.checkNotNull(appComponent.venueRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
