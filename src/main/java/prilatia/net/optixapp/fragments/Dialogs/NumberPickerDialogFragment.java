/*
 * Shows a single-column NumberPicker whose rows are labels built from a list of integers, and
 * hands the chosen integer back to a listener. newInstance packs the title, values, starting index
 * and fragmentId into the arguments Bundle, onCreate unpacks them, onAttach picks the listener,
 * and onCreateView builds the labels and wires the picker and buttons. The scroll and value-change
 * callbacks share durationPickerSelectedIndex and durationPickerIsScrolling, so the index that OK
 * reports is the row the wheel settled on. fragmentId chooses how values are labelled and is
 * echoed back, so one listener can tell several pickers apart.
 */
package prilatia.net.optixapp.fragments.Dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.schedule.ScheduleCreateActivity;
import prilatia.net.optixapp.fragments.PlanListingFragment;
import prilatia.net.optixapp.utilities.AppUtil;

public class NumberPickerDialogFragment extends DialogFragment implements NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener {

    private Context mContext;
    private String titleText;
    private ArrayList<Integer> durationPickerIntValues;
    private NumberPicker durationPicker;
    /**
     * Starting row from the arguments; it should be a valid position in durationPickerIntValues.
     */
    private int selectedIndex;

    /**
     * Follows the wheel after onCreate seeds it from selectedIndex, and is the index that OK
     * reports.
     */
    private int durationPickerSelectedIndex = 0;
    /**
     * True from the first non-idle scroll state until the wheel goes idle; while it is set,
     * onValueChange ignores intermediate values.
     */
    private boolean durationPickerIsScrolling = false;
    /**
     * Receives the result; it is null between onDetach and the next attach.
     */
    private NumberPickerDialogInterface dialogInterface;
    private int fragmentId = 0;

