/*
 * Dagger members injector for ReportingService. It holds one provider per injected field, and each
 * injectMembers call pulls a value from each provider and assigns it straight to the service's
 * beaconsRepository and measurementsStorage fields.
 */
package prilatia.net.optixapp.beacons.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import prilatia.net.optixapp.beacons.BeaconsRepository;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class ReportingService_MembersInjector implements MembersInjector<ReportingService> {
    private final Provider<BeaconsRepository> beaconsRepositoryProvider;
    private final Provider<MeasurementsStorage> measurementsStorageProvider;

    public ReportingService_MembersInjector(Provider<BeaconsRepository> beaconsRepositoryProvider, Provider<MeasurementsStorage> measurementsStorageProvider) {
        // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
        // stored and fails later at get().
        assert beaconsRepositoryProvider != null;
        this.beaconsRepositoryProvider = beaconsRepositoryProvider;
        assert measurementsStorageProvider != null;
        this.measurementsStorageProvider = measurementsStorageProvider;
    }

    public static MembersInjector<ReportingService> create(Provider<BeaconsRepository> beaconsRepositoryProvider, Provider<MeasurementsStorage> measurementsStorageProvider) {
        return new ReportingService_MembersInjector(beaconsRepositoryProvider, measurementsStorageProvider);
    }

    @Override
    public void injectMembers(ReportingService instance) {
        // A null target is rejected before any provider is queried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.beaconsRepository = beaconsRepositoryProvider.get();
        instance.measurementsStorage = measurementsStorageProvider.get();
    }
}
