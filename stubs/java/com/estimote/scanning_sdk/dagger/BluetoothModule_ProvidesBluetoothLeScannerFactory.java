// Stands in for Dagger's generated factory of BluetoothModule.providesBluetoothLeScanner().
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BluetoothModule_ProvidesBluetoothLeScannerFactory implements Factory<BluetoothLeScanner> {
  private final BluetoothModule module;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  public BluetoothModule_ProvidesBluetoothLeScannerFactory(BluetoothModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    assert module != null;
    this.module = module;
    assert bluetoothAdapterProvider != null;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
  }

  @Override
  public BluetoothLeScanner get() {
    return Preconditions.checkNotNull(
        module.providesBluetoothLeScanner(bluetoothAdapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothLeScanner> create(BluetoothModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider) {
    return new BluetoothModule_ProvidesBluetoothLeScannerFactory(module, bluetoothAdapterProvider);
  }
}
