/*
 * Shows a two-page NPS dialog. The first page takes a 0–10 score on a seek bar, and the second
 * takes written feedback. OK on the score page opens the feedback page, and Back returns to the
 * score page. Done sends the rating and text through NPSScoreDialogInterface.onAnswer. Closing the
 * dialog without Done reports onDismiss when the fragment is destroyed. The question comes from
 * the argument bundle, and every view field stays null when no question is present.
 */
package prilatia.net.optixapp.user.survey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.utilities.OptixViewUtils;
import prilatia.net.optixapp.widgets.SegmentedSeekBar;

public class NPSDialogFragment extends DialogFragment {
    /**
     * Holds the last seek bar progress, starting at 0, and is sent with onAnswer.
     */
    private int rating = 0;
    /**
     * Set only by the Done button; onDestroy reads it to tell an answer from a decline.
     */
    private boolean answered = false;
    private SurveyQuestion question;

    private NPSScoreDialogInterface dialogInterface;
    private TextView npsTitle;
    private View scoreLayout;
    private View feedbackLayout;
    private Button cancelButton;
    private Button okButton;

    /**
     * Keeping the question in the argument bundle lets it survive when the fragment manager
     * re-creates the fragment; onCreate reads it back under the same key.
     */
    public static NPSDialogFragment newInstance(SurveyQuestion question) {
        NPSDialogFragment f = new NPSDialogFragment();

        Bundle args = new Bundle();
        args.putParcelable("question", question);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        question = getArguments().getParcelable("question");
    }

