/*
 * Captures a snapshot of device state (connectivity, Wi-Fi SSID, battery level, Bluetooth state
 * and push token), read through DeviceMetrics when create is called, together with an optional
 * location and ranging event. Instances are immutable and stamped in whole seconds at
 * construction. Equality and hashing look only at the ranging event, so two snapshots with
 * different device state but equal ranging events count as equal in sets and maps.
 */
package prilatia.net.optixapp.beacons.model;

import android.content.Context;
import android.location.Location;

import prilatia.net.optixapp.beacons.events.RangingEvent;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.utilities.Optional;

public class Measurements
{
    private final boolean connectedStatus;
    private final String wifiSSID;
    private final float batteryLevel;
    private final boolean bluetoothEnabled;
    private final String pushToken;
    private final Location location;
    private final RangingEvent rangingEvent;

    /**
     * Seconds since the epoch; integer division drops the milliseconds, so 12,345,678 ms is stored
     * as 12,345.
     */
    private final long createdAt;

    private Measurements(boolean connectedStatus, String wifiSSID, float batteryLevel,
        boolean bluetoothEnabled, String pushToken, Location location, RangingEvent rangingEvent)
    {
        this.connectedStatus = connectedStatus;
        this.wifiSSID = wifiSSID;
        this.batteryLevel = batteryLevel;
        this.bluetoothEnabled = bluetoothEnabled;
        this.pushToken = pushToken;
        this.location = location;
        this.rangingEvent = rangingEvent;
        this.createdAt = System.currentTimeMillis() / 1000;
    }

    /**
     * The constructor is private and is reached only through this method, so every instance holds
     * values read from the given context at one moment.
     */
    public static Measurements create(Context context,
        Optional<Location> locationOptional, Optional<RangingEvent> rangingEventOptional)
    {
        final boolean connected = DeviceMetrics.isDeviceOnline(context);
        final String ssid = DeviceMetrics.getWifiSSID(context);
        final boolean bluetooth = DeviceMetrics.isBluetoothEnabled();
        final float batteryLevel = DeviceMetrics.getBatteryLevel(context);
        final String pushToken = DeviceMetrics.getPushToken();

        final Location location = locationOptional.get();
        final RangingEvent rangingEvent = rangingEventOptional.get();
        return new Measurements(connected, ssid, batteryLevel, bluetooth, pushToken, location,
            rangingEvent);
    }

    public boolean isConnectedStatus()
    {
        return connectedStatus;
    }

    public String getWifiSSID()
    {
        return wifiSSID;
    }

    public float getBatteryLevel()
    {
        return batteryLevel;
    }

    public boolean isBluetoothEnabled()
    {
        return bluetoothEnabled;
    }

    public Location getLocation()
    {
        return location;
    }

    public RangingEvent getRangingEvent()
    {
        return rangingEvent;
    }

    public String getPushToken()
    {
        return pushToken;
    }

    public long getCreatedAt()
    {
        return createdAt;
    }

    @Override
    public String toString()
    {
        // The text leaves out pushToken and createdAt.
        final String connected = connectedStatus ? "online" : "offline";
        final String bt = bluetoothEnabled ? "enabled" : "disabled";
        return "{" +
            "connected=" + connected +
            ", wifiSSID='" + wifiSSID + '\'' +
            ", batteryLvl=" + batteryLevel +
            ", bt=" + bt +
            ", loc=" + location +
            ", ranging=" + rangingEvent +
            '}';
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Measurements that = (Measurements)o;

        // Only rangingEvent is compared; hashCode uses the same single field, which keeps the two
        // consistent.
        return rangingEvent != null ? rangingEvent.equals(that.rangingEvent) : that.rangingEvent == null;
    }

    @Override
    public int hashCode()
    {
        return rangingEvent != null ? rangingEvent.hashCode() : 0;
    }
}
