/*
 * Produces an EstimoteScanner by resolving a ScannerFactory from its provider and passing it to
 * ScannerModule.provideScanner on each get. It caches nothing, so a single shared scanner requires
 * a memoizing provider around it.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScannerModule_ProvideScannerFactory implements Factory<EstimoteScanner> {
  private final ScannerModule module;

  private final Provider<ScannerFactory> scannerFactoryProvider;

  public ScannerModule_ProvideScannerFactory(
      ScannerModule module, Provider<ScannerFactory> scannerFactoryProvider) {
    assert module != null;
    this.module = module;
    assert scannerFactoryProvider != null;
    this.scannerFactoryProvider = scannerFactoryProvider;
  }

  /**
   * The ScannerFactory is fetched before the module is called. A null scanner from provideScanner
   * raises NullPointerException with the message below rather than being returned.
   */
  @Override
  public EstimoteScanner get() {
    return Preconditions.checkNotNull(
        module.provideScanner(scannerFactoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteScanner> create(
      ScannerModule module, Provider<ScannerFactory> scannerFactoryProvider) {
    return new ScannerModule_ProvideScannerFactory(module, scannerFactoryProvider);
  }
}
