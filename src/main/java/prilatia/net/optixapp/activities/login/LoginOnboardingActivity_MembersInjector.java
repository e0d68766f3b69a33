/*
 * Fills the injected fields of LoginOnboardingActivity from six providers held since construction.
 * The first three providers cover fields that GenericActivity_MembersInjector sets on the base
 * activity. The venue, user, payment and plans providers fill this activity's own @Inject fields.
 * injectMembers throws on a null activity and then sets all fields in a fixed order: base-class
 * fields first, then the subclass fields. The static inject methods each set one subclass field
 * from a given provider and leave the others alone. Because the venue provider is queried once for
 * the base class and again for the subclass field, the two fields may hold different instances
 * unless that provider is scoped.
 */
package prilatia.net.optixapp.activities.login;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LoginOnboardingActivity_MembersInjector implements MembersInjector<LoginOnboardingActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  /**
   * Each assert runs only with assertions enabled. Otherwise a null provider is stored and fails
   * at the first get inside injectMembers.
   */
  public LoginOnboardingActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider, Provider<PlansRepository> plansRepositoryProvider) {  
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
   * Builds an injector identical to the constructor's, returned as the MembersInjector interface.
   */
  public static MembersInjector<LoginOnboardingActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider, Provider<PaymentRepository> paymentRepositoryProvider, Provider<PlansRepository> plansRepositoryProvider) {  
      return new LoginOnboardingActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider, paymentRepositoryProvider, plansRepositoryProvider);
  }

  @Override
  public void injectMembers(LoginOnboardingActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    // This sets the subclass's own venueRepository field, which is separate from the base-class
    // field set just above.
    instance.venueRepository = venueRepositoryProvider.get();  
    instance.userRepository = userRepositoryProvider.get();  
    instance.paymentRepository = paymentRepositoryProvider.get();  
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Each static injector below calls its provider once and sets a single field. Calling one does
   * not fill the base-class fields or the other repositories.
   */
  public static void injectVenueRepository(LoginOnboardingActivity instance, Provider<VenueRepository> venueRepositoryProvider) {  
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectUserRepository(LoginOnboardingActivity instance, Provider<UserRepository> userRepositoryProvider) {  
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectPaymentRepository(LoginOnboardingActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {  
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(LoginOnboardingActivity instance, Provider<PlansRepository> plansRepositoryProvider) {  
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
