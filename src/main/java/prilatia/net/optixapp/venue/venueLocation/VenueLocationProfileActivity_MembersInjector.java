/*
 * Dagger members injector that fills a VenueLocationProfileActivity's injectable fields from four
 * providers. create builds it from those providers. injectMembers first hands the OptixDb,
 * PersistenceUtil and VenueRepository providers to the shared GenericActivity_MembersInjector
 * helpers, then sets userRepository and venueRepository on the instance directly.
 */
package prilatia.net.optixapp.venue.venueLocation;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class VenueLocationProfileActivity_MembersInjector implements MembersInjector<VenueLocationProfileActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public VenueLocationProfileActivity_MembersInjector(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later, during injection.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  public static MembersInjector<VenueLocationProfileActivity> create(Provider<OptixDb> optixDbProvider, Provider<PersistenceUtil> persistenceUtilProvider, Provider<VenueRepository> venueRepositoryProvider, Provider<UserRepository> userRepositoryProvider) {
      return new VenueLocationProfileActivity_MembersInjector(optixDbProvider, persistenceUtilProvider, venueRepositoryProvider, userRepositoryProvider);
  }

  @Override
  public void injectMembers(VenueLocationProfileActivity instance) {
    // A null instance fails fast with a NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // The venue repository provider is used twice, once through the shared helper and once below,
    // so the provider's scoping decides whether both fields receive the same object.
    instance.userRepository = userRepositoryProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
