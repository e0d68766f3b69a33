package prilatia.net.optixapp.activities.bookings;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.bookings.BookingsRepository;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

/**
 * Injects PlanSelectionActivity from five providers. The constructor keeps the providers, and
 * injectMembers reads each at injection time. It sets the database, persistence and venue fields
 * through GenericActivity's static setters, then assigns this activity's team and bookings
 * repositories directly. Unlike the other injectors here, it offers no single-field static
 * setters.
 */
public final class PlanSelectionActivity_MembersInjector implements MembersInjector<PlanSelectionActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<BookingsRepository> bookingsRepositoryProvider;

  public PlanSelectionActivity_MembersInjector(Provider<OptixDb> optixDbProvider, 

Provider<PersistenceUtil> persistenceUtilProvider, 

Provider<VenueRepository> venueRepositoryProvider, 

Provider<TeamRepository> teamRepositoryProvider, 

Provider<BookingsRepository> bookingsRepositoryProvider) {  
      // Assertions run only when enabled; otherwise a null provider fails later at get() with a
      // NullPointerException.
      assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
  
      assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
  
      assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  
      assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  
      assert bookingsRepositoryProvider != null;
    this.bookingsRepositoryProvider = bookingsRepositoryProvider;
  }

  /**
   * Parameter order here matches the constructor, so arguments pass straight through.
   */
  public static MembersInjector<PlanSelectionActivity> create(Provider<OptixDb> optixDbProvider, 

Provider<PersistenceUtil> persistenceUtilProvider, 

Provider<VenueRepository> venueRepositoryProvider, 

Provider<TeamRepository> teamRepositoryProvider, 

Provider<BookingsRepository> bookingsRepositoryProvider) {  
      return new PlanSelectionActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider, bookingsRepositoryProvider);
  }

  @Override
  public void injectMembers(PlanSelectionActivity instance) {
    // A null activity is rejected before any field is set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);  
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);  
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);  
    // Own fields are set after the inherited ones, with one get() per field.
    instance.teamRepository = teamRepositoryProvider.get();  
    instance.bookingsRepository = bookingsRepositoryProvider.get();  
  }
}
