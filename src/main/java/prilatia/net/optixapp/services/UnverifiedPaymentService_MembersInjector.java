/*
 * Dagger members injector that sets the team and payment repository fields of
 * UnverifiedPaymentService from two providers. create only wraps the constructor; injectMembers
 * rejects a null target, then asks each provider for a value on every call, setting the team
 * repository before the payment repository.
 */
package prilatia.net.optixapp.services;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;

public final class UnverifiedPaymentService_MembersInjector
    implements MembersInjector<UnverifiedPaymentService> {
  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public UnverifiedPaymentService_MembersInjector(
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    // These asserts run only with assertions enabled; otherwise a null provider is stored and
    // fails on first injection.
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  public static MembersInjector<UnverifiedPaymentService> create(
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    return new UnverifiedPaymentService_MembersInjector(
        teamRepositoryProvider, paymentRepositoryProvider);
  }

  @Override
  public void injectMembers(UnverifiedPaymentService instance) {
    // The explicit exception is thrown before either field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.teamRepository = teamRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
  }
}
