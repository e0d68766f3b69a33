/*
 * Fetches one survey question from UserRepository and asks the attached view to show it. It then
 * sends the user's answer or decline back to the repository and reports the result to the view.
 * Every subscription goes into one CompositeDisposable, which onViewDetached clears, so pending
 * work is dropped when the view leaves.
 */
package prilatia.net.optixapp.user.survey;

import android.support.annotation.NonNull;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.Lifecycle;

import timber.log.Timber;

final class NPSViewModel implements NPSLifecycle.ViewModel {

    private NPSLifecycle.View view;
    private CompositeDisposable disposable;
    private SurveyQuestion surveyQuestion;

    private final UserRepository userRepository;

    NPSViewModel(UserRepository userRepository) {
        this.disposable = new CompositeDisposable();
        this.userRepository = userRepository;
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View callback) {
        // Attaching starts the fetch immediately, so the view must be ready to show a dialog.
        view = (NPSLifecycle.View) callback;
        obtainSurveyQuestion();
    }

    @Override
    public void onViewDetached() {
        // clear() disposes the current subscriptions but keeps the container usable, so a later
        // attach can add new ones.
        disposable.clear();
        view = null;
    }

    @Override
    public void obtainSurveyQuestion() {
        // The question is shown one second after the repository emits it. A fetch error is only
        // logged, and no dialog appears.
        disposable.add(userRepository.obtainSurveyQuestion()
            .delay(1, TimeUnit.SECONDS)
            .subscribe(new Consumer<SurveyQuestion>() {
                @Override
                public void accept(@NonNull SurveyQuestion question) throws Exception {
                    // The question is kept so that a later answer can refer to it.
                    NPSViewModel.this.surveyQuestion = question;
                    NPSViewModel.this.view.showNPSScoreDialog(surveyQuestion);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    Timber.e(throwable);
                }
            })
        );
    }

    @Override
    public void answerSurveyQuestion(final String answer1, String answer2, final boolean declined) {
        // Before any question has arrived, an answer or decline is ignored.
        if (surveyQuestion != null) {
            disposable.add(userRepository.answerSurveyQuestion(surveyQuestion, answer1, answer2, declined)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean aBoolean) throws Exception {
                        // Only a real answer shows the thank-you message; a decline is just
                        // logged.
                        if (!declined) {
                            NPSViewModel.this.view.surveyAnswered("Thank you for answering!");
                        }
                        else {
                            Timber.i("NPS dismissed");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors from either an answer or a decline are shown to the user.
                        NPSViewModel.this.view.showNPSError(throwable);
                        Timber.e(throwable);
                    }
                }));
        }
    }
}
