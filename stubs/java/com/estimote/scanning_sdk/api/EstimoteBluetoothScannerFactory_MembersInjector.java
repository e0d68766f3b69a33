// Stands in for Dagger's generated members injector of EstimoteBluetoothScannerFactory.
package com.estimote.scanning_sdk.api;

import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class EstimoteBluetoothScannerFactory_MembersInjector implements MembersInjector<EstimoteBluetoothScannerFactory> {
  private final Provider<PacketProvider> packetProviderProvider;
  private final Provider<PacketProviderWrapperServiceHelper> packetProviderServiceHelperProvider;

  public EstimoteBluetoothScannerFactory_MembersInjector(Provider<PacketProvider> packetProviderProvider, Provider<PacketProviderWrapperServiceHelper> packetProviderServiceHelperProvider) {
    assert packetProviderProvider != null;
    this.packetProviderProvider = packetProviderProvider;
    assert packetProviderServiceHelperProvider != null;
    this.packetProviderServiceHelperProvider = packetProviderServiceHelperProvider;
  }

  public static MembersInjector<EstimoteBluetoothScannerFactory> create(Provider<PacketProvider> packetProviderProvider, Provider<PacketProviderWrapperServiceHelper> packetProviderServiceHelperProvider) {
    return new EstimoteBluetoothScannerFactory_MembersInjector(packetProviderProvider, packetProviderServiceHelperProvider);
  }

  @Override
  public void injectMembers(EstimoteBluetoothScannerFactory instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.packetProvider = packetProviderProvider.get();
    instance.packetProviderServiceHelper = packetProviderServiceHelperProvider.get();
  }
}
