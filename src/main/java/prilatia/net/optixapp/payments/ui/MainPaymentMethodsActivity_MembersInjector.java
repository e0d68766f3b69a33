/*
 * Dagger MembersInjector for the payment-methods overview activity: it holds one Provider per
 * dependency and, when injectMembers is called, fills the base-class fields first through the base
 * injectors and then this activity's two repository fields. Each field receives the value of its
 * provider's get() at the moment of injection. Static helpers set a single repository field from a
 * given provider.
 */
package prilatia.net.optixapp.payments.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MainPaymentMethodsActivity_MembersInjector implements MembersInjector<MainPaymentMethodsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<PaymentRepository> paymentRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  /**
   * Constructor order puts bookings before app; the asserts only run when JVM assertions are
   * enabled, so with them off a null provider fails later, at injection.
   */
  public MainPaymentMethodsActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert paymentRepositoryProvider != null;
    this.paymentRepositoryProvider = paymentRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  /**
   * create takes app before bookings, unlike the constructor, and swaps them back when calling it;
   * callers must follow this order, or the two providers reach the wrong injector steps.
   */
  public static MembersInjector<MainPaymentMethodsActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PaymentRepository> paymentRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    return new MainPaymentMethodsActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider,
        appProvider,
        paymentRepositoryProvider,
        teamRepositoryProvider);
  }

  /**
   * Base-class fields are filled before this class's own. The venue provider serves both the
   * generic and active-booking steps, so its get() is called twice.
   */
  @Override
  public void injectMembers(MainPaymentMethodsActivity instance) {
    // Fails fast with an explicit message rather than on the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);
    // Each get() call is made at injection time, so the activity keeps whatever instance the
    // provider returns then.
    instance.paymentRepository = paymentRepositoryProvider.get();
    instance.teamRepository = teamRepositoryProvider.get();
  }

  /**
   * Sets only the payment repository, without touching the other fields.
   */
  public static void injectPaymentRepository(MainPaymentMethodsActivity instance,
      Provider<PaymentRepository> paymentRepositoryProvider) {
    instance.paymentRepository = paymentRepositoryProvider.get();
  }

  public static void injectTeamRepository(MainPaymentMethodsActivity instance,
      Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
