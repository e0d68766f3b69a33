/*
 * Fills the injectable fields of a TeamCreateDetailActivity from four providers kept since
 * construction. The OptixDb, PersistenceUtil and VenueRepository fields belong to GenericActivity
 * and go through GenericActivity_MembersInjector's static helpers. The team repository is assigned
 * here from its provider when injectMembers runs, so the activity's onCreate must call inject
 * before it reads teamRepository.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamCreateDetailActivity_MembersInjector
    implements MembersInjector<TeamCreateDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  public TeamCreateDetailActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    // These checks run only with JVM assertions enabled. Without them a null provider is kept, and
    // a null team repository provider throws a NullPointerException on get() during injection.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  public static MembersInjector<TeamCreateDetailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    return new TeamCreateDetailActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamCreateDetailActivity instance) {
    // A null target is rejected up front with a message instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.teamRepository = teamRepositoryProvider.get();
  }

  /**
   * Sets only the team repository, with no null check on the instance, so a null instance throws
   * on the field write.
   */
  public static void injectTeamRepository(
      TeamCreateDetailActivity instance, Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
