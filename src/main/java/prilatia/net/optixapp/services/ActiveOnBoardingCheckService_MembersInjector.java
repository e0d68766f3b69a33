/*
 * Fills the four repository fields of the onboarding check service from providers held since
 * construction. create and the constructor only store the providers. Each injectMembers call asks
 * every provider for a value again, so whether the service gets a shared or a fresh instance
 * depends on the provider. The static inject methods each set one field from a given provider.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ActiveOnBoardingCheckService_MembersInjector implements MembersInjector<ActiveOnBoardingCheckService> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  /**
   * The asserts check for null providers only when Java assertions are enabled; otherwise a null
   * provider fails later, when get is called.
   */
  public ActiveOnBoardingCheckService_MembersInjector(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
  }

  public static MembersInjector<ActiveOnBoardingCheckService> create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<PlansRepository> plansRepositoryProvider) {
    return new ActiveOnBoardingCheckService_MembersInjector(
        userRepositoryProvider,
        venueRepositoryProvider,
        paymentRepositoryProvider,
        plansRepositoryProvider);
  }

  @Override
  public void injectMembers(ActiveOnBoardingCheckService instance) {
    // A null service is rejected up front instead of failing at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are assigned in declaration order; if a provider throws, the fields before it are
    // already set and the ones after it are not.
    instance.userRepository = userRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.plansRepository = plansRepositoryProvider.get();
  }

  /**
   * Sets only the user repository and, unlike injectMembers, does not check the instance for null.
   */
  public static void injectUserRepository(
      ActiveOnBoardingCheckService instance, Provider<UserRepository> userRepositoryProvider) {
    instance.userRepository = userRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      ActiveOnBoardingCheckService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      ActiveOnBoardingCheckService instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectPlansRepository(
      ActiveOnBoardingCheckService instance, Provider<PlansRepository> plansRepositoryProvider) {
    instance.plansRepository = plansRepositoryProvider.get();
  }
}
