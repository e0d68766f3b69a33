/*
 * Dagger members injector that fills the injected fields of a MyPrivateDetailActivity from four
 * providers. The constructor, usually reached through create, only stores the providers.
 * injectMembers hands the three inherited GenericActivity fields to
 * GenericActivity_MembersInjector, then sets the activity's own userRepository and
 * venueRepository. The venue provider serves both steps, so each injection asks it for a value
 * twice.
 */
package prilatia.net.optixapp.user.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class MyPrivateDetailActivity_MembersInjector
    implements MembersInjector<MyPrivateDetailActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public MyPrivateDetailActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    // These asserts run only when Java assertions are enabled. Otherwise a null provider is stored
    // silently and shows up as a NullPointerException at its first get() during injection.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<MyPrivateDetailActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new MyPrivateDetailActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(MyPrivateDetailActivity instance) {
    // Rejecting null here means a failed call leaves no field half-set.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited GenericActivity fields are set before the subclass's own fields.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    instance.userRepository = userRepositoryProvider.get();
    // This is a separate get() call from the one made for the inherited field, so both fields hold
    // one object only if this provider hands back the same instance each time.
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
