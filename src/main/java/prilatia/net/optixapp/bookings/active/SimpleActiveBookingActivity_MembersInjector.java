/*
 * Sets the injected fields of SimpleActiveBookingActivity from five providers. GenericActivity's
 * three fields go through its helpers, and the three fields declared in ActiveBookingActivity are
 * assigned directly. Here create takes its providers in the same order as the constructor.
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

public final class SimpleActiveBookingActivity_MembersInjector implements MembersInjector<SimpleActiveBookingActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<BookingsRepository> bookingsRepositoryProvider;
  private final Provider<PrilatiaApplication> appProvider;

  public SimpleActiveBookingActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    // These null checks run only with Java assertions enabled.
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

  public static MembersInjector<SimpleActiveBookingActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<BookingsRepository> bookingsRepositoryProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new SimpleActiveBookingActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(SimpleActiveBookingActivity instance) {
    // Fails on null before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // GenericActivity's fields come first, then the fields inherited from ActiveBookingActivity,
    // which are package-visible and so can be assigned from this package.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.bookingsRepository = bookingsRepositoryProvider.get();
    // The venue provider is asked again here, after already supplying GenericActivity's field
    // above.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
  }
}
