/*
 * Dagger MembersInjector for the detail payment-methods activity: it stores five providers, and
 * injectMembers fills the generic base fields first, then the activity's team, payment and venue
 * repository fields. The venue provider is read both by the base-class step and for the activity's
 * own venueRepository field.
 */
package prilatia.net.optixapp.payments.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class PaymentMethodsActivity_MembersInjector implements MembersInjector<PaymentMethodsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  /**
   * Constructor order is team before payment; the asserts only check non-null when JVM assertions
   * are enabled.
   */
  public PaymentMethodsActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider) {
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
   * create takes payment before team and reorders them for the constructor, so callers must pass
   * them in this order.
   */
  public static MembersInjector<PaymentMethodsActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    return new PaymentMethodsActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        teamRepositoryProvider,
        paymentRepositoryProvider);
  }

  /**
   * Throws NullPointerException on a null instance, then injects the base fields before this
   * class's own.
   */
  @Override
  public void injectMembers(PaymentMethodsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.teamRepository = teamRepositoryProvider.get();
    instance.paymentRepository = paymentRepositoryProvider.get();
    // Assigns the venueRepository field with a second get() from the same provider used just above
    // for the base-class step.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
