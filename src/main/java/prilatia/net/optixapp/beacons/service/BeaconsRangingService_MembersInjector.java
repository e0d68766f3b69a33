/*
 * Sets BeaconsRangingService.measurementsStorage to the MeasurementsStorage from a Provider,
 * either through injectMembers on an instance or through the static injectMeasurementsStorage
 * helper; create wraps the constructor.
 */
package prilatia.net.optixapp.beacons.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class BeaconsRangingService_MembersInjector
    implements MembersInjector<BeaconsRangingService> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public BeaconsRangingService_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    assert measurementsStorageProvider != null;
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<BeaconsRangingService> create(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new BeaconsRangingService_MembersInjector(measurementsStorageProvider);
  }

  @Override
  public void injectMembers(BeaconsRangingService instance) {
    // Rejects a null instance before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  /**
   * Skips the null check, so a null instance fails with a NullPointerException from the field
   * write itself.
   */
  public static void injectMeasurementsStorage(
      BeaconsRangingService instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
