/*
 * Fills the injectable fields of a TeamAddUserActivity from four providers kept since
 * construction. The three fields declared by GenericActivity are passed to
 * GenericActivity_MembersInjector's static helpers, and the team repository is set here from its
 * provider's get(), so nothing is fetched until injectMembers runs.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamAddUserActivity_MembersInjector
    implements MembersInjector<TeamAddUserActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  public TeamAddUserActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider is
    // stored as is, and a null team repository provider fails later with a NullPointerException on
    // get().
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
  }

  public static MembersInjector<TeamAddUserActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<TeamRepository> teamRepositoryProvider) {
    return new TeamAddUserActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, teamRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamAddUserActivity instance) {
    // A null target is rejected at once with a clear message instead of failing on the first field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled first, then the activity's own field.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.teamRepository = teamRepositoryProvider.get();
  }

  /**
   * Sets only the team repository and skips the null check, so a null instance fails on the field
   * write with a plain NullPointerException.
   */
  public static void injectTeamRepository(
      TeamAddUserActivity instance, Provider<TeamRepository> teamRepositoryProvider) {
    instance.teamRepository = teamRepositoryProvider.get();
  }
}
