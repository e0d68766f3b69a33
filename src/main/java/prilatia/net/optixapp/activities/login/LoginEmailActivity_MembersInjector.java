/*
 * Sets every injected member of a LoginEmailActivity from eight providers held since construction.
 * injectMembers first passes the database, persistence and venue repository providers to
 * GenericActivity_MembersInjector's static helpers. It then assigns the activity's own six fields
 * by calling get() on the matching providers. The static inject methods at the end each set one
 * field from a given provider, for a caller that needs only that member.
 */
package prilatia.net.optixapp.activities.login;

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

public final class LoginEmailActivity_MembersInjector implements MembersInjector<LoginEmailActivity> {
  /**
   * The first three providers match the ones LoginBaseActivity_MembersInjector takes; the other
   * five, plus the venue repository provider, feed the six fields declared on LoginEmailActivity
   * itself.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<AuthManager> authManagerProvider;

  public LoginEmailActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authManagerProvider) {
    // Each assert checks only when assertions are enabled; without them a null provider is
    // accepted here and the NullPointerException appears when get() is first called on it.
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
   * Static factory taking the providers in the constructor's order.
   */
  public static MembersInjector<LoginEmailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authManagerProvider) {
    return new LoginEmailActivity_MembersInjector(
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
  public void injectMembers(LoginEmailActivity instance) {
    // Rejects a null target before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class members are set first, before any of the subclass fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The venue repository provider is read a second time here, for the field LoginEmailActivity
    // declares itself; whether both fields hold the same object depends on what that provider
    // returns.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Each of these helpers sets one field by calling get() on the provider passed in; injectMembers
   * does the same work inline.
   */
  public static void injectVenueRepository(
      LoginEmailActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(
      LoginEmailActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      LoginEmailActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      LoginEmailActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectApp(
      LoginEmailActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAuthManager(
      LoginEmailActivity instance, Provider<AuthManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
