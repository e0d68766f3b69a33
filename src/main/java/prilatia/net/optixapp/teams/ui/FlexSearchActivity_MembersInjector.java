/*
 * Dagger members injector that fills FlexSearchActivity's injected fields from six providers. The
 * three inherited fields are set through GenericActivity_MembersInjector's static helpers, and the
 * remaining three are assigned directly. Each injectMembers call invokes get() on the providers
 * afresh, so how the providers are scoped decides whether instances are shared.
 */
package prilatia.net.optixapp.teams.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class FlexSearchActivity_MembersInjector
    implements MembersInjector<FlexSearchActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<PrilatiaApplication> appProvider;

  private final Provider<TeamRepository> teamRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * These asserts run only when the JVM enables assertions; with them off, a null provider shows
   * up later as a NullPointerException inside injectMembers.
   */
  public FlexSearchActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert teamRepositoryProvider != null;
    this.teamRepositoryProvider = teamRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Static factory whose parameter order must match the constructor's.
   */
  public static MembersInjector<FlexSearchActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<TeamRepository> teamRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new FlexSearchActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        appProvider,
        teamRepositoryProvider,
        userRepositoryProvider);
  }

  @Override
  public void injectMembers(FlexSearchActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited fields are injected first, and the helpers receive the Provider objects rather
    // than their values.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Direct assignment requires app, teamRepository and userRepository on FlexSearchActivity to
    // be non-private fields visible from this package.
    instance.app = appProvider.get();
    instance.teamRepository = teamRepositoryProvider.get();
    instance.userRepository = userRepositoryProvider.get();
  }
}
