/*
 * Dagger members injector that fills GenericActivity's three @Inject fields from their providers.
 * injectMembers takes one value from each provider per call and assigns them in a fixed order, and
 * the static inject methods set a single field each.
 */
package prilatia.net.optixapp.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class GenericActivity_MembersInjector implements MembersInjector<GenericActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  /**
   * The asserts only run when assertions are enabled; otherwise null providers are stored as given
   * and fail later at get().
   */
  public GenericActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<GenericActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new GenericActivity_MembersInjector(
        optixDbProvider, persistenceUtilProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(GenericActivity instance) {
    // A null activity is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call to get() may create a new instance or reuse one, depending on the provider's
    // scope.
    instance.optixDb = optixDbProvider.get();
    instance.persistenceUtil = persistenceUtilProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  /**
   * Sets only optixDb, leaving the other fields as they are.
   */
  public static void injectOptixDb(
      GenericActivity instance, Provider<OptixDb> optixDbProvider) {
    instance.optixDb = optixDbProvider.get();
  }

  public static void injectPersistenceUtil(
      GenericActivity instance, Provider<PersistenceUtil> persistenceUtilProvider) {
    instance.persistenceUtil = persistenceUtilProvider.get();
  }

  public static void injectVenueRepository(
      GenericActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
