/*
 * Supplies PaymentRepository instances from DataModule.providePaymentRepository, using four
 * providers: application, Retrofit, auth manager and venue manager. The constructor and create()
 * just keep references, so no dependency is built until get(). get() draws one value from each
 * provider per call and keeps no result.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.venue.VenueManager;
import retrofit2.Retrofit;

public final class DataModule_ProvidePaymentRepositoryFactory
    implements Factory<PaymentRepository> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<Retrofit> retrofitProvider;

  private final Provider<AuthManager> authManagerProvider;

  private final Provider<VenueManager> venueManagerProvider;

  public DataModule_ProvidePaymentRepositoryFactory(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    // Asserts take effect only when assertions are enabled; otherwise nulls pass through to be met
    // as a NullPointerException in get().
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
    assert venueManagerProvider != null;
    this.venueManagerProvider = venueManagerProvider;
  }

  @Override
  public PaymentRepository get() {
    // checkNotNull guarantees a non-null return: a null from the module throws
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.providePaymentRepository(
            appProvider.get(),
            retrofitProvider.get(),
            authManagerProvider.get(),
            venueManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PaymentRepository> create(
      DataModule module,
      Provider<PrilatiaApplication> appProvider,
      Provider<Retrofit> retrofitProvider,
      Provider<AuthManager> authManagerProvider,
      Provider<VenueManager> venueManagerProvider) {
    return new DataModule_ProvidePaymentRepositoryFactory(
        module, appProvider, retrofitProvider, authManagerProvider, venueManagerProvider);
  }
}
