/*
 * Fills the injectable fields of a SearchVenueActivity from Dagger Provider objects. The
 * constructor keeps one provider per dependency. injectMembers first hands the OptixDb,
 * PersistenceUtil and VenueRepository providers to GenericActivity_MembersInjector for the
 * inherited fields, then calls get() on each provider and stores the result on the activity. The
 * static inject methods each set a single field, for cases where one dependency must be set on its
 * own.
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

public final class SearchVenueActivity_MembersInjector implements MembersInjector<SearchVenueActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<PaymentRepository> paymentRepositoryProvider;
  private final Provider<PlansRepository> plansRepositoryProvider;
  private final Provider<PrilatiaApplication> appProvider;
  private final Provider<AuthManager> authManagerProvider;

  public SearchVenueActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<AuthManager> authManagerProvider) {
    // These asserts run only when the JVM has assertions enabled; without them a null provider is
    // stored as is and first fails when get() is called on it.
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
   * The parameter order here differs from the constructor's: appProvider is fourth here but
   * seventh there, and the call below places each provider into its matching constructor slot by
   * name.
   */
  public static MembersInjector<SearchVenueActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<AuthManager> authManagerProvider) {
    return new SearchVenueActivity_MembersInjector(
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
  public void injectMembers(SearchVenueActivity instance) {
    // A null activity is rejected at once, before any field has been assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are filled first through the parent injector's static helpers, which
    // receive the providers themselves rather than values.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Each get() asks its provider for a value at injection time; whether that value is new or
    // shared depends on how the dependency is bound.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.authManager = authManagerProvider.get();
  }

  /**
   * Each static helper sets exactly one field from one provider and does not check the activity
   * for null.
   */
  public static void injectVenueRepository(
      SearchVenueActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(
      SearchVenueActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      SearchVenueActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      SearchVenueActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }

  public static void injectApp(
      SearchVenueActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectAuthManager(
      SearchVenueActivity instance, Provider<AuthManager> authManagerProvider) {
    instance.authManager = authManagerProvider.get();
  }
}
