/*
 * Offers a choice between the venue's single sign-on and its email or social login. The SSO button
 * always opens LoginSsoActivity. The other option, its label and the terms text are set up only
 * when the venue allows email or social sign-on; otherwise the whole block is hidden. That option
 * goes to LoginEmailActivity when a venue is already selected, and to the container app's login
 * screen when none is.
 */
package prilatia.net.optixapp.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.login.TermsUtil;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class LoginMethodSelectionActivity extends LoginBaseActivity {
    /**
     * Filled by the inject call in onCreate; only the click listener reads it.
     */
    @Inject
    VenueRepository venueRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_method_selection);

        // Injection comes after setContentView here, but still before any click can read
        // venueRepository.
        PrilatiaApplication.appComponent(this).inject(this);

        setAllowTermsAndConditionsCheck(false);

        loadVenueLogo(R.id.logoImageView);

        final Button ssoButton = (Button) findViewById(R.id.sso_button);
        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), LoginSsoActivity.class);
                startActivity(intent);
            }
        });

        // For example, with emailSignOn and socialSignOn both false the layout is hidden; if
        // either is true, the branch below runs.
        if (!APIVenueService.venue.emailSignOn && !APIVenueService.venue.socialSignOn) {
            findViewById(R.id.no_sso_button_layout).setVisibility(View.GONE);
        } else {
            final Button noSsoButton = (Button) findViewById(R.id.no_sso_button);
            noSsoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on each click rather than once in onCreate.
                    if (venueRepository.isVenueSelected()) {
                        Intent intent = new Intent(v.getContext(), LoginEmailActivity.class);
                        startActivity(intent);
                    } else {
                        OptixNavUtils.Login.showContainerAppLoginScreen(LoginMethodSelectionActivity.this);
                    }
                }
            });

            TextView termsTextView = (TextView) findViewById(R.id.terms_textview);
            termsTextView.setText(Html.fromHtml(TermsUtil.getSSOTermsText()));
            termsTextView.setClickable(true);
            termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView noSsoButtonLabel = (TextView)findViewById(R.id.no_sso_button_label_textview);
            // The venue name is inserted into the label's format string.
            noSsoButtonLabel.setText(String.format(getString(R.string.loginMethodSelectionActivity_no_sso_button), APIVenueService.venue.name));
        }
    }
}
