/*
 * Links an activity to the NPS survey flow. On attach it builds an NPSViewModel, which fetches a
 * question and calls showNPSScoreDialog here. The dialog reports an answer or a decline back
 * through this class, which passes it to the view model and logs an nps_score analytics event; the
 * view model then calls surveyAnswered or showNPSError. onAttach must run before any callback,
 * since they all use the activity and view model it sets.
 */
package prilatia.net.optixapp.user.survey;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.analytics.Analytics;

public final class NPSActivityDelegate implements NPSLifecycle.View, NPSDialogFragment.NPSScoreDialogInterface {

    private GenericActivity activity;
    private NPSViewModel viewModel;

    @Inject
    UserRepository userRepository;

    public void onAttach(GenericActivity activity) {
        this.activity = activity;

        // Injection runs only while the field is empty, so a repository set before attaching is
        // kept.
        if (userRepository == null) {
            PrilatiaApplication.appComponent(activity).inject(this);
        }

        // A new view model is made on every attach, and onViewAttached starts the question fetch
        // at once.
        viewModel = new NPSViewModel(userRepository);
        viewModel.onViewAttached(this);
    }

    public void onDetach() {
        viewModel.onViewDetached();

        this.activity = null;
    }

    // NPS Lifecycle View methods

    @Override
    public void showNPSScoreDialog(SurveyQuestion question) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Checking the tag first stops a second score dialog from stacking if a question arrives
        // while one is still showing.
        Fragment f = fm.findFragmentByTag("npsScore");
        if (f == null) {
            NPSDialogFragment fr = NPSDialogFragment.newInstance(question);
            fr.setDialogInterface(this);
            fr.show(fm, "npsScore");
        }
    }

    // NPS Score dialog interface

    @Override
    public void onAnswer(NPSDialogFragment dialog, int rating, String feedback) {
        // The rating is sent as text, so 7 becomes "7", with the feedback as the second answer and
        // declined false.
        viewModel.answerSurveyQuestion(rating+"", feedback, false);
        Map<String, String> params = new HashMap<>(1);
        params.put("action", "answered");
        Analytics.Companion.getInstance(activity).trackEvent("nps_score", params);
    }

    @Override
    public void onDismiss(NPSDialogFragment dialog) {
        // A decline sends two empty answers with declined true. Both paths log the same event name
        // and differ only in the action value.
        viewModel.answerSurveyQuestion("", "", true);
        Map<String, String> params = new HashMap<>(1);
        params.put("action", "declined");
        Analytics.Companion.getInstance(activity).trackEvent("nps_score", params);
    }

    // View methods

    @Override
    public void surveyAnswered(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNPSError(Throwable throwable) {
        String okTitle = activity.getString(R.string.apiError_OK);
        // The OK button's Runnable is empty, so pressing OK runs nothing beyond what the error
        // dialog itself does.
        ApiErrorDialogButton okAction = new ApiErrorDialogButton(okTitle, new Runnable() {
            @Override
            public void run() {
            }
        });

        // Network errors pass their own code, message and detail. Any other error uses code 999, a
        // fixed message, and the throwable's message as the detail.
        if (throwable instanceof VolleyNetworkException) {
            VolleyNetworkException exception = (VolleyNetworkException) throwable;
            new ApiErrorDialogUtil(activity, exception.code, exception.message, exception.detail, null, okAction, null, null);
        }
        else {
            new ApiErrorDialogUtil(activity, 999, "Error processing survey.", throwable.getMessage(), null, okAction, null, null);
        }
    }
}
