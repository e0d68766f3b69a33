/*
 * Fixes the coordinator layout id to the default sheet container, set after super.onCreate as
 * onPostCreate requires. It also sends setContentView(int) through the bottom sheet delegate
 * instead of the activity.
 */
package prilatia.net.optixapp.bookings.active;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.R;

public abstract class SimpleActiveBookingActivity extends ActiveBookingActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCoordinatorLayoutResId(R.id.bottom_sheet_default_container);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        getBottomSheetDelegate().setContentView(this, layoutResID);
    }
}
