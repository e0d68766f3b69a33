/*
 * Fills the injectable fields of a TeamDirectoryActivity from four providers. The three fields
 * from GenericActivity are set by GenericActivity_MembersInjector's static helpers, and
 * teamRepository is set here from its provider's get() at injection time. Unlike the other team
 * screens' injectors, this one has no static helper for setting the team repository alone.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamDirectoryActivity_MembersInjector
    implements MembersInjector<TeamDirectoryActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  public TeamDirectoryActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    // The asserts guard against null providers only when assertions are enabled. Otherwise a null
    // team repository provider surfaces as a NullPointerException when injectMembers calls get().
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  public static MembersInjector<TeamDirectoryActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    return new TeamDirectoryActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamDirectoryActivity instance) {
    // Rejects a null target with an explicit message before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
