package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.bookings.active.ActiveBookingActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Injects MyRoomBookingsActivity from five providers. injectMembers first runs GenericActivity's
 * static setters for the database, persistence and venue fields. It then runs
 * ActiveBookingActivity's setters for the bookings, venue and app fields, and finally sets this
 * class's own bookingsRepository.
 */
public final class MyRoomBookingsActivity_MembersInjector implements MembersInjector<MyRoomBookingsActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  public MyRoomBookingsActivity_MembersInjector(Provider<OptixDb> optixDbProvider, 

Provider<PersistenceUtil> persistenceUtilProvider, 

Provider<VenueRepository> venueRepositoryProvider, 

Provider<BookingsRepository> bookingsRepositoryProvider, 

Provider<PrilatiaApplication> appProvider) {  
      // Assertions run only when enabled; otherwise a null provider surfaces later as a
      // NullPointerException from get().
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
   * create takes the app provider before the bookings provider, while the constructor takes them
   * the other way round, so positional callers must use create's order.
   */
  public static MembersInjector<MyRoomBookingsActivity> create(

Provider<OptixDb> optixDbProvider,

Provider<PersistenceUtil> persistenceUtilProvider,

Provider<VenueRepository> venueRepositoryProvider,

Provider<PrilatiaApplication> appProvider,

Provider<BookingsRepository> bookingsRepositoryProvider) {  
      return new MyRoomBookingsActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, bookingsRepositoryProvider, appProvider);
  }

  @Override
  public void injectMembers(MyRoomBookingsActivity instance) {
    // A null activity is rejected before any provider is read.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);  
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);  
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    // The bookings and venue providers are each read twice during one injection, once for an
    // inherited field and once more below or above; unscoped bindings may yield separate objects.
    ActiveBookingActivity_MembersInjector.injectBookingsRepository(instance, bookingsRepositoryProvider);  
    ActiveBookingActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    ActiveBookingActivity_MembersInjector.injectApp(instance, appProvider);  
    instance.bookingsRepository = bookingsRepositoryProvider.get();  
  }

  /**
   * Sets only this class's bookingsRepository, reading the provider once.
   */
  public static void injectBookingsRepository(MyRoomBookingsActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {    instance.bookingsRepository = bookingsRepositoryProvider.get();  }
}
