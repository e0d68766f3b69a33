// Stands in for Dagger's generated factory of UseCaseModule.provideEstimoteLocationScanUseCase().
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory implements Factory<EstimoteLocationScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;
  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  public UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory(UseCaseModule module, Provider<EstimoteScanner> estimoteScannerProvider, Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    assert module != null;
    this.module = module;
    assert estimoteScannerProvider != null;
    this.estimoteScannerProvider = estimoteScannerProvider;
    assert rssiSmootherExpirationCacheFactoryProvider != null;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  @Override
  public EstimoteLocationScanUseCase get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteLocationScanUseCase(estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteLocationScanUseCase> create(UseCaseModule module, Provider<EstimoteScanner> estimoteScannerProvider, Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    return new UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory(module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
