// Stands in for Dagger's generated members injector of PacketProviderWrapperService.
package com.estimote.scanning_sdk.packet_provider.service;

import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class PacketProviderWrapperService_MembersInjector implements MembersInjector<PacketProviderWrapperService> {
  private final Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider;
  private final Provider<PacketProvider> packetProviderProvider;

  public PacketProviderWrapperService_MembersInjector(Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider, Provider<PacketProvider> packetProviderProvider) {
    assert serviceHelperProvider != null;
    this.serviceHelperProvider = serviceHelperProvider;
    assert packetProviderProvider != null;
    this.packetProviderProvider = packetProviderProvider;
  }

  public static MembersInjector<PacketProviderWrapperService> create(Provider<PacketProviderWrapperServiceHelper> serviceHelperProvider, Provider<PacketProvider> packetProviderProvider) {
    return new PacketProviderWrapperService_MembersInjector(serviceHelperProvider, packetProviderProvider);
  }

  @Override
  public void injectMembers(PacketProviderWrapperService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.serviceHelper = serviceHelperProvider.get();
    instance.packetProvider = packetProviderProvider.get();
  }
}
