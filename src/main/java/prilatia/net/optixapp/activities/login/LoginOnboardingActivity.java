/*
 * A screen that takes a User from the launching intent, collects first name, last name, password
 * and an optional profile photo, and completes the account before logging in. A valid submit calls
 * APIAuthService.completeRegistration. Its success callback calls login, and login success uploads
 * any chosen photo and asks the view model to prepare app assets. The view model answers through
 * nextActivity, showRefreshing or showError, so it must be attached whenever those can arrive. It
 * is attached in onCreate, onResume and onActivityResult, and detached in onPause and onDestroy.
 * Photo picking runs through PhotoPickerActivityDelegate. The chosen file path survives recreation
 * through the saved instance state.
 */
package prilatia.net.optixapp.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.activities.more.ProfilePhotoLifecycle;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.ProfileOptions;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.services.ImageUploadService;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PhotoUtil;
import prilatia.net.optixapp.venue.VenueRepository;
import prilatia.net.optixapp.widgets.TextInputWithHelperLabelLayout;

public class LoginOnboardingActivity extends LoginBaseActivity
    implements APIAuthService.APIAuthService_CompleteRegistration,
        APIAuthService.APIAuthService_Login,
        LoginOnboardingLifecycle.View,
        ProfilePhotoLifecycle.View {

  /**
   * Built in onCreate from the injected repositories. It is the source of the nextActivity,
   * showRefreshing and showError callbacks.
   */
  private LoginOnboardingLifecycle.ViewModel viewModel;
  /**
   * Owns the pending camera or gallery request. Its state is saved with the activity and restored
   * in onCreate, and it is released in onDestroy.
   */
  private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();

  private APIAuthService service;
  /**
   * Absolute path of the picked photo, or null until a pick succeeds. The required-image check
   * tests it, and after login it decides whether an upload runs.
   */
  private String photoImageFile;
  private FloatingActionButton fab;

  /**
   * Parcelled in as the "user" extra. A valid submit overwrites its names, and its email is sent
   * to both completeRegistration and login.
   */
  private User user;
  private ImageView logoImageView, photoImageView;
  private TextInputEditText firstnameTextField, lastnameTextField, passwordTextField;
  private TextInputWithHelperLabelLayout
      firstnameTextFieldLayout, lastnameTextFieldLayout, passwordTextFieldLayout;
  /**
   * Starts from the optional "password" extra. A valid submit replaces it with the field text, and
   * the later login call and login retry use it.
   */
  private String password;

  @Inject VenueRepository venueRepository;
  @Inject UserRepository userRepository;
  @Inject PaymentRepository paymentRepository;
  @Inject PlansRepository plansRepository;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection must happen before the view model is built, because the view model receives the
    // @Inject repositories.
    this.getAppComponent().inject(this);
    // The service reports back to this activity, which implements both the registration and login
    // callback interfaces.
    this.service = new APIAuthService(this);
    setContentView(R.layout.activity_login_onboarding);
    setupToolbar();
    this.loadVenueLogo(R.id.logoImage);
    this.setAllowTermsAndConditionsCheck(false);

    Intent intent = getIntent();

    this.viewModel =
        new LoginOnboardingViewModel(
            PrilatiaApplication.instance(this),
            venueRepository,
            userRepository,
            paymentRepository,
            plansRepository);
    this.viewModel.onViewAttached(this);

    // Restoring the path keeps a previously picked photo counted as present for the required check
    // and for the upload after login.
    if (savedInstanceState != null) {
      this.photoImageFile = savedInstanceState.getString("photoImageFile");
    }

    this.fab = (FloatingActionButton) findViewById(R.id.photo_button);
    this.fab.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_camera));
    this.fab.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showImageCaptureDialog();
          }
        });

    this.logoImageView = (ImageView) findViewById(R.id.logoImage);
    this.photoImageView = (ImageView) findViewById(R.id.photoImage);

    this.firstnameTextFieldLayout =
        (TextInputWithHelperLabelLayout) findViewById(R.id.firstnameTextFieldLayout);
    this.firstnameTextField = (TextInputEditText) findViewById(R.id.firstnameTextField);
    this.lastnameTextFieldLayout =
        (TextInputWithHelperLabelLayout) findViewById(R.id.lastnameTextFieldLayout);
    this.lastnameTextField = (TextInputEditText) findViewById(R.id.lastnameTextField);
    this.passwordTextFieldLayout =
        (TextInputWithHelperLabelLayout) findViewById(R.id.passwordTextFieldLayout);
    this.passwordTextField = (TextInputEditText) findViewById(R.id.passwordTextField);

    // The intent must carry extras with a "user" parcel. If the extras are missing, getExtras
    // returns null and this line throws. If the user is missing, the next line throws.
    this.user = intent.getExtras().getParcelable("user");
    if (!AppUtil.isNull(this.user.firstname)) {
      this.firstnameTextField.setText(user.firstname);
    }

    if (!AppUtil.isNull(this.user.lastname)) {
      this.lastnameTextField.setText(user.lastname);
    }

    // The password extra is optional. When it is absent, the field stays empty and the user must
    // type a password.
    if (intent.hasExtra("password")) {
      this.password = intent.getStringExtra("password");
      this.passwordTextField.setText(this.password);
    }

    Button doneButton = (Button) findViewById(R.id.done_button);
    // Captured because, inside the listener below, plain this refers to the listener rather than
    // the activity expected as the callback.
    final LoginOnboardingActivity activity = this;
    doneButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Clears the red tints and the password error from any earlier attempt before
            // validating again.
            LoginOnboardingActivity.this
                .firstnameTextField
                .getBackground()
                .setColorFilter(null);
            LoginOnboardingActivity.this.lastnameTextField.getBackground().setColorFilter(null);
            LoginOnboardingActivity.this.passwordTextFieldLayout.setError(null);
            // Every check sets hasError instead of returning early, so all invalid fields are
            // marked in one pass.
            Boolean hasError = false;
            // Non-word characters are stripped before the emptiness test, so a name of only spaces
            // or punctuation such as "- ." counts as empty. Letters, marks and digits of any script
            // are kept, so a name written only in other scripts is not treated as empty.
            if (LoginOnboardingActivity.this
                    .firstnameTextField
                    .getText()
                    .toString()
                    .replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "")
                    .compareTo("")
                == 0) {
              // Tints the field red with SRC_ATOP so the marking shows over the field's own
              // background drawable.
              hasError = true;
              LoginOnboardingActivity.this
                  .firstnameTextField
                  .getBackground()
                  .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
            }
            // Same stripping rule as the first name.
            if (LoginOnboardingActivity.this
                    .lastnameTextField
                    .getText()
                    .toString()
                    .replaceAll("[^\\p{L}\\p{M}\\p{N}_]", "")
                    .compareTo("")
                == 0) {
              hasError = true;
              LoginOnboardingActivity.this
                  .lastnameTextField
                  .getBackground()
                  .setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_ATOP);
            }
            // Java's \W without the UNICODE flag removes everything but ASCII letters, digits and
            // underscore before counting. So "pass word!" reduces to "password", which is 8
            // characters and passes. "pässwörd" reduces to "psswrd", which is 6 characters and
            // fails.
            if (LoginOnboardingActivity.this
                    .passwordTextField
                    .getText()
                    .toString()
                    .replaceAll("\\W", "")
                    .length()
                < 8) {
              hasError = true;
              LoginOnboardingActivity.this.passwordTextFieldLayout.setError(
                  getString(R.string.loginOnboardingActivity_password_description));
            }
            // The photo is demanded only when profile options mark the image as required. When the
            // image is required and none has been picked, a toast is shown and the submit is
            // blocked.
            if (ProfileOptions.isFieldRequired(LoginOnboardingActivity.this, "profile.image")) {
              if (LoginOnboardingActivity.this.photoImageFile == null) {
                hasError = true;
                Toast.makeText(LoginOnboardingActivity.this, "Profile image is required", Toast.LENGTH_LONG)
                        .show();
              }
            }
            if (!hasError) {
              // The raw field text is stored, not the stripped text used for the checks, so
              // surrounding spaces are kept.
              LoginOnboardingActivity.this.user.firstname =
                  LoginOnboardingActivity.this.firstnameTextField.getText().toString();
              LoginOnboardingActivity.this.user.lastname =
                  LoginOnboardingActivity.this.lastnameTextField.getText().toString();
              LoginOnboardingActivity.this.password =
                  LoginOnboardingActivity.this.passwordTextField.getText().toString();

              // The loading screen stays up through registration and login. It is hidden only by a
              // failure callback, nextActivity or showRefreshing(false).
              LoginOnboardingActivity.this.showLoadingScreen();
              LoginOnboardingActivity.this.service.completeRegistration(
                  LoginOnboardingActivity.this.user.email,
                  LoginOnboardingActivity.this.user.firstname,
                  LoginOnboardingActivity.this.user.lastname,
                  LoginOnboardingActivity.this.password,
                  activity);
            }
          }
        });

    // The photo area and camera button appear only when the image is both shown on onboarding and
    // editable. Otherwise the logo layout set up in XML stays.
    if (ProfileOptions.displayOnOnboarding(this, "profile.image")) {
      if (ProfileOptions.isFieldEditable(this, "profile.image")) {
        buildImageUploadLayout();
      }
    }

    // Pending picker state is restored before the callback is set, so a result that arrives after
    // the activity is recreated can still be delivered.
    photoDelegate.restoreState(savedInstanceState);
    photoDelegate.setResultCallback(
        new PhotoPickerActivityDelegate.ResultCallback() {
          @Override
          public void onSuccess(@NotNull File file) {
            // A successful pick records the path for validation and upload, then previews the
            // image.
            LoginOnboardingActivity.this.photoImageFile = file.getAbsolutePath();
            LoginOnboardingActivity.this.showAttachedPicture(Uri.fromFile(file));
          }

          @Override
          public void onError(@NotNull Throwable t) {
            LoginOnboardingActivity.this.showAttachedPictureFailed();
          }
        });
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.viewModel.onViewAttached(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    this.viewModel.onViewDetached();
  }

  private void setupToolbar() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // This assert is checked only with assertions enabled. After setSupportActionBar, the support
    // action bar is the toolbar just set.
    assert getSupportActionBar() != null;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setTitle(R.string.loginOnboardingActivity_toolbar);
  }

  /**
   * Swaps the venue logo for the photo preview on a grey filler background, and shows the shadow
   * and the camera button. The image view is looked up again only if onCreate has not yet set it.
   */
  public void buildImageUploadLayout() {
    if (this.photoImageView == null) {
      this.photoImageView = (ImageView) findViewById(R.id.photoImage);
    }
    this.photoImageView.setVisibility(View.VISIBLE);
    this.logoImageView.setVisibility(View.GONE);
    ((RelativeLayout) findViewById(R.id.logoImageLayout))
        .setBackgroundColor(ContextCompat.getColor(this, R.color.grey_filler));
    findViewById(R.id.shadow).setVisibility(View.VISIBLE);
    ((FloatingActionButton) findViewById(R.id.photo_button)).setVisibility(View.VISIBLE);
  }

  /**
   * Shows the capture choice only when AppUtil.checkPermission passes. Otherwise this call does
   * nothing, and onRequestPermissionsResult reopens it once the storage request is granted.
   */
  private void showImageCaptureDialog() {
    if (AppUtil.checkPermission(this)) {
      Dialogs.with(this)
          .items(
              getString(R.string.report_issue_attach_picture_dialog_title),
              new CharSequence[] {
                getString(R.string.report_issue_capture_photo),
                getString(R.string.report_issue_pick_from_gallery)
              },
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                  // The index follows the item order above: 0 is the camera and 1 is the gallery.
                  // A camera that cannot be opened shows the failure toast instead of leaving the
                  // tap silent.
                  switch (which) {
                    case 0:
                      if (!LoginOnboardingActivity.this.photoDelegate.openCamera(
                          LoginOnboardingActivity.this)) {
                        showAttachedPictureFailed();
                      }
                      break;
                    case 1:
                      LoginOnboardingActivity.this.photoDelegate.openGallery(
                          LoginOnboardingActivity.this);
                      break;
                    default:
                      break;
                  }
                }
              })
          .show();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Android delivers activity results before onResume. Attaching here gives the view model a
    // view even if it reacts before the activity resumes.
    viewModel.onViewAttached(this);
    // A cancelled pick leaves photoImageFile unchanged.
    if (resultCode == Activity.RESULT_OK) {
      this.photoDelegate.onActivityResult(this, requestCode, resultCode, data);
    }

    // Passed on to the base class so other result handlers still receive the result.
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case AppUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
        // grantResults is empty when the permission request is cancelled, so the length check
        // prevents an index error.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // We can now safely use the API we requested access to
          showImageCaptureDialog();
        }
        break;
    }
  }

  /**
   * Resizes the image view to fill its RelativeLayout parent and center-crops the bitmap, so
   * photos of any aspect ratio cover the whole area.
   */
  private void setPhotoImageView(Bitmap bitmap) {
    this.photoImageView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    this.photoImageView.setImageBitmap(bitmap);
  }

  @Override
  public void showAttachedPictureFailed() {
    Toast.makeText(this, "Failed to get photo", Toast.LENGTH_LONG).show();
  }

  @Override
  public void showAttachedPicture(Uri uri) {
    // The bitmap is decoded with sampling toward 1280 by 960 rather than at full camera
    // resolution.
    Bitmap photoBitmap =
        PhotoUtil.decodeSampledBitmapFromUri(this, uri, 1280, 960);
    setPhotoImageView(photoBitmap);
  }

  @Override
  public void apiAuthService_CompleteRegistrationSuccess() {
    service.login(this.user.email, this.password, this);
  }

  @Override
  public void apiAuthService_CompleteRegistrationFailed(int code, String message, String detail) {
    hideLoadingScreen(false);
    final LoginOnboardingActivity activity = this;
    ApiErrorDialogButton retryButton =
        new ApiErrorDialogButton(
            getString(R.string.apiError_Retry),
            new Runnable() {
              @Override
              public void run() {
                LoginOnboardingActivity.this.showLoadingScreen(true);
                LoginOnboardingActivity.this.service.completeRegistration(
                    LoginOnboardingActivity.this.user.email,
                    LoginOnboardingActivity.this.user.firstname,
                    LoginOnboardingActivity.this.user.lastname,
                    LoginOnboardingActivity.this.passwordTextField.getText().toString(),
                    activity);
              }
            });
    // The dialog object is not kept. Only the retry button is passed, with no cancel button.
    new ApiErrorDialogUtil(this, code, message, detail, null, null, null, retryButton);
  }

  @Override
  public void apiAuthService_LoginSuccess(User user) {
    if (this.photoImageFile != null) {
      ImageUploadService.upload(this, Uri.fromFile(new File(this.photoImageFile)));
    }
    viewModel.prepareAppAssets();
  }

  @Override
  public void apiAuthService_LoginFailed(int code, String message, String detail) {
    hideLoadingScreen(false);
    ApiErrorDialogButton cancelButton =
        new ApiErrorDialogButton(
            getString(R.string.apiError_Cancel),
            new Runnable() {
              @Override
              public void run() {
                finish();
              }
            });
    final LoginOnboardingActivity activity = this;
    ApiErrorDialogButton retryButton =
        new ApiErrorDialogButton(
            getString(R.string.apiError_Retry),
            new Runnable() {
              @Override
              public void run() {
                LoginOnboardingActivity.this.showLoadingScreen(true);
                LoginOnboardingActivity.this.service.login(
                    LoginOnboardingActivity.this.user.email,
                    LoginOnboardingActivity.this.password,
                    activity);
              }
            });
    new ApiErrorDialogUtil(
        this, code, message, detail, null, null, cancelButton, retryButton);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("photoImageFile", photoImageFile);
    this.photoDelegate.saveState(outState);
  }

  @Override
  protected void onDestroy() {
    this.viewModel.onViewDetached();
    this.photoDelegate.release();
    super.onDestroy();
  }

  @Override
  public void nextActivity(OnBoardingAssets onBoardingAssets) {
    OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    hideLoadingScreen(false);
  }

  @Override
  public void showRefreshing(boolean refreshing, boolean animation) {
    if (refreshing) showLoadingScreen(animation);
    else hideLoadingScreen(animation);
  }

  @Override
  public void showError(int code, String message, String detail) {
    if (isActivityResumed()) {
      ApiErrorDialogButton retryButton =
          new ApiErrorDialogButton(
              getString(R.string.apiError_Retry),
              new Runnable() {
                @Override
                public void run() {
                  LoginOnboardingActivity.this.viewModel.getOnBoardingExtraAssets();
                }
              });
      new ApiErrorDialogUtil(this, code, message, detail, null, retryButton);
    }
  }

  /** Hides the keyboard when a touch lands outside the focused edit text. All touch events are dispatched from here. */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Acts only on ACTION_UP or ACTION_MOVE while an EditText has focus, and skips views whose
    // class is in android.webkit.
    View v = getCurrentFocus();
    if (v != null
        && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
        && v instanceof EditText
        && !v.getClass().getName().startsWith("android.webkit.")) {
      int scrcoords[] = new int[2];
      v.getLocationOnScreen(scrcoords);
      // Shifts the raw screen point into the focused view's parent coordinates, so it can be
      // compared with left, right, top and bottom. Example: a view at left 40 whose screen x is
      // 100, with a touch at raw x 90, gives 90 + 40 - 100 = 30. Since 30 is less than 40, the
      // touch is outside and the keyboard hides.
      float x = ev.getRawX() + v.getLeft() - scrcoords[0];
      float y = ev.getRawY() + v.getTop() - scrcoords[1];

      if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
        hideKeyboard(this);
    }
    // The event is always passed on, so hiding the keyboard never swallows the touch.
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Uses the decor view's window token, so the keyboard hides whichever view holds focus. A null
   * activity, window or decor view makes this a no-op.
   */
  public static void hideKeyboard(Activity activity) {
    if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
      InputMethodManager imm =
          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
  }
}
