// Stands in for Dagger's generated factory of BluetoothModule.providesBluetoothAdapter().
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BluetoothModule_ProvidesBluetoothAdapterFactory implements Factory<BluetoothAdapter> {
  private final BluetoothModule module;

  private final Provider<BluetoothManager> bluetoothManagerProvider;

  public BluetoothModule_ProvidesBluetoothAdapterFactory(BluetoothModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
    assert module != null;
    this.module = module;
    assert bluetoothManagerProvider != null;
    this.bluetoothManagerProvider = bluetoothManagerProvider;
  }

  @Override
  public BluetoothAdapter get() {
    return Preconditions.checkNotNull(
        module.providesBluetoothAdapter(bluetoothManagerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BluetoothAdapter> create(BluetoothModule module, Provider<BluetoothManager> bluetoothManagerProvider) {
    return new BluetoothModule_ProvidesBluetoothAdapterFactory(module, bluetoothManagerProvider);
  }
}
