// Stands in for Dagger's generated MeshGatewayComponent: every binding of MeshGatewayModule, one instance each per component.
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import android.content.Context;
import com.estimote.cloud_plugin.CloudManagerConfiguration;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.internal_plugins_api.cloud.CloudCredentials;
import com.estimote.internal_plugins_api.cloud.CloudSdkInfo;
import com.estimote.internal_plugins_api.cloud.management.ManagementCloud;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.action_trigger.MeshActionsTrigger;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmMeshSettingsToCloudUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ConfirmSettingsVersionBasedOnScannedConnectivityPackets;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ExecuteMeshCommandUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ReadMeshReportUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.use_cases.SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerMeshGatewayComponent implements MeshGatewayComponent {
  private Provider<Context> provideApplicationContextProvider;
  private Provider<BeaconManager> provideBeaconManagerProvider;
  private Provider<DeviceConnectionProvider> provideDeviceConnectionProvider;
  private Provider<CloudManagerConfiguration> provideCloudManagerConfigurationProvider;
  private Provider<CloudSdkInfo> provideCloudSdkInfoProvider;
  private Provider<CloudCredentials> provideCloudCredentialsProvider;
  private Provider<ManagementCloud> provideManagementCloudProvider;
  private Provider<LocalDataStore> provideLocalDataStoreProvider;
  private Provider<MeshGatewayConfiguration> provideMeshGatewayConfigurationProvider;
  private Provider<TimerService> provideTimeServiceProvider;
  private Provider<MeshActionsTrigger> provideActionTriggerProvider;
  private Provider<ExecuteMeshCommandUseCase> provideExecuteMeshCommandUseCaseProvider;
  private Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase> provideSynchroniseDataProvider;
  private Provider<BluetoothScanner> provideBluetoothScannerProvider;
  private Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase> provideScanForMeshPacketsProvider;
  private Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets> provideConfirmSettingsVersionProvider;
  private Provider<ConfirmMeshSettingsToCloudUseCase> provideConfirmMeshSettingsToCloudUseCaseProvider;
  private Provider<ReadMeshReportUseCase> provideReadMeshReportUseCaseProvider;
  private Provider<EstimoteMeshGateway> provideMeshGatewayProvider;

  private DaggerMeshGatewayComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    final MeshGatewayModule module = builder.meshGatewayModule;
    this.provideApplicationContextProvider = DoubleCheck.provider(new Provider<Context>() {
      @Override public Context get() {
        return module.provideApplicationContext();
      }
    });
    this.provideBeaconManagerProvider = DoubleCheck.provider(new Provider<BeaconManager>() {
      @Override public BeaconManager get() {
        return module.provideBeaconManager();
      }
    });
    this.provideDeviceConnectionProvider = DoubleCheck.provider(new Provider<DeviceConnectionProvider>() {
      @Override public DeviceConnectionProvider get() {
        return module.provideDeviceConnectionProvider();
      }
    });
    this.provideCloudManagerConfigurationProvider = DoubleCheck.provider(new Provider<CloudManagerConfiguration>() {
      @Override public CloudManagerConfiguration get() {
        return module.provideCloudManagerConfiguration();
      }
    });
    this.provideCloudSdkInfoProvider = DoubleCheck.provider(new Provider<CloudSdkInfo>() {
      @Override public CloudSdkInfo get() {
        return module.provideCloudSdkInfo();
      }
    });
    this.provideCloudCredentialsProvider = DoubleCheck.provider(new Provider<CloudCredentials>() {
      @Override public CloudCredentials get() {
        return module.provideCloudCredentials();
      }
    });
    this.provideManagementCloudProvider = DoubleCheck.provider(new Provider<ManagementCloud>() {
      @Override public ManagementCloud get() {
        return module.provideManagementCloud(provideApplicationContextProvider.get(),
            provideCloudManagerConfigurationProvider.get(), provideCloudSdkInfoProvider.get(),
            provideCloudCredentialsProvider.get());
      }
    });
    this.provideLocalDataStoreProvider = DoubleCheck.provider(new Provider<LocalDataStore>() {
      @Override public LocalDataStore get() {
        return module.provideLocalDataStore();
      }
    });
    this.provideMeshGatewayConfigurationProvider = DoubleCheck.provider(new Provider<MeshGatewayConfiguration>() {
      @Override public MeshGatewayConfiguration get() {
        return module.provideMeshGatewayConfiguration();
      }
    });
    this.provideTimeServiceProvider = DoubleCheck.provider(new Provider<TimerService>() {
      @Override public TimerService get() {
        return module.provideTimeService(provideMeshGatewayConfigurationProvider.get());
      }
    });
    this.provideActionTriggerProvider = DoubleCheck.provider(new Provider<MeshActionsTrigger>() {
      @Override public MeshActionsTrigger get() {
        return module.provideActionTrigger(provideTimeServiceProvider.get());
      }
    });
    this.provideExecuteMeshCommandUseCaseProvider = DoubleCheck.provider(new Provider<ExecuteMeshCommandUseCase>() {
      @Override public ExecuteMeshCommandUseCase get() {
        return module.provideExecuteMeshCommandUseCase(provideBeaconManagerProvider.get(),
            provideDeviceConnectionProvider.get(), provideMeshGatewayConfigurationProvider.get(),
            provideLocalDataStoreProvider.get(), provideManagementCloudProvider.get());
      }
    });
    this.provideSynchroniseDataProvider = DoubleCheck.provider(new Provider<SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase>() {
      @Override public SynchroniseDataFromCloudToMeshesOnSyncRequestUseCase get() {
        return module.provideSynchroniseDataFromCloudToMeshesOnSyncRequestUseCase(provideActionTriggerProvider.get(),
            provideManagementCloudProvider.get(), provideLocalDataStoreProvider.get());
      }
    });
    this.provideBluetoothScannerProvider = DoubleCheck.provider(new Provider<BluetoothScanner>() {
      @Override public BluetoothScanner get() {
        return module.provideBluetoothScanner();
      }
    });
    this.provideScanForMeshPacketsProvider = DoubleCheck.provider(new Provider<ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase>() {
      @Override public ScanForMeshPacketsAndStoreThemOnToBeProcessedQueueUseCase get() {
        return module.provideScanForMeshPacketAndStoreThemOnToBeProcessedQueueUseCase(
            provideBluetoothScannerProvider.get(), provideLocalDataStoreProvider.get());
      }
    });
    this.provideConfirmSettingsVersionProvider = DoubleCheck.provider(new Provider<ConfirmSettingsVersionBasedOnScannedConnectivityPackets>() {
      @Override public ConfirmSettingsVersionBasedOnScannedConnectivityPackets get() {
        return module.provideConfirmSettingsVersionBasedOnScannedConnectivityPackets(
            provideBluetoothScannerProvider.get(), provideLocalDataStoreProvider.get(), provideManagementCloudProvider.get());
      }
    });
    this.provideConfirmMeshSettingsToCloudUseCaseProvider = DoubleCheck.provider(new Provider<ConfirmMeshSettingsToCloudUseCase>() {
      @Override public ConfirmMeshSettingsToCloudUseCase get() {
        return module.provideConfirmMeshSettingsToCloudUseCase(provideScanForMeshPacketsProvider.get(),
            provideConfirmSettingsVersionProvider.get());
      }
    });
    this.provideReadMeshReportUseCaseProvider = DoubleCheck.provider(new Provider<ReadMeshReportUseCase>() {
      @Override public ReadMeshReportUseCase get() {
        return module.provideReadMeshReportUseCase(provideBluetoothScannerProvider.get(),
            provideManagementCloudProvider.get(), provideLocalDataStoreProvider.get());
      }
    });
    this.provideMeshGatewayProvider = DoubleCheck.provider(new Provider<EstimoteMeshGateway>() {
      @Override public EstimoteMeshGateway get() {
        return module.provideMeshGateway(provideSynchroniseDataProvider.get(),
            provideConfirmMeshSettingsToCloudUseCaseProvider.get(), provideReadMeshReportUseCaseProvider.get(),
            provideExecuteMeshCommandUseCaseProvider.get());
      }
    });
  }

  @Override
  public void inject(MeshGateway meshGateway) {
    if (meshGateway == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    meshGateway.estimoteMeshGateway = provideMeshGatewayProvider.get();
  }

  public static final class Builder {
    private MeshGatewayModule meshGatewayModule;

    private Builder() {}

    public MeshGatewayComponent build() {
      if (meshGatewayModule == null) {
        throw new IllegalStateException(MeshGatewayModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerMeshGatewayComponent(this);
    }

    public Builder meshGatewayModule(MeshGatewayModule meshGatewayModule) {
      this.meshGatewayModule = Preconditions.checkNotNull(meshGatewayModule);
      return this;
    }
  }
}
