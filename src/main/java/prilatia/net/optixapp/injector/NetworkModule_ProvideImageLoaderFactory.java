/*
 * Supplies ImageLoader instances by asking four providers for the application, Picasso,
 * VenueManager and AuthManager, then passing them to NetworkModule.provideImageLoader. Providers
 * are held rather than values, so each dependency is resolved when get() runs, not when the
 * factory is built. create() and the constructor are equivalent ways to build the factory.
 */
package prilatia.net.optixapp.injector;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.utilities.ImageLoader;
import prilatia.net.optixapp.venue.VenueManager;

public final class NetworkModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final NetworkModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<VenueManager> venueManagerProvider;

  private final Provider<AuthManager> authManagerProvider;

  public NetworkModule_ProvideImageLoaderFactory(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is stored and
    // fails later with a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert picassoProvider != null;
    this.picassoProvider = picassoProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  @Override
  public ImageLoader get() {
    // Providers are called in parameter order, so the application, Picasso and both managers are
    // resolved before the module method runs. A null result raises NullPointerException with the
    // message.
    return Preconditions.checkNotNull(
        module.provideImageLoader(
            appProvider.get(),
            picassoProvider.get(),
            venueManagerProvider.get(),
            authManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ImageLoader> create(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Picasso> picassoProvider,
      Provider<VenueManager> venueManagerProvider,
      Provider<AuthManager> authManagerProvider) {
    return new NetworkModule_ProvideImageLoaderFactory(
        module, appProvider, picassoProvider, venueManagerProvider, authManagerProvider);
  }
}
