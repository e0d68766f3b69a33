/*
 * Supplies MeasurementsStorage instances by passing the application from its one provider to
 * DataModule.provideMeasurementsStorage. Each get() asks the provider and the module again.
 */
package prilatia.net.optixapp.injector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;

public final class DataModule_ProvideMeasurementsStorageFactory
    implements Factory<MeasurementsStorage> {
  private final DataModule module;

  private final Provider<PrilatiaApplication> appProvider;

  public DataModule_ProvideMeasurementsStorageFactory(
      DataModule module, Provider<PrilatiaApplication> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public MeasurementsStorage get() {
    // A null from the module becomes a NullPointerException with this message rather than reaching
    // the caller.
    return Preconditions.checkNotNull(
        module.provideMeasurementsStorage(appProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MeasurementsStorage> create(
      DataModule module, Provider<PrilatiaApplication> appProvider) {
    return new DataModule_ProvideMeasurementsStorageFactory(module, appProvider);
  }
}
