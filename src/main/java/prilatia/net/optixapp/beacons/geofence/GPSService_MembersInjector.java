/*
 * Fills GPSService's two injected fields, measurementsStorage and venueRepository, from their
 * providers. injectMembers rejects a null service and assigns both fields in one call, while the
 * static helpers each assign a single field. Every assignment calls the provider's get, so whether
 * instances are shared depends on how each provider is bound.
 */
package prilatia.net.optixapp.beacons.geofence;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.venue.VenueRepository;

public final class GPSService_MembersInjector implements MembersInjector<GPSService> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  private final Provider<VenueRepository> venueRepositoryProvider;

  public GPSService_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    // Assertions only run when enabled, so a null provider may otherwise pass here and fail later
    // in get.
    assert measurementsStorageProvider != null;
    this.measurementsStorageProvider = measurementsStorageProvider;
    assert venueRepositoryProvider != null;
    this.venueRepositoryProvider = venueRepositoryProvider;
  }

  public static MembersInjector<GPSService> create(
      Provider<MeasurementsStorage> measurementsStorageProvider,
      Provider<VenueRepository> venueRepositoryProvider) {
    return new GPSService_MembersInjector(measurementsStorageProvider, venueRepositoryProvider);
  }

  @Override
  public void injectMembers(GPSService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field writes work because both fields are package-private in the same package.
    instance.measurementsStorage = measurementsStorageProvider.get();
    instance.venueRepository = venueRepositoryProvider.get();
  }

  public static void injectMeasurementsStorage(
      GPSService instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  public static void injectVenueRepository(
      GPSService instance, Provider<VenueRepository> venueRepositoryProvider) {
    instance.venueRepository = venueRepositoryProvider.get();
  }
}
