/*
 * Fills the dependency fields of OnboardingOverviewActivity from six Dagger providers. The
 * providers are stored when the injector is built, and get() is called on each one only when
 * injectMembers runs. The database, persistence and venue fields of the GenericActivity part are
 * filled first through GenericActivity_MembersInjector. The activity's own venue, payment, user
 * and plans repository fields are filled after that. The static inject methods each set one of the
 * activity's own fields from a given provider.
 */
package prilatia.net.optixapp.onboarding;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class OnboardingOverviewActivity_MembersInjector implements MembersInjector<OnboardingOverviewActivity> {
  /**
   * Each provider is kept rather than resolved, so instances are created or looked up at injection
   * time, not construction time.
   */
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  public OnboardingOverviewActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider is
    // accepted and fails later on get().
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  /**
   * Static factory that passes its six providers, in the same order, to the constructor.
   */
  public static MembersInjector<OnboardingOverviewActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {  
    return new OnboardingOverviewActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        paymentRepositoryProvider,
        userRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(OnboardingOverviewActivity instance) {
    // Fails at once with a clear message instead of a later NullPointerException from the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled before the subclass's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // venueRepositoryProvider is read again here for the activity's own venueRepository field.
    // Each get() call is separate, so whether this field and the one set through
    // GenericActivity_MembersInjector hold the same object depends on how the provider is scoped.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Each static injector sets a single field from its provider, independent of the stored
   * providers and of injectMembers.
   */
  public static void injectVenueRepository(
      OnboardingOverviewActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      OnboardingOverviewActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectUserRepository(
      OnboardingOverviewActivity instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      OnboardingOverviewActivity instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