    public NumberPickerDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle rather than fields, so the framework can rebuild the dialog with
     * the same data after recreating it through the empty constructor.
     */
    public static NumberPickerDialogFragment newInstance(String title, ArrayList<Integer> stringList,
                                                         int index, int fragmentId ) {
        NumberPickerDialogFragment f = new NumberPickerDialogFragment();

        Bundle args = new Bundle();

        args.putString("title", title);
        args.putIntegerArrayList("stringList", stringList);
        args.putInt("index", index);
        args.putInt("fragmentId", fragmentId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = getArguments().getString("title");
        durationPickerIntValues = getArguments().getIntegerArrayList("stringList");
        selectedIndex = getArguments().getInt("index");
        // Seeding the tracked index means pressing OK without touching the wheel returns the
        // starting row.
        durationPickerSelectedIndex = selectedIndex;
        fragmentId = getArguments().getInt("fragmentId");
    }

    @Override
    public void onScrollStateChange(NumberPicker picker, int scrollState) {
        switch (scrollState)
        {
            // Once the wheel stops, its value is the settled row index, so it is read here instead
            // of trusting the values passed to onValueChange during the fling.
            case NumberPicker.OnScrollListener.SCROLL_STATE_IDLE:

                if (picker == durationPicker)
                {
                    durationPickerSelectedIndex = picker.getValue();

                    int val =durationPickerIntValues.get(durationPickerSelectedIndex);
                    durationPickerIsScrolling = false;
                }

                break;

            default:

                if (picker == durationPicker) {
                    durationPickerIsScrolling = true;
                }

                break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Records value changes that arrive with no scroll in progress; during a scroll, the idle
        // branch of onScrollStateChange records the final index instead.
        if (picker == durationPicker && !durationPickerIsScrolling) {
            durationPickerSelectedIndex = newVal;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        this.mContext = activity;

        // A target fragment, when one is set, takes priority over the host. Either way, the cast
        // throws ClassCastException if the chosen object does not implement
        // NumberPickerDialogInterface.
        if (getTargetFragment() != null)
        {
            this.dialogInterface = (NumberPickerDialogInterface) getTargetFragment();
        }
        else
        {
            this.dialogInterface = (NumberPickerDialogInterface) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.dialogInterface = null;
        super.onDetach();
    }

    /**
     * Makes the same listener choice as onAttach(Activity) for the Context overload; if both run,
     * they reach the same result.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;

        if (getTargetFragment() != null)
        {
            this.dialogInterface = (NumberPickerDialogInterface) getTargetFragment();
        }
        else
        {
            this.dialogInterface = (NumberPickerDialogInterface) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_number_picker_dialog, container, false);
        // Removes the dialog's own title bar, so the layout's title TextView is the only heading.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final TextView titleTextView = (TextView) v.findViewById(R.id.dialogTitleTextView);
        final TextView subtitleTextView = (TextView) v.findViewById(R.id.dialogSubtitleTextView);

        String[] durationPickerStringValue = new String[durationPickerIntValues.size()];

        // Each integer gets a label chosen by fragmentId. With id 1, -1 shows as "Closed" and
        // other values show as a duration, so [-1, 30] gives "Closed" and the duration text for
        // 30. Ids 2, 10 and 11 use the schedule, monthly and yearly formatters. Any other id
        // leaves the slot null.
        for (int i = 0; i<durationPickerIntValues.size(); i++)
        {
            if (fragmentId == 1) {
                if (durationPickerIntValues.get(i) == -1) {
                    durationPickerStringValue[i] = "Closed";
                } else {
                    durationPickerStringValue[i] = AppUtil.durationLongStringOneDigit(mContext, durationPickerIntValues.get(i));
                }
            }
            else
                if (fragmentId == 2) {
                durationPickerStringValue[i] = ScheduleCreateActivity.getWhenString(mContext, durationPickerIntValues.get(i));
                }
            else
            if (fragmentId == 10) {
                durationPickerStringValue[i] = PlanListingFragment.getWhenMonthlyString(mContext, durationPickerIntValues.get(i));
            }
            else
            if (fragmentId == 11) {
                durationPickerStringValue[i] = PlanListingFragment.getWhenYearlyString(mContext, durationPickerIntValues.get(i));
            }

        }

        // durationPicker
        durationPicker = (NumberPicker) v.findViewById(R.id.durationPicker);
        // Picker values are row indexes from 0 to size-1, shown through the displayed labels; for
        // 3 values the range is 0..2. Wrapping is off, so the wheel stops at both ends.
        durationPicker.setWrapSelectorWheel(false);
        durationPicker.setOnValueChangedListener(this);
        durationPicker.setOnScrollListener(this);
        durationPicker.setDisplayedValues(durationPickerStringValue);
        durationPicker.setMaxValue(durationPickerIntValues.size() - 1);
        durationPicker.setMinValue(0);
        durationPicker.setValue(selectedIndex);
        AppUtil.setNumberPickerTextColor(durationPicker, R.color.black_secondary);
        AppUtil.setDividerColor(durationPicker, (ColorDrawable) ResourcesCompat.getDrawable(getResources(), R.color.colorPrimary, null));

        // Keeps the layout's default title when none, or an empty one, was given.
        if (titleText != null && titleText.isEmpty() == false) {
            titleTextView.setText(titleText);
        }

        Button cancelButton = (Button) v.findViewById(R.id.dialogCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button okButton = (Button) v.findViewById(R.id.dialogOKButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            // Calls the listener before closing. For example, values [15, 30, 45] settled on row 2
            // report 45 and 2 together with fragmentId.
            @Override
            public void onClick(View view) {
                // value and the index argument both come from the tracked position.
                dialogInterface.onReturnNumber(NumberPickerDialogFragment.this, durationPickerIntValues.get(durationPickerSelectedIndex)
                , durationPickerSelectedIndex, fragmentId);
                dismiss();
            }
        });

        return v;
    }


    /**
     * Implemented by the target fragment or the host activity; fragmentId tells the implementer
     * which picker answered.
     */
    public interface NumberPickerDialogInterface {
        void onReturnNumber(NumberPickerDialogFragment dialog, int value,
                            int selectedIndex, int fragmentId);
    }
}
