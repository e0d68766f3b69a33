/*
 * A Dagger MembersInjector that fills RoomBookingConfirmationActivity's injected fields. It stores
 * four providers when it is constructed, and each injectMembers call first sets the three
 * GenericActivity fields through that class's injector helpers, then sets bookingsRepository and
 * venueRepository. The two static helpers each set a single field of the activity.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class RoomBookingConfirmationActivity_MembersInjector implements MembersInjector<RoomBookingConfirmationActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  public RoomBookingConfirmationActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    // These asserts run only when assertions are enabled. Otherwise a null provider is accepted
    // here and fails later, when get() is called.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  }

  public static MembersInjector<RoomBookingConfirmationActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    return new RoomBookingConfirmationActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        bookingsRepositoryProvider);
  }

  @Override
  public void injectMembers(RoomBookingConfirmationActivity instance) {
    // A null activity is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled first, then the activity's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // venueRepositoryProvider is queried a second time here. Whether both fields get the same
    // instance depends on how the provider is scoped.
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Sets only bookingsRepository, calling get() on the provider once per call.
   */
  public static void injectBookingsRepository(
      RoomBookingConfirmationActivity instance,
      Provider<BookingsRepository> bookingsRepositoryProvider) {
    instance.bookingsRepository = bookingsRepositoryProvider.get();
  }

  public static void injectVenueRepository(
      RoomBookingConfirmationActivity instance,
      Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
