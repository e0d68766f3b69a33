/*
 * Fills the injectable fields of a TeamProfileActivity from four providers. injectMembers sets the
 * three fields declared for GenericActivity through GenericActivity_MembersInjector's helpers,
 * then sets userRepository directly. Each call obtains a value from every provider with get(), so
 * provider scoping decides whether instances are shared.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class TeamProfileActivity_MembersInjector implements MembersInjector<TeamProfileActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public TeamProfileActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // These null checks run only when assertions are enabled. Otherwise a null provider is kept,
    // and the failure surfaces later inside injectMembers.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<TeamProfileActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new TeamProfileActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(TeamProfileActivity instance) {
    // Rejects a null activity up front, before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited GenericActivity fields are set first, then this activity's own userRepository,
    // which follows the same base-then-subclass order as
    // TeamOverviewDetailActivity_MembersInjector.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // A fresh get() on every injection; no value is kept inside this injector.
    instance.userRepository = userRepositoryProvider.get();
  }
}
