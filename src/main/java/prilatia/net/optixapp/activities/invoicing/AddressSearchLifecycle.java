/*
 * Contract between the address search screen and its view model: the view shows address lists,
 * errors and a loading state, while the view model reads the launch intent, returns the starting
 * query and accepts search text.
 */
package prilatia.net.optixapp.activities.invoicing;

import android.content.Intent;
import android.location.Address;

import java.util.List;

import prilatia.net.optixapp.utilities.Lifecycle;

interface AddressSearchLifecycle {

    interface View extends Lifecycle.View {

        void showAddresses(List<Address> data);
        void showError(int errorCode, String title, String message);
        void showRefreshing(boolean isRefreshing, boolean transparent);
    }

    interface ViewModel extends Lifecycle.ViewModel {

        void initState(Intent extras);
        String getGivenQuery();
        void searchAddress(String query);
    }
}
