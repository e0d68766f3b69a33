/*
 * Base class for the onboarding screens. onCreate inflates one shared layout and fills it from
 * abstract hooks that each subclass supplies: image, title, description, button labels and click
 * handlers. checkNextOnboardActivity maps a screen constant to the next activity class, and
 * switchToNextScreen starts it, clearing the task when the target is a login screen.
 * checkPermission wraps the runtime-permission flow, showing a rationale dialog when the system
 * asks for one and reporting the outcome through onRequestPermissionsResult.
 */
package prilatia.net.optixapp.activities.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.login.LoginEmailActivity;
import prilatia.net.optixapp.activities.login.LoginMethodSelectionActivity;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.login.LoginContainerEmailActivity;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.venue.VenueRepository;

public abstract class OnboardingActivity extends GenericActivity {

    /**
     * Screen identifiers passed to checkNextOnboardActivity. They are separate from the permission
     * request codes below, even where the numbers match.
     */
    public static final int WELCOME_ACITIVTY = 0;
    public static final int LOCATION_ACITIVTY = 1;
    public static final int BLUETOOTH_ACITIVTY = 2;
    public static final int ALLSET_ACITIVTY = 3;
    /**
     * Request codes for checkPermission. showMessageRationale accepts only these two and throws
     * for any other.
     */
    protected static final int BLUETOOTH_PERMISSION_CODE = 1;
    protected static final int FINE_LOCATION_CODE = 2;

