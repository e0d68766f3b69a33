/*
 * Holds one row of the beacons list: a dashboard beacon joined with its workspace title and with
 * the last ranging data for the matching physical beacon. create() looks up the workspace and
 * scans the ranged beacons twice, once for the distance and once for the MAC address, matching by
 * UUID, major and minor both times. A beacon with no ranged match keeps Double.MAX_VALUE as its
 * distance. isWithinRange(), the formatted distance text and compareTo all read that value as out
 * of range.
 */
package prilatia.net.optixapp.beacons.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Locale;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.beacons.model.BeaconInfo;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;

final class BeaconsListItem implements Comparable<BeaconsListItem> {

    private final String beaconName;
    private final String workspaceName;
    /**
     * Double.MAX_VALUE means no ranged reading matched this beacon.
     */
    private final double computedDistance;
    private @Nullable DashboardBeacon dashboardBeacon;
    private final @Nullable String macAddress;

    /**
     * Leaves dashboardBeacon and macAddress null, so isWithinRange still works but
     * getDashboardBeacon and getMacAddress return null.
     */
    private BeaconsListItem(@NonNull String beaconName,
                            @NonNull String workspaceName,
                            double computedDistance) {
        this(beaconName, workspaceName, computedDistance, null, null);
    }

    private BeaconsListItem(@NonNull String beaconName,
                            @NonNull String workspaceName,
                            double computedDistance,
                            @Nullable DashboardBeacon dashboardBeacon,
                            @Nullable String macAddress) {
        this.beaconName = beaconName;
        this.workspaceName = workspaceName;
        this.computedDistance = computedDistance;
        this.dashboardBeacon = dashboardBeacon;
        this.macAddress = macAddress;
    }

    public String getBeaconName() {
        return beaconName;
    }

    public String getWorkspaceName() {
        return workspaceName;
    }

    public double getComputedDistance() {
        return computedDistance;
    }

    public @Nullable DashboardBeacon getDashboardBeacon(){ return dashboardBeacon; }

    public boolean isWithinRange() {
        return computedDistance != Double.MAX_VALUE;
    }

    public @Nullable String getMacAddress() { return macAddress; }

    static BeaconsListItem create(DashboardBeacon dashboardBeacon, List<BeaconInfo> beacons, List<Workspace> workspaces) {

        String name = dashboardBeacon.getName();
        Workspace ws = Workspace.getWorkspace(workspaces, dashboardBeacon.getWorkspaceId());
        // An unknown workspace id gives an empty workspace name rather than a null one.
        String wsName = "";
        if (ws != null) {
            wsName = ws.title;
        }

        double distance = getBeaconDistance(dashboardBeacon, beacons);
        String macAddress = getBeaconMacAddress(dashboardBeacon, beacons);

        return new BeaconsListItem(name, wsName, distance, dashboardBeacon, macAddress);

    }

    private static double getBeaconDistance(DashboardBeacon dashboardBeacon, List<BeaconInfo> beacons) {

        double computedDistance = Double.MAX_VALUE;
        // Major and minor are turned into strings so they can be compared with the string fields
        // of BeaconInfo, ignoring case. The first match wins, so any later duplicates in the
        // ranged list are skipped.
        String uuid = dashboardBeacon.getUuid().toString();
        String major = String.valueOf(dashboardBeacon.getMajor());
        String minor = String.valueOf(dashboardBeacon.getMinor());

        for (BeaconInfo ranged : beacons) {
            if (ranged.getUuid().equalsIgnoreCase(uuid) &&
                    ranged.getMajor().equalsIgnoreCase(major) &&
                    ranged.getMinor().equalsIgnoreCase(minor)) {
                computedDistance = ranged.getComputedDistance();
                break;
            }
        }

        return computedDistance;

    }

    private static String getBeaconMacAddress(DashboardBeacon dashboardBeacon, List<BeaconInfo> beacons) {

        // Stays null when no ranged beacon matches, so getMacAddress is null for beacons out of
        // range.
        String macAddress = null;
        String uuid = dashboardBeacon.getUuid().toString();
        String major = String.valueOf(dashboardBeacon.getMajor());
        String minor = String.valueOf(dashboardBeacon.getMinor());

        for (BeaconInfo ranged : beacons) {
            if (ranged.getUuid().equalsIgnoreCase(uuid) &&
                    ranged.getMajor().equalsIgnoreCase(major) &&
                    ranged.getMinor().equalsIgnoreCase(minor)) {
                macAddress = ranged.getMacAddress();
                break;
            }
        }

        return macAddress;
    }

    String getFormattedComputedDistance(@NonNull Context context) {

        String text;
        if (!isWithinRange()) {
            text = context.getString(R.string.beacons_out_of_range);
        } else {
            // Readings under one metre are shown as a fixed 0-2m band.
            if (computedDistance < 1) {
                text = "0-2m";
            } else {
                // The cast truncates, then the band spans one metre either side: 3.7 becomes 3 and
                // shows 2-4m, while 1.2 becomes 1 and shows 0-2m.
                int rounded = (int)computedDistance;
                text = String.format(Locale.getDefault(), "%d-%dm", rounded - 1, rounded + 1);
            }
        }

        return text;
    }

    @Override
    public int compareTo(@NonNull BeaconsListItem o) {
        // Sorts nearest first; unranged items carry Double.MAX_VALUE and so fall to the end.
        return Double.compare(computedDistance, o.computedDistance);
    }

}
