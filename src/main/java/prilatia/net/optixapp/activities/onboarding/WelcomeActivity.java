/*
 * First onboarding screen. It has no secondary button, and its primary button moves on to auto
 * check-in or straight to the final screen, depending on the location-reporting feature.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import prilatia.net.optixapp.R;

public class WelcomeActivity extends OnboardingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing to the base onCreate, which builds the whole screen.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Drawable backgroundImage() {
        // Gives the same result as the base extractDrawable helper, called directly.
        return ContextCompat.getDrawable(this, R.drawable.asset_onboard_1);
    }

    @Override
    protected String mainTitle() {
        return getResources().getString(R.string.welcomeActivity_welcome_text);
    }

    @Override
    protected String mainDescription() {
        return getResources().getString(R.string.welcomeActivity_welcome_content_text);
    }

    @Override
    protected String primaryButtonTitle() {
        return getResources().getString(R.string.welcomeActivity_get_started_button);
    }

    @Override
    protected String secondaryButtonTitle() {
        return null;
    }

    @Override
    protected void onPrimaryButtonClicked() {
        switchToNextScreen(checkNextOnboardActivity(WELCOME_ACITIVTY));
    }

    @Override
    protected void onSecondaryButtonClicked() {

    }
}
