/*
 * Fills a BookingEditActivity's injected fields from six providers. The constructor or the static
 * create factory stores the providers, and injectMembers then assigns the fields. The database,
 * persistence and venue fields declared by the parent activity are set first through
 * GenericActivity_MembersInjector's static helpers, then the activity's own four fields. The venue
 * provider is read twice, once for the parent's field and once for this class's own field, so
 * whether both fields hold the same object depends on that provider. The public static inject
 * methods each set a single field from a provider, calling get() once per call.
 */
package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.TimeSource;
import prilatia.net.optixapp.venue.VenueRepository;

public final class BookingEditActivity_MembersInjector implements MembersInjector<BookingEditActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<TimeSource> timeSourceProvider;

  /**
   * The asserts check only when the JVM runs with assertions enabled; otherwise a null provider is
   * stored and fails with a NullPointerException at the first get() call in injectMembers.
   */
  public BookingEditActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<TimeSource> timeSourceProvider) {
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
    assert timeSourceProvider != null;
    this.timeSourceProvider = timeSourceProvider;
  }

  public static MembersInjector<BookingEditActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<TimeSource> timeSourceProvider) {
    return new BookingEditActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider, timeSourceProvider);
  }

  /**
   * Order matters only across the two venue assignments: the parent helper sets its field first,
   * and this class then reads the venue provider again for its own field.
   */
  @Override
  public void injectMembers(BookingEditActivity instance) {
    // A null activity is rejected here, before any provider's get() is called, so no dependency is
    // created for a failed injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // These four fields belong to BookingEditActivity itself; the three above are set through the
    // parent activity's injector helpers.
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.timeSource = timeSourceProvider.get();
  }

  /**
   * Each static helper calls get() on its provider every time it is invoked, so repeated calls may
   * assign a fresh object, depending on the provider.
   */
  public static void injectBookingsRepository(
      BookingEditActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      BookingEditActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      BookingEditActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectTimeSource(
      BookingEditActivity instance, Provider<TimeSource> timeSourceProvider) {
    instance.timeSource = timeSourceProvider.get();
  }
}
