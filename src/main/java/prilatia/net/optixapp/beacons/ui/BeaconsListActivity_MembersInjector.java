/*
 * Injects the dependencies of a BeaconsListActivity from five providers. The three fields shared
 * with GenericActivity are filled through GenericActivity_MembersInjector, and then the activity's
 * own three fields are assigned from their providers. As a result venueRepositoryProvider is asked
 * for a value twice per injection. The static inject methods each set one field and can be called
 * on their own.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity_MembersInjector;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.utilities.OptixDb;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.venue.VenueRepository;

public final class BeaconsListActivity_MembersInjector implements MembersInjector<BeaconsListActivity> {
  private final Provider<OptixDb> optixDbProvider;
  private final Provider<PersistenceUtil> persistenceUtilProvider;
  private final Provider<VenueRepository> venueRepositoryProvider;
  private final Provider<PrilatiaApplication> appProvider;
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public BeaconsListActivity_MembersInjector(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<PrilatiaApplication> appProvider,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    // These checks run only when assertions are enabled; otherwise a null provider is stored and
    // fails later with a NullPointerException at its get() call in injectMembers.
    assert optixDbProvider != null;
    this.optixDbProvider = optixDbProvider;
    assert persistenceUtilProvider != null;
    this.persistenceUtilProvider = persistenceUtilProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert measurementsStorageProvider != null;
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  /**
   * Takes measurementsStorageProvider before appProvider, the reverse of the constructor, and
   * swaps them back when forwarding, so callers must follow this parameter order.
   */
  public static MembersInjector<BeaconsListActivity> create(
      Provider<OptixDb> optixDbProvider,
      Provider<PersistenceUtil> persistenceUtilProvider,
      Provider<VenueRepository> venueRepositoryProvider,
      Provider<MeasurementsStorage> measurementsStorageProvider,
      Provider<PrilatiaApplication> appProvider) {
    return new BeaconsListActivity_MembersInjector(
        optixDbProvider,
        persistenceUtilProvider,
        venueRepositoryProvider,
        appProvider,
        measurementsStorageProvider);
  }

  @Override
  public void injectMembers(BeaconsListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base-class fields go first, so the assignments below run on an instance whose
    // GenericActivity members are already set.
    GenericActivity_MembersInjector.injectOptixDb(instance, optixDbProvider);
    GenericActivity_MembersInjector.injectPersistenceUtil(instance, persistenceUtilProvider);
    GenericActivity_MembersInjector.injectVenueRepository(instance, venueRepositoryProvider);
    // Calls venueRepositoryProvider.get() again, apart from the GenericActivity helper above, to
    // fill this field.
    instance.venueRepository = venueRepositoryProvider.get();
    instance.app = appProvider.get();
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  /**
   * Sets only the venueRepository field from a fresh get(); unlike injectMembers there is no null
   * check, so a null instance throws a NullPointerException on the assignment.
   */
  public static void injectVenueRepository(
      BeaconsListActivity instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectApp(
      BeaconsListActivity instance, Provider<PrilatiaApplication> appProvider) {
    instance.app = appProvider.get();
  }

  public static void injectMeasurementsStorage(
      BeaconsListActivity instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
