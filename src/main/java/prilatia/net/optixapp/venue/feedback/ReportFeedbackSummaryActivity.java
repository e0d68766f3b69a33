/*
 * Lets the user finish an issue report: pick one of two or three answer buttons, optionally attach
 * a photo, a note or a workspace, and submit. onCreate builds a ReportFeedbackSummaryViewModel
 * from the launch intent and registers this activity as its view. The view model then calls back
 * through the ReportFeedbackLifecycle.View methods to mark attachments, toggle loading and report
 * the outcome. Touches on the option buttons run through a GestureDetector that drives the select
 * and deselect animations. lastSelectedOptionPos is shared between the touch handler and the
 * submit click, which maps it back to an issue option index.
 */
package prilatia.net.optixapp.venue.feedback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.PhotoPickerActivityDelegate;
import prilatia.net.optixapp.fragments.Dialogs.TextInputDialogFragment;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.venue.VenueRepository;

public class ReportFeedbackSummaryActivity extends GenericActivity implements
        ReportFeedbackLifecycle.View, View.OnTouchListener, View.OnClickListener,
        TextInputDialogFragment.TextInputDialogInterface {


    /**
     * Intent extra key under which getStartingIntent stores the int issue position; the whole
     * launch intent is later handed to the view model's setIssue.
     */
    public static final String PICKED_ISSUE_POSITION = "extra:picker_issue_position";

    @Inject
    PrilatiaApplication app;

    @Inject
    VenueRepository venueRepository;

    private ReportFeedbackSummaryViewModel viewModel;
    private GestureDetector gestureDetector;
    /**
     * View position (0 to 2) of the chosen option button, or -1 while nothing is chosen; with two
     * options this is not the same as the issue option index.
     */
    private int lastSelectedOptionPos = -1;

    private int colorBlack;
    private int colorWhite;
    private int colorPrimary;

    private final PhotoPickerActivityDelegate photoDelegate = new PhotoPickerActivityDelegate();
    /**
     * Always three slots, matching the three option views in the layout, even when the issue has
     * only two options and the middle one is hidden.
     */
    private final ViewGroup[] options = new ViewGroup[3];


    public static Intent getStartingIntent(Context context, int issuePosition) {
        Intent intent = new Intent(context, ReportFeedbackSummaryActivity.class);
        intent.putExtra(PICKED_ISSUE_POSITION, issuePosition);
        return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_summary);
        // Injection must come before the view model is built, since its constructor takes the
        // injected app and venueRepository.
        getAppComponent().inject(this);

        viewModel = new ReportFeedbackSummaryViewModel(app, venueRepository);
        // The issue must be set here, because the toolbar title, the label and setupOptionButtons
        // all read viewModel.getIssue() next.
        viewModel.setIssue(getIntent());

        final TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        setupDefaultToolbar(viewModel.getIssue().title);
        titleTextView.setText(getString(R.string.report_issue_summary_label, viewModel.getIssue().title));


        colorBlack = ContextCompat.getColor(this, R.color.black_secondary);
        colorWhite = ContextCompat.getColor(this, R.color.white);
        colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);

        setupOptionButtons();

        // The detector decides whether a touch on an option counts as a selection; onTouch only
        // acts when onTouchEvent reports the event as handled, as it does for a single tap here.
        gestureDetector = new GestureDetector(this, new OptixViewUtils.GestureDetectorListenerAdapter() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // must return true to tell system that we are interested in this event
                return true;
            }
        });

        findViewById(R.id.submitButton).setOnClickListener(this);
        // Photo results go to the view model on success; any error surfaces as the
        // picture-attachment snackbar.
        photoDelegate.setResultCallback(new PhotoPickerActivityDelegate.ResultCallback() {
            @Override
            public void onSuccess(@NotNull File file) {
                viewModel.attachPicture(file);
            }

            @Override
            public void onError(@NotNull Throwable throwable) {
                showAttachmentFailed(ReportFeedbackLifecycle.Attachment.PICTURE);
            }
        });
        photoDelegate.setProgressCallback(new PhotoPickerActivityDelegate.ProgressCallback() {
            @Override
            public void onLoading(boolean isLoading) {
                // Photo loading is passed as a moderate refresh, so it only disables the submit
                // button and never shows the full loading screen.
                setRefreshing(isLoading, true, false);
            }
        });

        // Attached last, after every callback is in place, so any call the view model makes back
        // into this view finds the views and delegates ready.
        viewModel.onViewAttached(this);
    }


    @Override
    protected void onDestroy() {
        // Detaching before super.onDestroy stops the view model from calling back into a dying
        // activity; the photo delegate is released for the same reason.
        viewModel.onViewDetached();
        photoDelegate.release();
        super.onDestroy();
    }



    @Override
    public void showAttachmentFailed(ReportFeedbackLifecycle.Attachment attachment) {
        // Only PICTURE failures produce a message; other attachment kinds pass through with no
        // feedback.
        switch (attachment) {
            case PICTURE:
                Snackbar.make(findViewById(android.R.id.content), R.string.report_issue_picture_attachment_failed, Snackbar.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Maps each attachment kind to its button and plays the highlight animation on it.
     */
    @Override
    public void showAttachmentAdded(ReportFeedbackLifecycle.Attachment attachment) {
        switch (attachment) {
            case PICTURE:
                setAttachmentSelected((ImageView) findViewById(R.id.cameraBtn));
                break;
            case NOTE:
                setAttachmentSelected((ImageView) findViewById(R.id.noteBtn));
                break;
            case WORKSPACE:
                setAttachmentSelected((ImageView) findViewById(R.id.positionBtn));
                break;
        }
    }


    /**
     * Counterpart of showAttachmentAdded: returns the matching button to the grey, dimmed look.
     */
    @Override
    public void detachAttachment(ReportFeedbackLifecycle.Attachment attachment) {
        switch (attachment) {
            case PICTURE:
                setAttachmentDeselected((ImageView) findViewById(R.id.cameraBtn));
                break;
            case NOTE:
                setAttachmentDeselected((ImageView) findViewById(R.id.noteBtn));
                break;
            case WORKSPACE:
                setAttachmentDeselected((ImageView) findViewById(R.id.positionBtn));
                break;
        }
    }


    @Override
    public void setRefreshing(boolean isRefreshing, boolean isModerate, boolean completeAnimation) {
        // Submit is disabled for any refresh, moderate or not, so a report cannot be sent twice
        // while one is running.
        findViewById(R.id.submitButton).setEnabled(!isRefreshing);
        // The nested if has no braces, so both the show and hide branches belong to !isModerate.
        if (!isModerate)
            if (isRefreshing) showLoadingScreen();
            else hideLoadingScreen(completeAnimation);
    }


    @Override
    public void showIssueSuccessfullyReported() {
        // The toast, RESULT_OK and finish all run together after a 350 ms post on the content
        // view, not immediately.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReportFeedbackSummaryActivity.this,
                        R.string.report_issue_success, Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            }
        }, 350);
    }


    @Override
    public void showIssueReportFailed() {
        // Unlike success, failure only shows a toast and keeps the screen open so the user can
        // retry.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ReportFeedbackSummaryActivity.this,
                        R.string.report_issue_failed, Toast.LENGTH_SHORT).show();
            }
        }, 250);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cameraBtn:
                showImageCaptureDialog();
                break;

            case R.id.noteBtn:
                // The dialog is prefilled with the current note from the view model; the entered
                // text comes back through onReturnText.
                TextInputDialogFragment.
                        newInstance(getString(R.string.report_issue_attach_note), "",
                                viewModel.getNoteAttachment(), 1, 1, false, false, true)
                        .show(getFragmentManager(), "add-note-dialog");
                break;

            case R.id.positionBtn:
                // The current workspace attachment is passed along; the choice returns in
                // onActivityResult under WORKSPACE_SELECTOR.
                OptixNavUtils.ReportIssue.attachWorkspaceLocationToIssue(ReportFeedbackSummaryActivity.this, viewModel.getWorkspaceAttachment());
                break;

            case R.id.submitButton:
                // Example with two options: tapping the right button sets lastSelectedOptionPos to
                // 2, which equals options.length 2, so option 1 is reported; with three options
                // the position never reaches the length and is passed on unchanged.
                if (lastSelectedOptionPos == -1)
                    Toast.makeText(this, R.string.report_issue_missing_option, Toast.LENGTH_SHORT).show();
                else if (lastSelectedOptionPos == viewModel.getIssue().options.length) {
                    // with two options the right-hand button sits at view position 2
                    viewModel.reportIssue(lastSelectedOptionPos - 1);
                } else
                    viewModel.reportIssue(lastSelectedOptionPos);
                break;
        }
    }

    private void showImageCaptureDialog() {
        // When checkPermission returns false nothing happens here; the dialog only opens once the
        // check passes.
        if (AppUtil.checkPermission(this)) {
            viewModel.onAttachmentActionCancelled();
            Dialogs.with(this)
                    .items(getString(R.string.report_issue_attach_picture_dialog_title),
                            new CharSequence[]{getString(R.string.report_issue_capture_photo), getString(R.string.report_issue_pick_from_gallery)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    switch (which) {
                                        // Item indices follow the order of the CharSequence array
                                        // above: 0 is capture, 1 is gallery.
                                        case 0:
                                            // openCamera returning false is treated as a failed
                                            // attachment and shows the snackbar at once.
                                            if (!photoDelegate.openCamera(ReportFeedbackSummaryActivity.this)) {
                                                showAttachmentFailed(ReportFeedbackLifecycle.Attachment.PICTURE);
                                            }
                                            break;
                                        case 1:
                                            photoDelegate.openGallery(ReportFeedbackSummaryActivity.this);
                                            break;
                                    }
                                }
                            })
                    .show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Workspace results are handled by request code alone, whatever the result code.
        if (WorkspaceSelectorActivity.WORKSPACE_SELECTOR == requestCode)
            viewModel.attachWorkspace(WorkspaceSelectorActivity.getSelectedWorkspaceId(data));
        else {
            // Any non-OK result from the photo flow is reported to the view model as a cancelled
            // attachment action.
            if (resultCode != RESULT_OK)
                viewModel.onAttachmentActionCancelled();

            // super.onActivityResult runs only when the photo delegate's onActivityResult returns
            // true.
            if (photoDelegate.onActivityResult(this, requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onReturnText(TextInputDialogFragment dialog, int dialogType, String input) {
        viewModel.attachNote(input);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // Finds the view position of the touched option by id; it stays -1 if the view is none
            // of the three.
            int selectedPosition = -1;
            for (int i = 0; i < options.length; i++) {
                if (v.getId() == options[i].getId()) {
                    selectedPosition = i;
                    break;
                }
            }

            // Tapping the already selected option does nothing; only a change of selection
            // animates.
            if (selectedPosition != lastSelectedOptionPos) {
                // The new option animates in before the old one is deselected, and
                // lastSelectedOptionPos is updated last so deselectOption still receives the
                // previous position.
                selectOption(v, event);
                if (lastSelectedOptionPos != -1)
                    deselectOption(lastSelectedOptionPos);
                lastSelectedOptionPos = selectedPosition;
            }
            return false;   // return false so event gets propagated to other child elements
        }
        else
            return false;
    }


    private void selectOption(View option, MotionEvent ev) {
        // The tap point, relative to the option, becomes the centre of the 500 ms reveal.
        circularReveal(option.findViewById(R.id.revealView), (int) ev.getX(), (int) ev.getY(), 500);
        option.animate()
                .scaleX(1.06f)
                .scaleY(1.06f)
                .setDuration(250)
                .setInterpolator(new LinearOutSlowInInterpolator())
                .start();
        // 8 dp elevation lifts the selected option; deselectOption puts it back to 0.
        ViewCompat.setElevation(option, AppUtil.dpToPixel(8f));
        animateColorForSelectedOption((ViewGroup) option, colorBlack, colorWhite, 150);
        // Every selection calls this, but the buttons only animate in the first time.
        showAttachmentButtons();
    }


    private void deselectOption(int position) {
        ViewGroup last = options[position];
        last.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(250)
                .setInterpolator(new FastOutSlowInInterpolator())
                .start();
        ViewCompat.setElevation(last, 0f);

        // Fade and colour both run for 150 ms, matching the reveal and text colour timing in
        // selectOption.
        fadeOut(last.findViewById(R.id.revealView), 150);
        animateColorForSelectedOption(last, colorWhite, colorBlack, 150);
    }


    private void setAttachmentSelected(final ImageView btn) {
        final int animationDelay = 150;
        final int animationDuration = 150;

        // The button grows to 1.4x after a 150 ms delay over 150 ms, then shrinks back to 1x over
        // 250 ms.
        btn.animate()
                .scaleX(1.4f)
                .scaleY(1.4f)
                .setDuration(animationDuration)
                .setStartDelay(animationDelay)
                .setInterpolator(new FastOutSlowInInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // setStartDelay(0) is needed because a view's ViewPropertyAnimator keeps
                        // the 150 ms delay from the first animation.
                        btn.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .setStartDelay(0)
                        .setDuration(250)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .start();
                    }
                })
                .start();


        // The colour change uses the same delay and duration as the scale-up, so the tint reaches
        // colorPrimary as the button hits full size.
        ValueAnimator colorAnimator = animateAttachmentColor(btn, colorBlack, colorPrimary, animationDuration);
        colorAnimator.setStartDelay(animationDelay);
        colorAnimator.start();
    }


    private void setAttachmentDeselected(ImageView btn) {
        final int unselectedColor = ContextCompat.getColor(this, R.color.black_backdrop);
        btn.setColorFilter(unselectedColor);
        setImageViewAlpha(btn, false);
    }


    /**
     * Copies the title and top drawable of issue option optionPosition onto the option view at
     * optionViewPosition.
     */
    private void setLabels(int optionViewPosition, int optionPosition) {
        final Issue.IssueOption option = viewModel.getIssue().options[optionPosition];
        TextView txt = (TextView) options[optionViewPosition].findViewById(R.id.titleTextView);
        Drawable drawable = ContextCompat.getDrawable(this, option.drawableResID);

        txt.setText(option.title);
        txt.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }


    private void setupOptionButtons() {
        options[0] = (ViewGroup) findViewById(R.id.option1);
        options[1] = (ViewGroup) findViewById(R.id.option2);
        options[2] = (ViewGroup) findViewById(R.id.option3);

        options[0].setOnTouchListener(this);
        options[1].setOnTouchListener(this);
        options[2].setOnTouchListener(this);

        // With any count other than two, option views 0 to 2 are labelled from issue options 0 to
        // 2, so the issue needs at least three options there.
        if (viewModel.getIssue().options.length == 2) { // hide the middle button and pull the outer ones inwards
            options[1].setVisibility(View.GONE);
            final ConstraintLayout.LayoutParams paramsLeft = (ConstraintLayout.LayoutParams) options[0].getLayoutParams();
            paramsLeft.setMarginStart(AppUtil.dpToPixel(60f));
            options[0].setLayoutParams(paramsLeft);
            final ConstraintLayout.LayoutParams paramsRight = (ConstraintLayout.LayoutParams) options[2].getLayoutParams();
            paramsRight.setMarginEnd(AppUtil.dpToPixel(60f));
            options[2].setLayoutParams(paramsRight);

            // View 2 shows issue option 1, which is why the submit handler subtracts one for
            // position 2.
            setLabels(0, 0);
            setLabels(2, 1);

        }
        else {
            setLabels(0, 0);
            setLabels(1, 1);
            setLabels(2, 2);
        }
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void circularReveal(View view, int centerX, int centerY, int duration) {
        // Below Lollipop the reveal view just appears in colorPrimary, with no animation.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // no animation for versions below Lollipop
            view.setBackgroundColor(colorPrimary);
            view.setVisibility(View.VISIBLE);
        }
        else {
            // The radius is the view's diagonal, enough to cover it from any point inside; for
            // example 300 by 400 px gives 500.
            float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
            final Animator reveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, radius);
            reveal.setInterpolator(new LinearOutSlowInInterpolator());
            reveal.setDuration(duration);
            view.setBackgroundColor(colorPrimary);
            // Alpha is reset to 1 because fadeOut leaves the reveal view at alpha 0 when an option
            // is deselected.
            view.setAlpha(1.f);
            view.setVisibility(View.VISIBLE);
            reveal.start();
        }
    }


    private void fadeOut(final View view, int duration) {
        // A view that is already invisible is not faded again.
        if (view.getVisibility() != View.INVISIBLE) {
            view.animate()
                    .alpha(0f)
                    .setDuration(duration)
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animation.removeAllListeners();
                            // The view ends INVISIBLE, not GONE, so it keeps its size for the next
                            // reveal.
                            view.setVisibility(View.INVISIBLE);
                        }
                    })
                    .start();
        }
    }


    private void animateColorForSelectedOption(ViewGroup option, int colorFrom, int colorTo, int duration) {
        final TextView txt = (TextView) option.findViewById(R.id.titleTextView);
        // ArgbEvaluator blends the two colours channel by channel, so the text moves between black
        // and white without odd hues.
        final ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorFrom,
                colorTo);
        colorAnimator.setDuration(duration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                txt.setTextColor(color);
                // The compound drawable is tinted with the same colour on each frame, so the icon
                // and the text stay matched.
                OptixViewUtils.tintTextViewDrawables(txt, color);
            }
        });
        colorAnimator.start();
    }


    private void showAttachmentButtons() {
        final ImageView btns[] = {
                (ImageView) findViewById(R.id.positionBtn),
                (ImageView) findViewById(R.id.cameraBtn),
                (ImageView) findViewById(R.id.noteBtn)
        };

        // The first button's visibility stands for all three, so the entrance animation and click
        // listeners are set up only once.
        if (btns[0].getVisibility() != View.VISIBLE) {
            int animationDelay = 250;
            int animationDuration = 300;
            int color = ContextCompat.getColor(this, R.color.black_backdrop);

            for (ImageView btn : btns) {
                btn.setOnClickListener(this);
                OptixViewUtils.tintDrawable(btn.getDrawable(), color);

                btn.setAlpha(0f);
                btn.setVisibility(View.VISIBLE);
                btn.setTranslationY(-80f);

                btn.animate()
                        .alpha(1f)
                        .translationY(0f)
                        .setDuration(animationDuration)
                        .setStartDelay(animationDelay)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .start();

                // Each button starts later and runs longer than the one before: delays are 250,
                // 330 and 410 ms, durations 300, 450 and 600 ms.
                animationDelay += 80;
                animationDuration += 150;
            }
        }
    }


    /**
     * Sets the view to full alpha right away and returns an animator that is not yet started, so
     * the caller can add a start delay first.
     */
    private ValueAnimator animateAttachmentColor(final ImageView imageView, int colorFrom, int colorTo, int duration) {
        setImageViewAlpha(imageView, true);
        final ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                colorFrom,
                colorTo);
        colorAnimator.setDuration(duration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int color = (int) animator.getAnimatedValue();
                imageView.setColorFilter(color);
            }
        });

        return colorAnimator;
    }


    /**
     * Full alpha for an attached item, 0.478 for one without an attachment.
     */
    public void setImageViewAlpha(ImageView imageView, boolean enabled){
        if(enabled){
            imageView.setAlpha(1f);
        }else{
            imageView.setAlpha(.478f);
        }
    }
}
