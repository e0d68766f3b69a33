/*
 * Sets the contract between the NPS view and view model: the view shows the dialog, the thank-you
 * and errors, and the view model fetches and answers questions.
 */
package prilatia.net.optixapp.user.survey;

import prilatia.net.optixapp.utilities.Lifecycle;

interface NPSLifecycle {

    interface View extends Lifecycle.View {

        void showNPSScoreDialog(SurveyQuestion question);
        void surveyAnswered(String message);
        void showNPSError(Throwable throwable);

    }

    interface ViewModel extends Lifecycle.ViewModel {

        void obtainSurveyQuestion();
        void answerSurveyQuestion(String answer1, String answer2, boolean declined);

    }

}
