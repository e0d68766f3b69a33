/*
 * Supplies the Android Bluetooth objects, each one built from the previous one: the system
 * BluetoothManager from the application context, then its adapter, then the adapter's LE scanner.
 * The scope annotation keeps one of each per component.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.os.Build
import dagger.Module
import dagger.Provides

@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class BluetoothModule(private val applicationContext: Context) {

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothManager(): BluetoothManager =
        applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager


    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothAdapter(bluetoothManager : BluetoothManager) = bluetoothManager.adapter

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothLeScanner(bluetoothAdapter : BluetoothAdapter) : BluetoothLeScanner {
        // The adapter returns no LE scanner while Bluetooth is off, so providing the scanner then
        // fails with IllegalStateException instead of passing null on.
        return bluetoothAdapter.bluetoothLeScanner
            ?: throw IllegalStateException("Cannot obtain BluetoothLeScanner instance. Ensure Bluetooth is enabled on your device")
    }
}
