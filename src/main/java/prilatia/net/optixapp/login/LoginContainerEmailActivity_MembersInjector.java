/*
 * Fills a LoginContainerEmailActivity's injected members from eight providers held since
 * construction. injectMembers first passes the database, persistence and venue repository
 * providers to GenericActivity_MembersInjector's static helpers. It then assigns the activity's
 * own six fields by calling get on each provider. The static inject methods each set a single
 * field for callers that need only one member.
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

public final class LoginContainerEmailActivity_MembersInjector
    implements MembersInjector<LoginContainerEmailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<AuthManager> authManagerProvider;

  public LoginContainerEmailActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authManagerProvider) {
    // These checks run only with assertions enabled; without them a null provider is stored
    // unchecked.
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
   * Forwards all eight providers to the constructor in the same order, with no checks of its own.
   */
  public static MembersInjector<LoginContainerEmailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authManagerProvider) {
    return new LoginContainerEmailActivity_MembersInjector(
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
  public void injectMembers(LoginContainerEmailActivity instance) {
    if (instance == null) {
      // A null target fails here before any provider is queried.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are set first, each helper receiving the provider itself rather than a
    // value.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The venue repository provider is passed to the superclass helper above and queried again
    // here for the field that LoginContainerEmailActivity declares itself; whether both end up
    // with the same object depends on the provider.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    // The activity's onCreate builds its view model from the app, repositories and AuthManager set
    // in this method, so all six must be assigned before then.
    instance.app = appProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Each static helper assigns one field from a single get call and, unlike injectMembers, does no
   * null check on the instance.
   */
  public static void injectVenueRepository(
      LoginContainerEmailActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(
      LoginContainerEmailActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      LoginContainerEmailActivity instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      LoginContainerEmailActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectApp(
      LoginContainerEmailActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAuthManager(
      LoginContainerEmailActivity instance, Provider<AuthManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
