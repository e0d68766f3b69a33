/*
 * Assembles the scanning SDK's object graph and injects it into an EstimoteBluetoothScannerFactory
 * or a PacketProviderWrapperService. The Builder collects module instances, and build checks them
 * and passes itself to the constructor. initialize then turns each module binding into a provider
 * field, feeding earlier providers into later ones: Bluetooth manager, adapter and LE scanner,
 * then the scanner factory and scanner, a timer and an RSSI smoother cache factory, six scan use
 * cases, and finally the PacketProvider. Every binding provider is wrapped by DoubleCheck, so each
 * object is created at most once per component and then shared by everything that depends on it.
 */
package com.estimote.scanning_sdk.dagger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;

import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory;
import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory_MembersInjector;
import com.estimote.scanning_sdk.packet_provider.PacketProvider;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.RssiSmootherExpirationCacheFactory;
import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer;
import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper;
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService_MembersInjector;
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase;
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner;
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerEstimoteScanningSdkComponent implements EstimoteScanningSdkComponent {
  private Provider<BluetoothManager> providesBluetoothManagerProvider;

  private Provider<BluetoothAdapter> providesBluetoothAdapterProvider;

  private Provider<BluetoothLeScanner> providesBluetoothLeScannerProvider;

  private Provider<ScannerFactory> provideScannerFactoryProvider;

  private Provider<EstimoteScanner> provideScannerProvider;

  private Provider<Timer> provideTimerProvider;

  private Provider<RssiSmootherExpirationCacheFactory> provideRssiExpirationCacheFactoryProvider;

  private Provider<IBeaconScanUseCase> provideIBeaconScanUseCaseProvider;

  private Provider<EddystoneUidScanUseCase> provideEddystoneUidScanUseCaseProvider;

  private Provider<EstimoteLocationScanUseCase> provideEstimoteLocationScanUseCaseProvider;

  private Provider<EstimoteMeshScanUseCase> provideEstimoteMeshScanUseCaseProvider;

  private Provider<EstimoteConnectivityScanUseCase> provideEstimoteConnectivityScanUseCaseProvider;

  private Provider<EstimoteNearableScanUseCase> provideEstimoteNearableScanUseCaseProvider;

  private Provider<PacketProvider> providesPacketProvider;

  private Provider<PacketProviderWrapperServiceHelper> providePacketProviderServiceWrapperStarterProvider;

  /**
   * The injectors are built from the memoized PacketProvider and helper providers, so whatever
   * they fetch is the same instance on every injection within this component.
   */
  private MembersInjector<EstimoteBluetoothScannerFactory> estimoteBluetoothScannerFactoryMembersInjector;

  private MembersInjector<PacketProviderWrapperService> packetProviderWrapperServiceMembersInjector;

  /**
   * Reached only through Builder.build, which has already rejected missing required modules and
   * filled in defaults. The assert runs only when Java assertions are enabled.
   */
  private DaggerEstimoteScanningSdkComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters because each statement reads provider fields assigned above it. Moving the
   * scanner-factory line above the LE-scanner line, for example, would pass a null provider into
   * its factory. That trips its assert when assertions are enabled, or causes a
   * NullPointerException at the first get otherwise. Nothing is constructed here:
   * DoubleCheck.provider wraps each factory lazily.
   */
  private void initialize(final Builder builder) {

    // A chain of three from the caller-supplied bluetoothModule: the adapter is derived from the
    // manager, and the LE scanner from the adapter.
    this.providesBluetoothManagerProvider =
        DoubleCheck.provider(BluetoothModule_ProvidesBluetoothManagerFactory.create(builder.bluetoothModule));
    this.providesBluetoothAdapterProvider =
        DoubleCheck.provider(
            BluetoothModule_ProvidesBluetoothAdapterFactory.create(
                builder.bluetoothModule, providesBluetoothManagerProvider));
    this.providesBluetoothLeScannerProvider =
        DoubleCheck.provider(
            BluetoothModule_ProvidesBluetoothLeScannerFactory.create(
                builder.bluetoothModule, providesBluetoothAdapterProvider));
    this.provideScannerFactoryProvider =
        DoubleCheck.provider(
            ScannerModule_ProvideScannerFactoryFactory.create(
                builder.scannerModule, providesBluetoothLeScannerProvider));
    this.provideScannerProvider =
        DoubleCheck.provider(
            ScannerModule_ProvideScannerFactory.create(builder.scannerModule, provideScannerFactoryProvider));
    // The timer feeds the RSSI smoother cache factory; both come from useCaseModule, which build
    // creates with its default constructor when none was set.
    this.provideTimerProvider =
        DoubleCheck.provider(UseCaseModule_ProvideTimerFactory.create(builder.useCaseModule));
    this.provideRssiExpirationCacheFactoryProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideRssiExpirationCacheFactoryFactory.create(
                builder.useCaseModule, provideTimerProvider));
    // All six use cases are built from the same pair of memoized providers, so they scan through
    // one EstimoteScanner and smooth RSSI with one cache factory instance.
    this.provideIBeaconScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideIBeaconScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));
    this.provideEddystoneUidScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEddystoneUidScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));
    this.provideEstimoteLocationScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteLocationScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));
    this.provideEstimoteMeshScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteMeshScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));
    this.provideEstimoteConnectivityScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteConnectivityScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));
    this.provideEstimoteNearableScanUseCaseProvider =
        DoubleCheck.provider(
            UseCaseModule_ProvideEstimoteNearableScanUseCaseFactory.create(
                builder.useCaseModule,
                provideScannerProvider,
                provideRssiExpirationCacheFactoryProvider));
    // The PacketProvider is where the six use cases meet. Its factory fetches all six in get, so
    // resolving it first resolves every use case and, through them, the scanner chain.
    this.providesPacketProvider =
        DoubleCheck.provider(
            PacketProviderModule_ProvidesPacketProviderFactory.create(
                builder.packetProviderModule,
                provideIBeaconScanUseCaseProvider,
                provideEddystoneUidScanUseCaseProvider,
                provideEstimoteLocationScanUseCaseProvider,
                provideEstimoteMeshScanUseCaseProvider,
                provideEstimoteConnectivityScanUseCaseProvider,
                provideEstimoteNearableScanUseCaseProvider));
    // The service helper depends only on estimoteScanningSdkModule, so obtaining it does not
    // resolve any Bluetooth or scanner binding.
    this.providePacketProviderServiceWrapperStarterProvider =
        DoubleCheck.provider(
            EstimoteScanningSdkModule_ProvidePacketProviderServiceWrapperStarterFactory.create(
                builder.estimoteScanningSdkModule));
    // Both injectors receive the same two providers. Each create takes them in its own parameter
    // order: PacketProvider first for the scanner factory, helper first for the service.
    this.estimoteBluetoothScannerFactoryMembersInjector =
        EstimoteBluetoothScannerFactory_MembersInjector.create(
            providesPacketProvider, providePacketProviderServiceWrapperStarterProvider);
    this.packetProviderWrapperServiceMembersInjector =
        PacketProviderWrapperService_MembersInjector.create(
            providePacketProviderServiceWrapperStarterProvider, providesPacketProvider);
  }

  @Override
  public void inject(EstimoteBluetoothScannerFactory estimoteBluetoothScannerFactory) {
    estimoteBluetoothScannerFactoryMembersInjector.injectMembers(estimoteBluetoothScannerFactory);
  }

  @Override
  public void inject(PacketProviderWrapperService packetProviderWrapperService) {
    packetProviderWrapperServiceMembersInjector.injectMembers(packetProviderWrapperService);
  }

  /**
   * Obtainable only through the static builder method, since the constructor is private. Each
   * setter replaces any earlier value and returns this for chaining.
   */
  public static final class Builder {
    private EstimoteScanningSdkModule estimoteScanningSdkModule;

    private BluetoothModule bluetoothModule;

    private ScannerModule scannerModule;

    private UseCaseModule useCaseModule;

    private PacketProviderModule packetProviderModule;

    private Builder() {}

    /**
     * Throws IllegalStateException naming the missing class when bluetoothModule or scannerModule
     * was never set, checked in that order. The other three modules are created with no-argument
     * constructors if absent. Those defaults stay on the builder, so a second build reuses them
     * but yields a new component with its own providers.
     */
    public EstimoteScanningSdkComponent build() {
      if (bluetoothModule == null) {
        throw new IllegalStateException(
            BluetoothModule.class.getCanonicalName() + " must be set");
      }
      if (scannerModule == null) {
        throw new IllegalStateException(ScannerModule.class.getCanonicalName() + " must be set");
      }
      if (useCaseModule == null) {
        this.useCaseModule = new UseCaseModule();
      }
      if (packetProviderModule == null) {
        this.packetProviderModule = new PacketProviderModule();
      }
      if (estimoteScanningSdkModule == null) {
        this.estimoteScanningSdkModule = new EstimoteScanningSdkModule();
      }
      return new DaggerEstimoteScanningSdkComponent(this);
    }

    /**
     * Each setter rejects null at once through Preconditions.checkNotNull, which throws
     * NullPointerException, so build's null checks only ever see modules that were never set.
     */
    public Builder estimoteScanningSdkModule(
        EstimoteScanningSdkModule estimoteScanningSdkModule) {
      this.estimoteScanningSdkModule = Preconditions.checkNotNull(estimoteScanningSdkModule);
      return this;
    }

    public Builder bluetoothModule(BluetoothModule bluetoothModule) {
      this.bluetoothModule = Preconditions.checkNotNull(bluetoothModule);
      return this;
    }

    public Builder scannerModule(ScannerModule scannerModule) {
      this.scannerModule = Preconditions.checkNotNull(scannerModule);
      return this;
    }

    public Builder useCaseModule(UseCaseModule useCaseModule) {
      this.useCaseModule = Preconditions.checkNotNull(useCaseModule);
      return this;
    }

    public Builder packetProviderModule(PacketProviderModule packetProviderModule) {
      this.packetProviderModule = Preconditions.checkNotNull(packetProviderModule);
      return this;
    }
  }
}
