/*
 * Dagger component over ManagementSDKModule; inject fills ConfigurationManager's @Inject fields,
 * with one instance per Singleton binding.
 */
package com.estimote.managemet_sdk.configuration_manager.dagger

import com.estimote.managemet_sdk.configuration_manager.ConfigurationManager

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [(ManagementSDKModule::class)])
internal interface ManagementSDKComponent {
    fun inject(configurationManager: ConfigurationManager)

}