    /**
     * Filled by injection during onCreate. checkNextOnboardActivity reads it for ALLSET_ACITIVTY,
     * so that case needs injection to have run first.
     */
    @Inject
    VenueRepository venueRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        requireVenueInfo = false;
        super.onCreate(savedInstanceState);
        // Injection comes after super.onCreate and before setupUI, so the subclass hooks called
        // from setupUI already see venueRepository.
        PrilatiaApplication.appComponent(this).inject(this);
        hideActionAndtitleBar();
        setContentView(R.layout.activity_welcome);
        // setupUI needs the layout set on the line above. It calls the subclass hooks from inside
        // onCreate, before any code a subclass places after its own super.onCreate call.
        setupUI();
        setbackgroundGradiants();
        setAllowTermsAndConditionsCheck(false);
    }

    private void setupUI() {
        findViewById(R.id.bottom_container_layout_2).setVisibility(View.GONE);
        ImageView backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        backgroundImage.setImageDrawable(backgroundImage());
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        TextView mainTitle = (TextView) findViewById(R.id.onboarding_main_title);
        mainTitle.setText(mainTitle());

        TextView mainDescription = (TextView) findViewById(R.id.onboarding_main_description);
        // mainDescription must not return null here. A description containing an anchor tag is
        // parsed as HTML and given LinkMovementMethod so its links respond to taps; plain text is
        // set as it is.
        if (mainDescription().contains("<a href")) {
            mainDescription.setText(Html.fromHtml(mainDescription()));
            mainDescription.setClickable(true);
            mainDescription.setMovementMethod(LinkMovementMethod.getInstance());
            mainDescription.setLinkTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            mainDescription.setText(mainDescription());
        }

        setupPrimaryButton();
        setupSecondaryButton();
    }

    /**
     * Overridable. The default shows the button only for a non-null title; with a null title the
     * visibility stays as the layout defines it.
     */
    protected void setupSecondaryButton() {
        Button secondaryButton = (Button) findViewById(R.id.onboarding_secondary_button);
        String secondaryButtonTitle = secondaryButtonTitle();
        if (secondaryButtonTitle != null){
            secondaryButton.setVisibility(View.VISIBLE);
        }
        secondaryButton.setText(secondaryButtonTitle);
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondaryButtonClicked();
            }
        });
    }

    private void setupPrimaryButton() {
        Button primaryButton = (Button) findViewById(R.id.onboarding_primary_button);
        primaryButton.setText(primaryButtonTitle());

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrimaryButtonClicked();
            }
        });
    }

    private void setbackgroundGradiants() {
        View gradient1 = findViewById(R.id.backgroundGradient1);
        View gradient2 = findViewById(R.id.backgroundGradient2);

        // The first color stop has zero alpha and the second has full alpha of the same color. So
        // gradient1 fades from transparent into the opaque color that fills gradient2.
        Drawable grad1 = AppUtil.verticalGradientWithPadding(gradient1, 0f, 0f, new int[]{0x313D49, 0xFF313D49}, new float[]{0.0f, 1f});
        gradient1.setBackground(grad1);
        gradient2.setBackgroundColor(0xFF313D49);

    }

    protected abstract Drawable backgroundImage();

    protected abstract String mainTitle();

    protected abstract String mainDescription();

    protected abstract String primaryButtonTitle();

    protected abstract String secondaryButtonTitle();

    protected abstract void onPrimaryButtonClicked();

    protected abstract void onSecondaryButtonClicked();

    /**
     * isAssignableFrom is true when activityClass is one of the three login classes or a supertype
     * of one. For those targets the new-task and clear-task flags drop every onboarding screen
     * from the back stack. Any other target opens on top of the current screen.
     */
    protected void switchToNextScreen(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(this, activityClass);

        if (activityClass.isAssignableFrom(LoginEmailActivity.class) ||
                activityClass.isAssignableFrom(LoginContainerEmailActivity.class) ||
                activityClass.isAssignableFrom(LoginMethodSelectionActivity.class)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);
    }

    protected Drawable extractDrawable(@DrawableRes int drawableRef) {
        return ContextCompat.getDrawable(this, drawableRef);
    }

    /**
     * Before Android M, and whenever the permission is already granted, the result goes straight
     * to onRequestPermissionsResult in the same call. Before M the result is read from the package
     * manager. Otherwise the result arrives after the system dialog, which may be preceded by the
     * rationale dialog.
     */
    protected void checkPermission(final String permission, final int permissionCode) {
        // Check for permissions, otherwise show a detailed message for permission usage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onRequestPermissionsResult(permissionCode, new String[]{permission},
                    new int[]{getPackageManager().checkPermission(permission, getPackageName())});
        } else {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // The explanation is shown first, and the system request is made only once the
                    // user taps OK.
                    showMessageRationale(permission, permissionCode);

                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, permissionCode);
                }
            } else {
                onRequestPermissionsResult(permissionCode, new String[]{permission},
                        new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
    }

    private void showMessageRationale(final String permission, final int permissionCode) {
        String title = getString(R.string.autoCheckinActivity_permissions_rationale_title);

        String message;
        switch (permissionCode){
            case BLUETOOTH_PERMISSION_CODE:
                message = getString(R.string.autoCheckinActivity_permissions_rationale_message_bluetooth);
                break;

            case FINE_LOCATION_CODE:
                message = getString(R.string.autoCheckinActivity_permissions_rationale_message_location);
                break;

            default:
                // Only BLUETOOTH_PERMISSION_CODE and FINE_LOCATION_CODE have messages, so any
                // other code passed to checkPermission fails here when a rationale is due.
                throw new IllegalArgumentException("Unknown permission code for showing rationale message.");
        }

        Dialogs.with(this).alert(title, message)
                .withOk(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ActivityCompat.requestPermissions(OnboardingActivity.this, new String[]{permission}, permissionCode);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * WELCOME_ACITIVTY gives AutoCheckinActivity when the location-reporting feature is on, else
     * AllSetActivity. ALLSET_ACITIVTY gives LoginContainerEmailActivity when no venue is selected
     * or the venue is a network. Otherwise it gives LoginMethodSelectionActivity if the static
     * venue exists with ssoSignOn, else LoginEmailActivity. An unknown value such as 7 falls to
     * AutoCheckinActivity.
     */
    public Class<? extends Activity> checkNextOnboardActivity(int currentActivity) {
        Class<? extends Activity> nextActivity;
        switch (currentActivity) {
            case WELCOME_ACITIVTY:
                nextActivity = Features.with(this).hasFeature("feature.location_reporting") ?
                        AutoCheckinActivity.class : AllSetActivity.class;
                break;

            case LOCATION_ACITIVTY:
                nextActivity = AllSetActivity.class;
                break;

            case BLUETOOTH_ACITIVTY:
                nextActivity = AllSetActivity.class;
                break;

            case ALLSET_ACITIVTY:
                nextActivity = venueRepository.isVenueSelected() ?
                        (venueRepository.isNetwork() ? LoginContainerEmailActivity.class : APIVenueService.venue != null && APIVenueService.venue.ssoSignOn ? LoginMethodSelectionActivity.class : LoginEmailActivity.class) : LoginContainerEmailActivity.class;
                break;

            default:
                nextActivity = AutoCheckinActivity.class;
        }
        return nextActivity;
    }

}
