/*
 * Builds a PacketProvider from six scan use cases by fetching each from its provider and passing
 * all six to PacketProviderModule.providesPacketProvider. The factory keeps only the module and
 * provider references. Every get resolves the dependencies anew and calls the module again, so any
 * sharing of use cases or of the result depends on the providers passed in and on whatever wraps
 * this factory.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PacketProviderModule_ProvidesPacketProviderFactory
    implements Factory<PacketProvider> {
  private final PacketProviderModule module;

  /**
   * Stored unresolved; creating this factory builds none of the use cases, and they are fetched
   * only inside get.
   */
  private final Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider;

  private final Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider;

  private final Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider;

  private final Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider;

  private final Provider<EstimoteConnectivityScanUseCase>
      estimoteConnectivityScanUseCaseProvider;

  private final Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider;

  /**
   * Arguments are positional and must follow the module method's order: iBeacon, Eddystone UID,
   * location, mesh, connectivity, nearable. Null checks are asserts, active only with assertions
   * enabled; without them a null provider is stored and surfaces as a NullPointerException in get.
   */
  public PacketProviderModule_ProvidesPacketProviderFactory(
      PacketProviderModule module,
      Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider,
      Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider,
      Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider,
      Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider,
      Provider<EstimoteConnectivityScanUseCase> estimoteConnectivityScanUseCaseProvider,
      Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider) {
    assert module != null;
    this.module = module;
    assert iBeaconScanUseCaseProvider != null;
    this.iBeaconScanUseCaseProvider = iBeaconScanUseCaseProvider;
    assert eddystoneUidScanUseCaseProvider != null;
    this.eddystoneUidScanUseCaseProvider = eddystoneUidScanUseCaseProvider;
    assert estimoteLocationScanUseCaseProvider != null;
    this.estimoteLocationScanUseCaseProvider = estimoteLocationScanUseCaseProvider;
    assert estimoteMeshScanUseCaseProvider != null;
    this.estimoteMeshScanUseCaseProvider = estimoteMeshScanUseCaseProvider;
    assert estimoteConnectivityScanUseCaseProvider != null;
    this.estimoteConnectivityScanUseCaseProvider = estimoteConnectivityScanUseCaseProvider;
    assert estimoteNearableScanUseCaseProvider != null;
    this.estimoteNearableScanUseCaseProvider = estimoteNearableScanUseCaseProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the iBeacon use case is fetched first. A
   * failure resolving one use case stops the call before later ones are fetched. A null result
   * from the module becomes a NullPointerException with the message below.
   */
  @Override
  public PacketProvider get() {
    return Preconditions.checkNotNull(
        module.providesPacketProvider(
            iBeaconScanUseCaseProvider.get(),
            eddystoneUidScanUseCaseProvider.get(),
            estimoteLocationScanUseCaseProvider.get(),
            estimoteMeshScanUseCaseProvider.get(),
            estimoteConnectivityScanUseCaseProvider.get(),
            estimoteNearableScanUseCaseProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A static entry point that only forwards to the constructor, so the same argument order and
   * null rules apply.
   */
  public static Factory<PacketProvider> create(
      PacketProviderModule module,
      Provider<IBeaconScanUseCase> iBeaconScanUseCaseProvider,
      Provider<EddystoneUidScanUseCase> eddystoneUidScanUseCaseProvider,
      Provider<EstimoteLocationScanUseCase> estimoteLocationScanUseCaseProvider,
      Provider<EstimoteMeshScanUseCase> estimoteMeshScanUseCaseProvider,
      Provider<EstimoteConnectivityScanUseCase> estimoteConnectivityScanUseCaseProvider,
      Provider<EstimoteNearableScanUseCase> estimoteNearableScanUseCaseProvider) {
    return new PacketProviderModule_ProvidesPacketProviderFactory(
        module,
        iBeaconScanUseCaseProvider,
        eddystoneUidScanUseCaseProvider,
        estimoteLocationScanUseCaseProvider,
        estimoteMeshScanUseCaseProvider,
        estimoteConnectivityScanUseCaseProvider,
        estimoteNearableScanUseCaseProvider);
  }
}
