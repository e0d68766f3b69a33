/*
 * Pairs the beacon radar screen with its view model: the view asks the view model to connect or to
 * stop, and the view model reports status, errors or a connected device back.
 */
package prilatia.net.optixapp.beacons.ui;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

import prilatia.net.optixapp.utilities.Lifecycle;

interface BeaconsRadarLifecycle {

    interface ViewModel extends Lifecycle.ViewModel {

        void connect();

        void stopDeviceConnection();


    }

    interface View extends Lifecycle.View {

        void deviceConnected(boolean connected , ConfigurableDevice device);

        void setConnectionStatus(int connectionStatus);

        void showError(int errorCode, String title, String description);

        void showPresenceFeatureMissing();
    }

}
