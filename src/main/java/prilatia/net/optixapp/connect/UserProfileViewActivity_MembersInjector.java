/*
 * Fills a UserProfileViewActivity from four providers. The fields it shares with GenericActivity
 * (database, persistence helper and venue repository) are written through
 * GenericActivity_MembersInjector's static helpers. Only after that are this activity's own
 * userRepository and venueRepository fields set directly.
 */
package prilatia.net.optixapp.connect;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class UserProfileViewActivity_MembersInjector
    implements MembersInjector<UserProfileViewActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public UserProfileViewActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Parameters pass through in the same order the constructor takes them.
   */
  public static MembersInjector<UserProfileViewActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new UserProfileViewActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(UserProfileViewActivity instance) {
    // A null target fails here before any base-class field is written.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each helper pulls its own value from the provider it is given and writes one GenericActivity
    // field.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.userRepository = userRepositoryProvider.get();
    // venueRepositoryProvider is read a second time here, so this field and the base-class venue
    // field come from two separate get() calls. Whether they hold the same object depends on the
    // provider.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
