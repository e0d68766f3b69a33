/*
 * Fills BeaconsTestingActivity's package-visible MeasurementsStorage field from a Provider. create
 * builds the injector, and injectMembers rejects a null activity before assigning. The static
 * helper assigns the field without that null check.
 */
package prilatia.net.optixapp.beacons.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class BeaconsTestingActivity_MembersInjector
    implements MembersInjector<BeaconsTestingActivity> {
  private final Provider<MeasurementsStorage> measurementsStorageProvider;

  public BeaconsTestingActivity_MembersInjector(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    // This check runs only when JVM assertions are enabled.
    assert measurementsStorageProvider != null;
    this.measurementsStorageProvider = measurementsStorageProvider;
  }

  public static MembersInjector<BeaconsTestingActivity> create(
      Provider<MeasurementsStorage> measurementsStorageProvider) {
    return new BeaconsTestingActivity_MembersInjector(measurementsStorageProvider);
  }

  @Override
  public void injectMembers(BeaconsTestingActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.measurementsStorage = measurementsStorageProvider.get();
  }

  public static void injectMeasurementsStorage(
      BeaconsTestingActivity instance, Provider<MeasurementsStorage> measurementsStorageProvider) {
    instance.measurementsStorage = measurementsStorageProvider.get();
  }
}
