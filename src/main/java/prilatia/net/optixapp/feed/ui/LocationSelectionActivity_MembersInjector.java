/*
 * Fills the dependency fields of an existing LocationSelectionActivity from three providers. One
 * venue provider serves two purposes: it is passed to the venue helper on
 * GenericActivity_MembersInjector and is also read directly for this class's venueRepo field. The
 * database and persistence providers go only to the static helpers.
 */
package prilatia.net.optixapp.feed.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class LocationSelectionActivity_MembersInjector
    implements MembersInjector<LocationSelectionActivity> {
  private final Provider<OptixDb> optixDbProvider;

  private final Provider<PersistenceUtil> persistenceUtilProvider;

  private final Provider<VenueRepository> venueRepoAndVenueRepositoryProvider;

  /**
   * These assert-based null checks apply only when JVM assertions are enabled.
   */
  public LocationSelectionActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepoAndVenueRepositoryProvider) {
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepoAndVenueRepositoryProvider != null;
    this.venueRepoAndVenueRepositoryProvider = venueRepoAndVenueRepositoryProvider;
  }

  public static MembersInjector<LocationSelectionActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepoAndVenueRepositoryProvider) {
    return new LocationSelectionActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepoAndVenueRepositoryProvider);
  }

  @Override
  public void injectMembers(LocationSelectionActivity instance) {
    // A null target is rejected before the helpers or any provider run.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(
        instance, venueRepoAndVenueRepositoryProvider);
    // Reads the same provider already handed to the helper above; whatever the helper stores and
    // venueRepo hold one object only if that provider returns the same instance on each get().
    instance.venueRepo = venueRepoAndVenueRepositoryProvider.get();
  }
}