    @Override
    public void onDetach() {
        // In the fragment lifecycle onDestroy runs before onDetach, so the decline callback still
        // reaches the listener before it is cleared here.
        dialogInterface = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the dialog without answering counts as declining the survey
        if (!answered && dialogInterface != null) {
            dialogInterface.onDismiss(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tap outside the dialog does not close it, so it closes only through its buttons or
        // other system dismissal.
        getDialog().setCanceledOnTouchOutside(false);

        View contentView = inflater.inflate(R.layout.fragment_nps_score_dialog, container, false);

        // Window features must be requested before content is added to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // With no question the dialog closes at once, and the view fields stay null, so both show
        // methods return early.
        if (question == null) {
            dismiss();
        }
        else {
            npsTitle = contentView.findViewById(R.id.nps_title);
            scoreLayout = contentView.findViewById(R.id.scoreContent);
            feedbackLayout = contentView.findViewById(R.id.feedbackContent);
            cancelButton = contentView.findViewById(R.id.dialogCancelButton);
            okButton = contentView.findViewById(R.id.dialogOKButton);
            // Done stays disabled until the user moves the seek bar to a score.
            okButton.setEnabled(false);

            showScoreContent(true);
        }

        return contentView;
    }

    public void setDialogInterface(NPSScoreDialogInterface dialogInterface) {
        this.dialogInterface = dialogInterface;
    }

    /**
     * Switches to the feedback page, and reuses the same two buttons as Back and Done.
     */
    private void showFeedbackContent() {
        if (question == null || scoreLayout == null || feedbackLayout == null
                || cancelButton == null || okButton == null || npsTitle == null) {
            return;
        }

        scoreLayout.setVisibility(View.GONE);
        feedbackLayout.setVisibility(View.VISIBLE);
        npsTitle.setText(question.getQuestion2());

        final EditText feedbackEdit = feedbackLayout.findViewById(R.id.editTextView);
        // Done is enabled only while the feedback text is not empty.
        feedbackEdit.addTextChangedListener(new OptixViewUtils.TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableDoneButton(s.length() > 0);
            }
        });
        feedbackEdit.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(feedbackEdit, InputMethodManager.SHOW_IMPLICIT);

        // Back hides the keyboard and returns to the score page without rebuilding it, so the
        // chosen score and the thumb stay as they were.
        cancelButton.setText(R.string.NPSFragment_back);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OptixViewUtils.closeKeyboard(getActivity(), feedbackEdit);
                showScoreContent(false);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag before dismiss keeps onDestroy from also reporting a decline.
                answered = true;
                if (dialogInterface != null) {
                    dialogInterface.onAnswer(NPSDialogFragment.this, rating, feedbackEdit.getText().toString());
                }
                dismiss();
            }
        });

        // The text box keeps its text across a Back and return, so Done starts enabled when text
        // is already there.
        if (feedbackEdit.getText().length() > 0) {
            enableDoneButton(true);
        }
        else {
            enableDoneButton(false);
        }
    }

    /**
     * When initialize is true the number row is built, the thumb is hidden and the listener is
     * set. When it is false the user is coming back from feedback after picking a score, so OK is
     * enabled again. For example, picking 8, going forward and pressing Back leaves rating at 8
     * with OK enabled.
     */
    private void showScoreContent(boolean initialize) {
        if (question == null || scoreLayout == null || feedbackLayout == null
                || cancelButton == null || okButton == null || npsTitle == null) {
            return;
        }

        scoreLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setVisibility(View.GONE);
        npsTitle.setText(question.getQuestion1());

        final TextView negativeDescription = scoreLayout.findViewById(R.id.negativeTextView);
        negativeDescription.setText(question.getMinLabel());
        final TextView positiveDescription = scoreLayout.findViewById(R.id.positiveTextView);
        positiveDescription.setText(question.getMaxLabel());

        if (initialize) {
            final LinearLayout numberLayout = scoreLayout.findViewById(R.id.numberLayout);
            // An index of -1 matches no number, so no number is highlighted before the first pick.
            setNumberList(numberLayout, -1);

            SegmentedSeekBar seekBar = scoreLayout.findViewById(R.id.seekbar);
            showSeekBar(seekBar, false);
            // Each progress change re-highlights the number row, recolours the end labels, enables
            // OK and stores the rating.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    setNumberList(numberLayout, progress);
                    setScoreDescriptionTextViewColor(positiveDescription, negativeDescription, progress);

                    if (okButton.isEnabled() == false) {
                        enableDoneButton(true);
                    }
                    rating = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The thumb becomes visible only once the user first touches the bar.
                    showSeekBar(seekBar, true);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
        else {
            enableDoneButton(true);
        }

        // On this page the left button closes the dialog. Because answered is still false,
        // onDestroy then reports a decline.
        cancelButton.setText(R.string.NPSFragment_dismiss);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // OK here only moves on to the feedback page; submission happens there.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFeedbackContent();
            }
        });
    }

    /**
     * Enabled shows the primary colour and disabled shows a faded colour.
     */
    private void enableDoneButton(boolean enable) {
        okButton.setEnabled(enable);
        if (enable) {
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
        else {
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black_quaternary));
        }
    }

    private void showSeekBar(SeekBar seekBar, boolean enable) {
        if (seekBar == null) {
            return;
        }

        if (enable) {
            // mutate() gives this thumb its own drawable state, so the alpha change does not reach
            // other views that share the drawable. Alpha 255 is fully visible and 0 is hidden.
            seekBar.getThumb().mutate().setAlpha(255);
        }
        else {
            seekBar.getThumb().mutate().setAlpha(0);
        }
    }

    /**
     * Rebuilds eleven equal-width labels, 0 to 10, and colours only the one equal to
     * selectedIndex. For example, progress 3 highlights "3".
     */
    private void setNumberList(LinearLayout parent, int selectedIndex) {
        if (parent == null) {
            return;
        }

        parent.removeAllViews();
        for (int i = 0; i <= 10; i++) {
            TextView numberView = new TextView(getContext());
            numberView.setText(String.valueOf(i));
            numberView.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            numberView.setLayoutParams(param);

            parent.addView(numberView);

            if (selectedIndex == i) {
                numberView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }
            else {
                numberView.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
            }
        }
    }

    private void setScoreDescriptionTextViewColor(TextView positiveDescription, TextView negativeDescription, int selectedIndex) {
        if (positiveDescription == null || negativeDescription == null) {
            return;
        }

        // Score 0 highlights the low-end label and 10 the high-end label; any score between them
        // leaves both in the secondary colour.
        if (selectedIndex == 0) {
            negativeDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            positiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
        }
        else if (selectedIndex == 10) {
            positiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            negativeDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
        }
        else {
            negativeDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
            positiveDescription.setTextColor(ContextCompat.getColor(getContext(), R.color.black_secondary));
        }
    }

    /**
     * onAnswer fires on Done; onDismiss fires when the fragment is destroyed unanswered with the
     * listener still set.
     */
    interface NPSScoreDialogInterface {
        void onAnswer(NPSDialogFragment dialog, int rating, String feedback);
        void onDismiss(NPSDialogFragment dialog);
    }
}
