/*
 * Creates an EddystoneUidScanUseCase from an EstimoteScanner and an
 * RssiSmootherExpirationCacheFactory. Each is fetched from its provider and passed to
 * UseCaseModule.provideEddystoneUidScanUseCase on every get. Only references are stored, so
 * whether the scanner and cache factory are shared with other use cases depends entirely on the
 * providers handed in.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEddystoneUidScanUseCaseFactory
    implements Factory<EddystoneUidScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  /**
   * Null arguments are caught only by the asserts, which Java skips unless assertions are enabled.
   * A skipped check leaves a null field that fails in get.
   */
  public UseCaseModule_ProvideEddystoneUidScanUseCaseFactory(
      UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    assert module != null;
    this.module = module;
    assert estimoteScannerProvider != null;
    this.estimoteScannerProvider = estimoteScannerProvider;
    assert rssiSmootherExpirationCacheFactoryProvider != null;
    this.rssiSmootherExpirationCacheFactoryProvider = rssiSmootherExpirationCacheFactoryProvider;
  }

  /**
   * Following argument order, the scanner is resolved before the cache factory. A null use case
   * returned by the module is reported as a NullPointerException with the message below.
   */
  @Override
  public EddystoneUidScanUseCase get() {
    return Preconditions.checkNotNull(
        module.provideEddystoneUidScanUseCase(
            estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EddystoneUidScanUseCase> create(
      UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    return new UseCaseModule_ProvideEddystoneUidScanUseCaseFactory(
        module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
