/*
 * Lets a user choose between single sign-on and the venue's own login inside the container. The
 * SSO button always opens LoginSsoActivity. The second button is wired only when the current venue
 * allows email or social sign-on; otherwise its layout is hidden. An email and an optional User
 * passed in the starting intent decide where that second button leads.
 */
package prilatia.net.optixapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.login.LoginBaseActivity;
import prilatia.net.optixapp.activities.login.LoginSsoActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class LoginContainerMethodSelectionActivity extends LoginBaseActivity {
    /**
     * Stays empty when the intent carries no email extra, just as user stays null when no user
     * extra is present.
     */
    private String email = "";
    private User user = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_method_selection);
        PrilatiaApplication.appComponent(this).inject(this);

        setAllowTermsAndConditionsCheck(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent.hasExtra("email"))
            email = intent.getStringExtra("email");
        if (intent.hasExtra("user")) {
            user = intent.getParcelableExtra("user");
        }

        loadVenueLogo(R.id.logoImageView);

        Button ssoButton = findViewById(R.id.sso_button);
        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginSsoActivity.class);
                startActivity(intent);
            }
        });

        // APIVenueService.venue is read statically, so it must already hold the current venue when
        // this activity is created.
        if (APIVenueService.venue.emailSignOn || APIVenueService.venue.socialSignOn) {
            Button noSsoButton = findViewById(R.id.no_sso_button);
            noSsoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a User the flow goes to the password page for the email; with one it
                    // goes to the onboarding page for that user.
                    if (user == null)
                        OptixNavUtils.Login.showPasswordInputPage(LoginContainerMethodSelectionActivity.this, email);
                    else OptixNavUtils.Login.showLoginOnboardingPage(LoginContainerMethodSelectionActivity.this, user);
                }
            });
            TextView noSsoButtonLabel = findViewById(R.id.no_sso_button_label_textview);
            // The venue's name fills the format placeholder in the button label.
            noSsoButtonLabel.setText(String.format(getString(
                    R.string.loginMethodSelectionActivity_no_sso_button), APIVenueService.venue.name));
        } else {
            View noSsoButtonLayout = findViewById(R.id.no_sso_button_layout);
            noSsoButtonLayout.setVisibility(View.GONE);
        }
    }
}
