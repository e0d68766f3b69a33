/*
 * Fills the injectable fields of a TeamOverviewDetailActivity from five providers. injectMembers
 * first sets the three fields declared for GenericActivity through
 * GenericActivity_MembersInjector's static helpers, then sets teamRepository and paymentRepository
 * directly. Every call to injectMembers calls get() on each provider once, so whether instances
 * are shared between activities depends on how each provider is scoped.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamOverviewDetailActivity_MembersInjector implements MembersInjector<TeamOverviewDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  public TeamOverviewDetailActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    // The asserts check for null only when the JVM runs with assertions enabled. Without them, a
    // null provider is stored anyway and only fails with a NullPointerException when injectMembers
    // calls get() on it.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
  }

  /**
   * Static factory that does nothing beyond calling the constructor with the same five providers
   * in the same order.
   */
  public static MembersInjector<TeamOverviewDetailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    return new TeamOverviewDetailActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider, paymentRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamOverviewDetailActivity instance) {
    // An explicit check, so a null activity fails here with a clear message before any provider is
    // asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class fields are filled before the subclass's own fields, so both repositories
    // below are set only after the three inherited ones already hold values.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.teamRepository = teamRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  /**
   * Sets only teamRepository from a fresh get() on the given provider. It needs no injector
   * instance and leaves every other field untouched.
   */
  public static void injectTeamRepository(
      TeamOverviewDetailActivity instance, Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }

  public static void injectPaymentRepository(
      TeamOverviewDetailActivity instance, Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }
}
