/*
 * Produces a ScannerFactory by fetching a BluetoothLeScanner from its provider and handing it to
 * ScannerModule.provideScannerFactory. Both calls happen on every get, because the factory stores
 * only the module and provider references.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.le.BluetoothLeScanner;

import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScannerModule_ProvideScannerFactoryFactory implements Factory<ScannerFactory> {
  private final ScannerModule module;

  private final Provider<BluetoothLeScanner> bluetoothLeScannerProvider;

  /**
   * The asserts run only with assertions enabled; otherwise a null provider is accepted here and
   * fails with a NullPointerException when get calls it.
   */
  public ScannerModule_ProvideScannerFactoryFactory(
      ScannerModule module, Provider<BluetoothLeScanner> bluetoothLeScannerProvider) {
    assert module != null;
    this.module = module;
    assert bluetoothLeScannerProvider != null;
    this.bluetoothLeScannerProvider = bluetoothLeScannerProvider;
  }

  /**
   * A null ScannerFactory from the module is reported as a NullPointerException with the message
   * below.
   */
  @Override
  public ScannerFactory get() {
    return Preconditions.checkNotNull(
        module.provideScannerFactory(bluetoothLeScannerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ScannerFactory> create(
      ScannerModule module, Provider<BluetoothLeScanner> bluetoothLeScannerProvider) {
    return new ScannerModule_ProvideScannerFactoryFactory(module, bluetoothLeScannerProvider);
  }
}
