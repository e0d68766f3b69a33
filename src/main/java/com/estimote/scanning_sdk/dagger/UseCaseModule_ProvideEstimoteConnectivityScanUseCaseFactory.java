/*
 * Creates an EstimoteConnectivityScanUseCase by fetching an EstimoteScanner and an
 * RssiSmootherExpirationCacheFactory from their providers and passing both to
 * UseCaseModule.provideEstimoteConnectivityScanUseCase. This happens afresh on each get. Any
 * single shared instance, and any sharing of the scanner or cache factory with the other use
 * cases, comes from the providers supplied, not from this class.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory
    implements Factory<EstimoteConnectivityScanUseCase> {
  private final UseCaseModule module;

  private final Provider<EstimoteScanner> estimoteScannerProvider;

  private final Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider;

  /**
   * Stores the three references without resolving anything. The null checks are asserts, so with
   * assertions disabled a null provider is kept and only fails once get dereferences it.
   */
  public UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory(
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
   * Both dependencies are fetched, scanner first, before the module method runs. If either
   * provider throws, the module is never called. A null result becomes a NullPointerException
   * carrying the message below.
   */
  @Override
  public EstimoteConnectivityScanUseCase get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteConnectivityScanUseCase(
            estimoteScannerProvider.get(), rssiSmootherExpirationCacheFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Forwards to the constructor unchanged, so callers must pass the scanner provider before the
   * cache-factory provider.
   */
  public static Factory<EstimoteConnectivityScanUseCase> create(
      UseCaseModule module,
      Provider<EstimoteScanner> estimoteScannerProvider,
      Provider<RssiSmootherExpirationCacheFactory> rssiSmootherExpirationCacheFactoryProvider) {
    return new UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory(
        module, estimoteScannerProvider, rssiSmootherExpirationCacheFactoryProvider);
  }
}
