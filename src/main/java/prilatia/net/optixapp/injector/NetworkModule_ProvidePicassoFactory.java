/*
 * Produces Picasso by passing the application and the OkHttpClient from their providers to
 * NetworkModule.providePicasso, so Picasso depends on the same client binding that Retrofit uses.
 * Each get() builds a new Picasso unless the component caches it.
 */
package prilatia.net.optixapp.injector;

import com.squareup.picasso.Picasso;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import prilatia.net.optixapp.PrilatiaApplication;

public final class NetworkModule_ProvidePicassoFactory implements Factory<Picasso> {
  private final NetworkModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvidePicassoFactory(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    // Checked only when assertions are enabled.
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert okHttpClientProvider != null;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Picasso get() {
    // A null from providePicasso is turned into a NullPointerException with this message rather
    // than being returned.
    return Preconditions.checkNotNull(
        module.providePicasso(appProvider.get(), okHttpClientProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Picasso> create(
      NetworkModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvidePicassoFactory(module, appProvider, okHttpClientProvider);
  }
}
