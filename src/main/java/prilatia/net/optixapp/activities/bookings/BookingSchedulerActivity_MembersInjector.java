/*
 * Fills a BookingSchedulerActivity's injected fields from seven Dagger providers. The constructor
 * only stores the providers. injectMembers pulls a value from each one at injection time. It first
 * sets the database, persistence and venue fields through GenericActivity_MembersInjector, then
 * sets this activity's own app, bookings, plans, venue and team fields. The static inject methods
 * each set one field from a given provider, so another injector can set a single field without
 * building this class.
 */
package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Holds no per-activity state, so one instance can inject any number of activities; whether those
 * activities share repository objects depends on what each Provider.get() returns.
 */
public final class BookingSchedulerActivity_MembersInjector implements MembersInjector<BookingSchedulerActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  private final Provider<PlansRepository> plansRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  public BookingSchedulerActivity_MembersInjector(Provider<OptixDb> optixDbProvider, 

Provider<PersistenceUtil> persistenceUtilProvider, 

Provider<VenueRepository> venueRepositoryProvider, 

Provider<PrilatiaApplication> appProvider, 

Provider<BookingsRepository> bookingsRepositoryProvider, 

Provider<PlansRepository> plansRepositoryProvider, 

Provider<TeamRepository> teamRepositoryProvider) {  
      // These assert checks run only when the JVM has assertions enabled; otherwise a null
      // provider is stored and fails later with a NullPointerException at get() inside
      // injectMembers.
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
  
      assert plansRepositoryProvider != null;
    this.plansRepositoryProvider = plansRepositoryProvider;
  
      assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  /**
   * create takes the team provider before the plans provider, the reverse of the constructor, so
   * positional callers must follow create's own order; the body passes them on in constructor
   * order.
   */
  public static MembersInjector<BookingSchedulerActivity> create(

Provider<OptixDb> optixDbProvider,

Provider<PersistenceUtil> persistenceUtilProvider,

Provider<VenueRepository> venueRepositoryProvider,

Provider<PrilatiaApplication> appProvider,

Provider<BookingsRepository> bookingsRepositoryProvider,

Provider<TeamRepository> teamRepositoryProvider,

Provider<PlansRepository> plansRepositoryProvider) {  
      return new BookingSchedulerActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, appProvider, bookingsRepositoryProvider, plansRepositoryProvider, teamRepositoryProvider);
  }

  @Override
  public void injectMembers(BookingSchedulerActivity instance) {
    // Rejects a null activity before any provider is read, so no field of any instance is set on
    // that path.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are set first through GenericActivity's static setters, then the
    // subclass's own fields below.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);  
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);  
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    // Each get() runs now, at injection time, so an unscoped binding may hand out a fresh object
    // per call.
    instance.app = appProvider.get();  
    instance.bookingsRepository = bookingsRepositoryProvider.get();  
    instance.plansRepository = plansRepositoryProvider.get();  
    instance.venueRepository = venueRepositoryProvider.get();  
    instance.teamRepository = teamRepositoryProvider.get();  
  }

  /**
   * One-line setters that read their provider once per call.
   */
  public static void injectApp(BookingSchedulerActivity instance, Provider<PrilatiaApplication> appProvider) {    instance.app = appProvider.get();  }

  public static void injectBookingsRepository(BookingSchedulerActivity instance, Provider<BookingsRepository> bookingsRepositoryProvider) {    instance.bookingsRepository = bookingsRepositoryProvider.get();  }

  public static void injectPlansRepository(BookingSchedulerActivity instance, Provider<PlansRepository> plansRepositoryProvider) {    instance.plansRepository = plansRepositoryProvider.get();  }

  public static void injectVenueRepository(BookingSchedulerActivity instance, Provider<VenueRepository> venueRepositoryProvider) {    instance.venueRepository = venueRepositoryProvider.get();  }

  public static void injectTeamRepository(BookingSchedulerActivity instance, Provider<TeamRepository> teamRepositoryProvider) {    instance.teamRepository = teamRepositoryProvider.get();  }
}
