/*
 * Sets the injected fields of ActiveBookingActivity from five providers. Three GenericActivity
 * fields are set through its static helpers, and three fields are declared on this activity
 * itself. The venue repository provider feeds both a GenericActivity field and this activity's own
 * field.
 */
package prilatia.net.optixapp.bookings.active;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class ActiveBookingActivity_MembersInjector implements MembersInjector<ActiveBookingActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<BookingsRepository> bookingsRepositoryProvider;
  private final Provider<PrilatiaApplication> appProvider;

  public ActiveBookingActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    // These checks run only with Java assertions enabled; otherwise a null provider surfaces at
    // the first injection as a NullPointerException.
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
  }

  /**
   * The parameter order differs from the constructor: app comes before bookings here and is
   * swapped back in the call, so callers must follow this order.
   */
  public static MembersInjector<ActiveBookingActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    return new ActiveBookingActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(ActiveBookingActivity instance) {
    // A null activity fails at once rather than partway through the assignments.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled first through GenericActivity's helpers, then the fields
    // declared on ActiveBookingActivity.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // Calls get on the venue provider a second time; whether both fields hold one instance depends
    // on the provider.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
  }

  /**
   * Single-field setters let other injectors fill one field at a time; each calls get once.
   */
  public static void injectBookingsRepository(
      ActiveBookingActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      ActiveBookingActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      ActiveBookingActivity instance,
      Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }
}
