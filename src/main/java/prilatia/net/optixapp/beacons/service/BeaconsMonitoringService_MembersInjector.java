/*
 * Sets the storage field of a BeaconsMonitoringService to the MeasurementsStorage from a Provider.
 * The static create wraps the constructor, and injectMembers must run before the service reads
 * storage.
 */
package prilatia.net.optixapp.beacons.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class BeaconsMonitoringService_MembersInjector
    implements MembersInjector<BeaconsMonitoringService> {
  private final Provider<MeasurementsStorage> storageProvider;

  public BeaconsMonitoringService_MembersInjector(Provider<MeasurementsStorage> storageProvider) {
    assert storageProvider != null;
    this.storageProvider = storageProvider;
  }

  public static MembersInjector<BeaconsMonitoringService> create(
      Provider<MeasurementsStorage> storageProvider) {
    return new BeaconsMonitoringService_MembersInjector(storageProvider);
  }

  @Override
  public void injectMembers(BeaconsMonitoringService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls get() once per injection, so whether services share one storage depends on how the
    // Provider is bound.
    instance.storage = storageProvider.get();
  }
}
