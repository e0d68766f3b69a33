/*
 * Edits a team's profile: it collects industry, city, website, twitter and about text, a specialty
 * list and a logo photo, and passes them to a view model built in onCreate from the injected
 * repository. The view model is attached in onCreate, onResume and at the start of
 * onActivityResult, and detached in onPause. It reports back through showRefreshing, showError and
 * the picture callbacks. Photos come through a delegate whose callback shows the image and hands
 * it to the view model as the logo. Specialties come back from a search screen and replace both
 * the local list and the chip layout.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.flexbox.FlexboxLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.HomeActivity;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.activities.more.ProfilePhotoLifecycle;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.widgets.ChipView;

public class TeamProfileFormActivity extends GenericActivity implements TeamProfileFormLifecycle.View, ProfilePhotoLifecycle.View {
    /**
     * Owns the camera and gallery flow for the logo; its result callback is set at the end of
     * onCreate and it is released in onDestroy.
     */
    private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();
    @Inject TeamRepository teamRepository;

    private TeamProfileFormLifecycle.ViewModel viewModel;

    private TextInputEditText industryTextField;
    private TextInputEditText cityTextField;
    private TextInputEditText websiteLinkTextField;
    private TextInputEditText twitterTextField;
    private TextInputEditText aboutTextField;
    public static int        TEAM_PROFILE_INPUT_ACTIVITY = 7;
    private ImageView        photoImageView;
    /**
     * Holds the list returned from the chip picker and is what the done button sends. It starts
     * with the team's specialties and is replaced when that picker returns a result.
     */
    private ArrayList<String> specialties = new ArrayList<>();

    /**
     * The team travels under the "team" extra, and the view model reads it when initState is given
     * this activity's intent.
     */
    public static Intent getStartingIntent(Context context, Organization team) {
        Intent intent = new Intent(context, TeamProfileFormActivity.class);
        intent.putExtra("team", team);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before the view model is built, because the constructor below
        // takes teamRepository.
        getAppComponent().inject(this);
        setContentView(R.layout.activity_team_profile_input);
        setupDefaultToolbar(getString(R.string.loginOnboardingActivity_toolbar));
        setAllowTermsAndConditionsCheck(false);

        viewModel = new TeamProfileFormViewModel(
                PrilatiaApplication.instance(this),
                teamRepository);

        // The view is attached before initState, and getTeam() further down is only read after
        // initState has run.
        viewModel.onViewAttached(this);
        viewModel.initState(getIntent());

        ImageView fab = (ImageView) findViewById(R.id.photo_button);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageCaptureDialog();
            }
        });
        // Keeps the photo button drawn above its sibling views, such as the photo image it sits
        // next to.
        fab.bringToFront();

        photoImageView = (ImageView) findViewById(R.id.photoImage);
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageCaptureDialog();
            }
        });

        industryTextField = (TextInputEditText) findViewById(R.id.industryAboutTextField);
        cityTextField = (TextInputEditText) findViewById(R.id.cityAboutTextField);
        websiteLinkTextField = (TextInputEditText) findViewById(R.id.websiteAboutTextField);
        twitterTextField = (TextInputEditText) findViewById(R.id.twitterAboutTextField);
        aboutTextField = (TextInputEditText) findViewById(R.id.profileAboutTextField);
        Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read when the button is pressed, so the view model gets whatever
                // the user has typed by then, together with the current specialties list.
                String industry = industryTextField.getText().toString();
                String headquarterCity = cityTextField.getText().toString();
                String website = websiteLinkTextField.getText().toString();
                String twitter = twitterTextField.getText().toString();
                String about = aboutTextField.getText().toString();
                viewModel.updateProfileDetail(specialties, industry, website, twitter, about, headquarterCity);
            }
        });

        buildImageUploadLayout();
        // This is a fresh ArrayList copied from the team's list, so replacing or rebuilding
        // specialties here leaves the team object's own list untouched.
        specialties = new ArrayList<>(viewModel.getTeam().getTeamSpecialty());
        buildFieldFlexLayout(specialties);

        photoDelegate.setResultCallback(new PhotoPickerActivityDelegate.ResultCallback() {
            @Override
            public void onSuccess(@NotNull File file) {
                showAttachedPicture(Uri.fromFile(file));
            }

            @Override
            public void onError(@NotNull Throwable t) {
                showAttachedPictureFailed();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override protected void onDestroy() {
        photoDelegate.release();
        super.onDestroy();
    }

    /**
     * Rebuilds the chip area from the given list. For ["Design", "", "Law"] it shows two chips,
     * because empty strings are skipped. A list holding only empty strings shows neither the hint
     * nor any chips, since the hint appears only when the list has no entries at all.
     */
    private void buildFieldFlexLayout(List<String> teamSpecialties) {
        // Make sure that we do not just add chips on top of one another
        FlexboxLayout flexBox = (FlexboxLayout) findViewById(R.id.flexboxLayout);
        // Without clearing, each rebuild after a picker result would add a second set of chips
        // after the old ones.
        flexBox.removeAllViews();

        if (teamSpecialties.isEmpty()) {
            TextView hintTextView = new TextView(this);
            hintTextView.setTextSize(16);
            hintTextView.setText("Add your team's specialties");
            hintTextView.setPadding(AppUtil.dpToPixel(4), AppUtil.dpToPixel(14), AppUtil.dpToPixel(4), AppUtil.dpToPixel(14));
            hintTextView.setTextColor(ContextCompat.getColor(this, R.color.black_quaternary));
            flexBox.addView(hintTextView);
        } else {
            for(String suboption : teamSpecialties) {
                if (!suboption.equals("")) {
                    ChipView chipView = new ChipView(this, suboption, ChipView.CHIP_TYPE_NORMAL);
                    flexBox.addView(chipView);
                }
            }
        }

        // The listener is replaced on each rebuild, so it always captures the list the layout was
        // last built from.
        flexBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker with the list this layout was built from, so it starts from the
                // chips now on screen. The picked list comes back in onActivityResult under
                // request code FLEX_SEARCH_RESULT as "saved_chips".
                OptixNavUtils.Misc.openFlexSearch(TeamProfileFormActivity.this, teamSpecialties, FlexSearchActivity.FLEX_SEARCH_TYPE_TEAM_SPECIALTY);
            }
        });
    }

    /**
     * Looks up the view if onCreate has not assigned it yet, so calling this method does not
     * depend on that order.
     */
    public void buildImageUploadLayout() {
        if (photoImageView == null) {
            photoImageView = (ImageView) findViewById(R.id.photoImage);
        }
        photoImageView.setVisibility(View.VISIBLE);
    }

    private void showImageCaptureDialog() {
        // When the check fails, no dialog is shown. The dialog opens later only if
        // onRequestPermissionsResult sees the storage permission granted.
        if (AppUtil.checkPermission(this)) {
            Dialogs.with(this)
                    .items(
                            getString(R.string.report_issue_attach_picture_dialog_title),
                            new CharSequence[]{
                                    getString(R.string.report_issue_capture_photo),
                                    getString(R.string.report_issue_pick_from_gallery)
                            },
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialogInterface, int which) {
                                    // The index matches the order of the items array: 0 is capture
                                    // photo and 1 is pick from gallery.
                                    switch (which) {
                                        case 0:
                                            // A false return means the camera could not be opened,
                                            // so the failure toast is shown at once. The gallery
                                            // call has no such check.
                                            if (!photoDelegate.openCamera(TeamProfileFormActivity.this)) {
                                                showAttachedPictureFailed();
                                            }
                                            break;
                                        case 1:
                                            photoDelegate.openGallery(TeamProfileFormActivity.this);
                                            break;
                                    }
                                }
                            })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On Android, onActivityResult runs before onResume, so the view model is still detached
        // from onPause. Reattaching here lets the photo callback reach it.
        viewModel.onViewAttached(this);
        // Cancelled or failed results skip both branches; only the super call runs.
        if (resultCode == RESULT_OK) {
            // First, check if a photo was attempted
            if (photoDelegate.onActivityResult(this, requestCode, resultCode, data)) {
                // The photo result is handled by the delegate; the super call below runs once.
            // Next, check if the user came back from choosing the flexbox sub options
            } else {
                if (requestCode == FlexSearchActivity.FLEX_SEARCH_RESULT) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The list is read twice; only a non-null list replaces specialties, so a
                        // result without "saved_chips" keeps the previous chips.
                        if (bundle.getStringArrayList("saved_chips") != null) {
                            ArrayList<String> savedChips = bundle.getStringArrayList("saved_chips");
                            if (savedChips != null) {
                                specialties = savedChips;
                                buildFieldFlexLayout(specialties);
                            }
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // An empty grantResults array means the request was interrupted, and in that case
                // the dialog is not reopened.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showImageCaptureDialog();
                }
                break;
        }
    }

    private void setPhotoImageView(Uri uri) {
        // Load the image from the URI into the image view
        Picasso.with(this)
                .load(uri)
                .centerCrop()
                .fit()
                .into(photoImageView);

        // Hides the logo hint as soon as an image load has been requested, whether or not Picasso
        // later succeeds.
        findViewById(R.id.logoHint).setVisibility(View.GONE);
    }

    @Override
    public void showAttachedPictureFailed() {
        Toast.makeText(this, "Failed to get photo", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAttachedPicture(Uri uri) {
        setPhotoImageView(uri);
        // The view model keeps the file URI as the logo, and updateProfileDetail is what sends it
        // on.
        viewModel.setTeamLogo(uri);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void loadingScreenAnimationCompleted() {
        super.loadingScreenAnimationCompleted(true);
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP returns to an existing home activity and removes the activities above it,
        // including this form. The team overview is then opened on top of home.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        OptixNavUtils.Organizations.showTeamOverviewDetail(this, viewModel.getTeam());
        Toast.makeText(this, R.string.TeamProfileInput_created, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean animation) {
        if (refreshing) {
            showLoadingScreen(animation);
        } else {
            hideLoadingScreen(animation);
        }
    }

    @Override 
    public void showError(int code, String message, String detail) {
        // The error dialog is only built while the activity is resumed, so errors that arrive
        // while it is paused are dropped.
        if (isActivityResumed()) {
            // The OK action's body is empty, so pressing it runs no further code here.
            ApiErrorDialogButton okAction = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() { 
                @Override 
                public void run() { 

                }
            });
            new ApiErrorDialogUtil(this, code, message, detail, getString(R.string.TeamProfileInput_failed), okAction, null, null, null);
        }
    }
}
