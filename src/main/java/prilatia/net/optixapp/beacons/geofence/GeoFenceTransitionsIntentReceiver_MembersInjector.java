/*
 * Assigns the receiver's single injected field, measurementsStorage, from a provider.
 * injectMembers rejects a null receiver with NullPointerException; the static helper assigns the
 * same field from a provider passed in. Each call fetches from the provider, so instance sharing
 * depends on the provider's binding.
 */
package prilatia.net.optixapp.beacons.geofence;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class GeoFenceTransitionsIntentReceiver_MembersInjector
    implements MembersInjector<GeoFenceTransitionsIntentReceiver> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public GeoFenceTransitionsIntentReceiver_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    // Enforced only when assertions are enabled.
    assert measurementsStorageProvider != null;
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<GeoFenceTransitionsIntentReceiver> create(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new GeoFenceTransitionsIntentReceiver_MembersInjector(measurementsStorageProvider);
  }

  @Override
  public void injectMembers(GeoFenceTransitionsIntentReceiver instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Works because the field is package-private in the same package.
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  public static void injectMeasurementsStorage(
      GeoFenceTransitionsIntentReceiver instance,
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
