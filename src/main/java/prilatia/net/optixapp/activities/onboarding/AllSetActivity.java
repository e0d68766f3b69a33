/*
 * Final onboarding screen. Its primary button records that onboarding is finished and saves the
 * accepted terms version, then opens the login screen chosen by
 * checkNextOnboardActivity(ALLSET_ACITIVTY). It replaces the base secondary-button setup with
 * buttons that open the terms of service and privacy policy screens.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.more.PrivacyPolicyActivity;
import prilatia.net.optixapp.activities.more.TermsOfServiceActivity;
import prilatia.net.optixapp.activities.more.TermsUpdateActivity;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public class AllSetActivity extends OnboardingActivity {
    @Override
    protected Drawable backgroundImage() {
        return extractDrawable(R.drawable.asset_onboard_4);
    }

    @Override
    protected String mainTitle() {
        return getResources().getString(R.string.finishedOnboardingActivity_title_text);
    }

    @Override
    protected String mainDescription() {
        return getResources().getString(R.string.finishedOnboardingActivity_content_text);
    }

    @Override
    protected String primaryButtonTitle() {
        return getResources().getString(R.string.finishedOnboardingActivity_primary_button);
    }

    @Override
    protected String secondaryButtonTitle() {
        return null;
    }

    @Override
    protected void onPrimaryButtonClicked() {
        // These two writes come before the navigation, so both are stored before the next screen
        // starts. The accepted terms version is kept as a string.
        PersistenceUtil.finishOnboarding(this);
        PersistenceUtil.setAcceptedTermsAndConditionsVersion(this, String.valueOf(TermsUpdateActivity.TERMS_VERSION));
        // For ALLSET_ACITIVTY the base class picks one of three login screens, and each of them is
        // opened with the task cleared. For example, a selected non-network venue with SSO sign-on
        // leads to LoginMethodSelectionActivity.
        switchToNextScreen(checkNextOnboardActivity(ALLSET_ACITIVTY));
    }

    /**
     * Empty because the setupSecondaryButton override below never attaches this hook to a button.
     */
    @Override
    protected void onSecondaryButtonClicked() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupSecondaryButton() {
        // Both bottom containers are hidden, and the base secondary-button wiring is not called,
        // so the null from secondaryButtonTitle is never used.
        findViewById(R.id.bottom_container_layout_1).setVisibility(View.GONE);
        findViewById(R.id.bottom_container_layout_2).setVisibility(View.GONE);

        Button termsButton = (Button) findViewById(R.id.terms_button);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNextScreen(TermsOfServiceActivity.class);
            }
        });

        Button privacy = (Button) findViewById(R.id.privacy_button);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToNextScreen(PrivacyPolicyActivity.class);
            }
        });
    }
}
