/*
 * Fills the injected fields of a VenueListActivity from eight providers that are stored once at
 * construction. injectMembers first hands the parent activity's three fields to
 * GenericActivity_MembersInjector. It then sets six fields directly on the instance, with one
 * get() call per field. Each static inject method repeats one of those assignments on its own, for
 * callers that need only a single field.
 */
package prilatia.net.optixapp.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class VenueListActivity_MembersInjector implements MembersInjector<VenueListActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<AuthManager> authManagerProvider;

  /**
   * Asserts run only when the JVM has assertions enabled; otherwise a null provider is stored
   * silently and throws NullPointerException at its first get() call.
   */
  public VenueListActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authManagerProvider) {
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
    assert appProvider != null;
    this.appProvider = appProvider;
    assert authManagerProvider != null;
    this.authManagerProvider = authManagerProvider;
  }

  /**
   * Takes the providers in a different order from the constructor: appProvider comes fourth here
   * but is passed seventh, so callers must follow this signature, not the constructor's.
   */
  public static MembersInjector<VenueListActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<AuthManager> authManagerProvider) {
    return new VenueListActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider,
        appProvider,
        authManagerProvider);
  }

  @Override
  public void injectMembers(final VenueListActivity instance) {
    // Checking up front means no provider is queried at all for a null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // These three calls pass the provider itself rather than a value, so
    // GenericActivity_MembersInjector decides when get() is called for the parent's fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // venueRepositoryProvider is asked again here, so this field takes the result of a separate
    // get() call; it holds the same object as above only if the provider returns one.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Each static method has no null check: Java evaluates get() before the assignment, so a null
   * instance still triggers the get() call and then throws NullPointerException.
   */
  public static void injectVenueRepository(
      VenueListActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(
      VenueListActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      VenueListActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      VenueListActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectApp(
      VenueListActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAuthManager(
      VenueListActivity instance, Provider<AuthManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
