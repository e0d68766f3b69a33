/*
 * Dagger members injector for the form activity. It holds four providers and, on each
 * injectMembers call, takes one value from each. It fills the three GenericActivity fields through
 * that class's own injector and then assigns teamRepository directly. That direct assignment is
 * why the field cannot be private.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamProfileFormActivity_MembersInjector implements MembersInjector<TeamProfileFormActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  public TeamProfileFormActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<TeamRepository> teamRepositoryProvider) {  
    // These asserts only run when assertions are enabled; otherwise a null provider shows up
    // later, when get() is called.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  public static MembersInjector<TeamProfileFormActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<TeamRepository> teamRepositoryProvider) {  
      return new TeamProfileFormActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamProfileFormActivity instance) {  
    // Fails fast with a clear message instead of failing inside one of the superclass injector
    // calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled first, then this class's own field.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.teamRepository = teamRepositoryProvider.get();
  }

  /**
   * Sets only teamRepository, leaving the three GenericActivity fields alone.
   */
  public static void injectTeamRepository(TeamProfileFormActivity instance, Provider<TeamRepository> teamRepositoryProvider) {  
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
