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

/**
 * Injects RoomBookingDetailActivity from six providers, reading each one at injection time.
 * injectMembers sets the database, persistence and venue fields through GenericActivity's static
 * setters. It then assigns this activity's app, bookings repository, venue repository and time
 * source.
 */
public final class RoomBookingDetailActivity_MembersInjector implements MembersInjector<RoomBookingDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  /**
   * Provides the time source assigned last in injectMembers.
   */
  private final Provider<TimeSource> timeSourceProvider;

  public RoomBookingDetailActivity_MembersInjector(Provider<OptixDb> optixDbProvider, 

Provider<PersistenceUtil> persistenceUtilProvider, 

Provider<VenueRepository> venueRepositoryProvider, 

Provider<PrilatiaApplication> appProvider, 

Provider<BookingsRepository> bookingsRepositoryProvider, 

Provider<TimeSource> timeSourceProvider) {  
      // Assertions run only when enabled; otherwise a null provider fails later at get() with a
      // NullPointerException.
      assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
  
      assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
  
      assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  
      assert appProvider != null;
    this.appProvider = appProvider;
  
      assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  
      assert timeSourceProvider != null;
    this.timeSourceProvider = timeSourceProvider;
  }

  /**
   * create takes the time source provider before the bookings provider, the reverse of the
   * constructor, so positional callers must follow create's order; the body reorders them.
   */
  public static MembersInjector<RoomBookingDetailActivity> create(

Provider<OptixDb> optixDbProvider,

Provider<PersistenceUtil> persistenceUtilProvider,

Provider<VenueRepository> venueRepositoryProvider,

Provider<PrilatiaApplication> appProvider,

Provider<TimeSource> timeSourceProvider,

Provider<BookingsRepository> bookingsRepositoryProvider) {  
      return new RoomBookingDetailActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, appProvider, bookingsRepositoryProvider, timeSourceProvider);
  }

  @Override
  public void injectMembers(RoomBookingDetailActivity instance) {
    // A null activity is rejected before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);  
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);  
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    instance.app = appProvider.get();  
    instance.bookingsRepository = bookingsRepositoryProvider.get();  
    // The venue provider is read a second time here after the inherited setter above; an unscoped
    // binding may return a separate object.
    instance.venueRepository = venueRepositoryProvider.get();  
    instance.timeSource = timeSourceProvider.get();  
  }
}
