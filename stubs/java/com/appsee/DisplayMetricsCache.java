// Stand-in for the Appsee SDK's DisplayMetricsCache: the display's sizes, rotation and orientation, measured once until refreshed.
package com.appsee;

import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;

class DisplayMetricsCache {
    private static Display getDisplay() {
        return AppProvider.getApplication().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
    }

    private Dimension[] natural;
    private Dimension[] current;

    // the app's display size and the real screen size; natural turns them to portrait
    synchronized Dimension[] getSizes(boolean naturalOrientation) {
        if (naturalOrientation ? natural == null : current == null) {
            Dimension[] sizes = new Dimension[]{new Dimension(0, 0), new Dimension(0, 0)};
            Display display = getDisplay();
            DeviceInfo.measureUntilStable(sizes, display, naturalOrientation ? DeviceInfo.getScreenOrientation(display) : Rotation.PORTRAIT);
            if (naturalOrientation) natural = sizes;
            else current = sizes;
        }
        return naturalOrientation ? natural : current;
    }

    Dimension getSize(boolean naturalOrientation) {
        return getSizes(naturalOrientation)[0];
    }

    Dimension getRealScreenSize() {
        return getSizes(false)[1];
    }

    Rotation getRotation() {
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return Rotation.ROTATION_90;
            case Surface.ROTATION_180:
                return Rotation.ROTATION_180;
            case Surface.ROTATION_270:
                return Rotation.ROTATION_270;
            default:
                return Rotation.ROTATION_0;
        }
    }

    Rotation getOrientation() {
        return DeviceInfo.getScreenOrientation(getDisplay());
    }

    synchronized void refresh() {
        natural = null;
        current = null;
    }
}
