/*
 * Fills a PlanPaymentConfirmationActivity's injected fields from providers. The three base-class
 * members are set through GenericActivity_MembersInjector, then the four repository fields
 * declared on the activity are set. create takes the providers in a different order from the
 * constructor and passes them on in constructor order. injectMembers rejects a null instance, and
 * the static helpers each set a single field.
 */
package prilatia.net.optixapp.onboarding.onBoardingPayment;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PlanPaymentConfirmationActivity_MembersInjector
    implements MembersInjector<PlanPaymentConfirmationActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  /**
   * The null checks are asserts, so they take effect only when assertions are enabled; otherwise a
   * null provider fails later when get() is called on it.
   */
  public PlanPaymentConfirmationActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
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
  }

  /**
   * The user provider comes last here but fourth in the constructor, so callers must follow
   * create's order and not the constructor's.
   */
  public static MembersInjector<PlanPaymentConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new PlanPaymentConfirmationActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        userRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(PlanPaymentConfirmationActivity instance) {
    // Fails fast with a message instead of reaching the field assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class fields are filled before this class's own repositories.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The venue provider is also handed to the base-class injector just above, and this field then
    // gets its own get() result; whether both receive the same object depends on the provider's
    // scope.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Each helper calls get() on its provider once per call and assigns the result to one field.
   */
  public static void injectVenueRepository(
      PlanPaymentConfirmationActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(
      PlanPaymentConfirmationActivity instance,
      Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      PlanPaymentConfirmationActivity instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      PlanPaymentConfirmationActivity instance,
      Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
