/*
 * Provides the PacketProviderWrapperServiceHelper. Because of the SDK scope, the component creates
 * it once and hands that same instance to every injection that needs it.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.os.Build
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper
import dagger.Module
import dagger.Provides

@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class EstimoteScanningSdkModule {

    @EstimoteScanningSdkScope
    @Provides
    fun providePacketProviderServiceWrapperStarter(): PacketProviderWrapperServiceHelper {
        return PacketProviderWrapperServiceHelper()
    }
}
