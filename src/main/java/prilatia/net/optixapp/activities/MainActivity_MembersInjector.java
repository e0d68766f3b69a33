/*
 * Fills a MainActivity's dependency fields from seven providers. injectMembers writes the three
 * GenericActivity fields through casts, then the five fields MainActivity declares itself. The
 * venue provider is read twice because MainActivity declares its own venueRepository alongside
 * GenericActivity's, and each copy gets its own get() result. The static helpers set one
 * MainActivity field each so that another injector can reuse them.
 */
package prilatia.net.optixapp.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<PaymentRepository> paymentRepositoryProvider;
  private final Provider<PlansRepository> plansRepositoryProvider;
  private final Provider<AuthManager> authManagerProvider;

  public MainActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<AuthManager> authManagerProvider) {  
    // The asserts run only with assertions enabled. Without them, a null provider is stored and
    // fails at its first get() call.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Uses the same parameter order as the constructor and forwards each argument unchanged.
   */
  public static MembersInjector<MainActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<AuthManager> authManagerProvider) {  
    return new MainActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider, paymentRepositoryProvider, plansRepositoryProvider, authManagerProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    ((GenericActivity) instance).optixDb = optixDbProvider.get();
    ((GenericActivity) instance).persistenceUtil = persistenceUtilProvider.get();
    ((GenericActivity) instance).venueRepository = venueRepositoryProvider.get();
    // This is MainActivity's own venueRepository, which hides GenericActivity's. The cast above
    // reached the hidden one, and without both writes one of the two fields would stay null.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Writes only MainActivity's copy of venueRepository; GenericActivity's copy is set only by
   * injectMembers.
   */
  public static void injectVenueRepository(
      MainActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Each helper does one get() and has no null check, so the caller must pass a non-null instance
   * and provider.
   */
  public static void injectUserRepository(
      MainActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      MainActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      MainActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * authManager exists only on MainActivity, so it has no GenericActivity counterpart to set.
   */
  public static void injectAuthManager(
      MainActivity instance, Provider<AuthManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
