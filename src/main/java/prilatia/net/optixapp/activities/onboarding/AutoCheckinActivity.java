/*
 * Onboarding screen that asks for fine location access. The primary button starts the base
 * permission check, and its result comes back through onRequestPermissionsResult. The secondary
 * button skips the request. Both paths end in the private switchToNextScreen, which picks the next
 * screen by Bluetooth availability.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.login.TermsUtil;

public class AutoCheckinActivity extends OnboardingActivity {
    @Override
    protected Drawable backgroundImage() {
        return extractDrawable(R.drawable.asset_onboard_2);
    }

    @Override
    protected String mainTitle() {
        return getResources().getString(R.string.autoCheckinActivity_title_text);
    }

    @Override
    protected String mainDescription() {
        // This text may be rendered as HTML with tappable links, because setupUI checks the
        // description for an anchor tag.
        return TermsUtil.getLocationTermsText();
    }

    @Override
    protected String primaryButtonTitle() {
        return getResources().getString(R.string.autoCheckinActivity_primary_button);
    }

    @Override
    protected String secondaryButtonTitle() {
        return getResources().getString(R.string.autoCheckinActivity_secondary_button);
    }

    @Override
    protected void onPrimaryButtonClicked() {
        checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, FINE_LOCATION_CODE);

    }

    @Override
    protected void onSecondaryButtonClicked() {
        switchToNextScreen();
    }

    private void switchToNextScreen() {
        // getDefaultAdapter returns null on devices without Bluetooth. With the current mapping,
        // LOCATION_ACITIVTY also resolves to AllSetActivity, so both branches open the same
        // screen.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        //bluetooth is not presented, forward to the all set activity.
        if (btAdapter == null) {
            switchToNextScreen(AllSetActivity.class);
        } else {
            switchToNextScreen(checkNextOnboardActivity(LOCATION_ACITIVTY));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == FINE_LOCATION_CODE) {
            // grantResults can be empty when the request is interrupted, which is why the length
            // is checked. Whether access is granted or not, the flow moves on.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switchToNextScreen();
            } else {
                switchToNextScreen();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
