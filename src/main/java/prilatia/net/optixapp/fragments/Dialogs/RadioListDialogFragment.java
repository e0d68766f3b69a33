/*
 * Shows a list of strings as single-choice rows and reports the chosen string and its index to the
 * host activity. newInstance stores the title, subtitle, values, starting index and fragmentId in
 * the arguments, and onCreate reads them back. onCreateView wires a RadioListAdapter whose
 * selectedIndex is kept in step with this fragment's own selectedIndex. A scroll listener toggles
 * top and bottom border views through hideBorder to show whether more rows lie above or below, and
 * short lists shrink to their content. OK sends the current choice; Cancel only dismisses.
 */
package prilatia.net.optixapp.fragments.Dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.adapters.RadioListAdapter;

public class RadioListDialogFragment extends DialogFragment{

    private Context mContext;
    private String titleText;
    private String subtitleText;
    private ArrayList<String> valuesArrayList;
    private EditText editText;
    private boolean singleLineMode = true;
    /**
     * Starting row from the arguments, then the last tapped row; -1 means nothing is chosen, which
     * makes OK return an empty string.
     */
    private int selectedIndex;
    private int fragmentId;
    private RadioListDialogInterface dialogInterface;
    private View topBorder;
    private View bottomBorder;
    /**
     * Read only in hideBorder and never reassigned, so it stays 0.
     */
    private int preLast = 0;

    public RadioListDialogFragment() {
        // Required empty public constructor
    }

    public static RadioListDialogFragment newInstance(String title, String subtitle, ArrayList<String> stringList,
                                                      int index, int fragmentId) {
        RadioListDialogFragment f = new RadioListDialogFragment();

        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putStringArrayList("stringList", stringList);
        args.putInt("index", index);
        args.putInt("fragmentId", fragmentId);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = getArguments().getString("title");
        subtitleText = getArguments().getString("subtitle");
        valuesArrayList = getArguments().getStringArrayList("stringList");
        selectedIndex = getArguments().getInt("index");

        fragmentId = getArguments().getInt("fragmentId");
    }

    @Override
    public void onAttach(Activity activity) {
        this.mContext = activity;
        // The listener is always the host activity here; the cast throws ClassCastException when
        // the activity does not implement RadioListDialogInterface.
        this.dialogInterface = (RadioListDialogInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.dialogInterface = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        // Only defers to the superclass; mContext and dialogInterface are set in
        // onAttach(Activity).
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_radio_list_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        final TextView titleTextView = (TextView) v.findViewById(R.id.dialogTitleTextView);
        final TextView subtitleTextView = (TextView) v.findViewById(R.id.dialogSubtitleTextView);

        // Starts with the top border shown and the bottom hidden; onScroll then adjusts both for
        // the actual position.
        topBorder = v.findViewById(R.id.borderTop);
        topBorder.setVisibility(View.VISIBLE);
        bottomBorder = v.findViewById(R.id.borderBottom);
        bottomBorder.setVisibility(View.INVISIBLE);

        // ListView

        ListView listView = (ListView) v.findViewById(R.id.dialogListView);

        final RadioListAdapter adapter = new RadioListAdapter(mContext, valuesArrayList, selectedIndex);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Both copies of the index change together. The adapter's copy decides which radio
                // is drawn as checked after notifyDataSetChanged, and the fragment's copy is what
                // OK reports.
                adapter.selectedIndex = position;
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // firstVisibleItem + visibleItemCount is one past the last visible row, so it
                // equals totalItemCount exactly when the end of the list is on screen.
                int lastItem = firstVisibleItem + visibleItemCount;

                hideBorder(lastItem, totalItemCount, firstVisibleItem);
            }
        });

        setListViewHeightBasedOnChildren(listView, valuesArrayList.size());

        if (subtitleText != null && subtitleText.isEmpty() == false)
        {
            subtitleTextView.setText(subtitleText);
        }
        else
        {
            subtitleTextView.setVisibility(View.GONE);
        }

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
            @Override
            public void onClick(View view) {

                String value = "";

                // Any index of -1 or lower yields an empty value, and the index is passed through
                // unchanged.
                if (selectedIndex > -1)
                    value = valuesArrayList.get(selectedIndex);

                dialogInterface.onReturnSingleSelection(RadioListDialogFragment.this, value, selectedIndex
                , fragmentId);
                dismiss();
            }
        });

        // Scrolls the list so the preselected row is in view when the dialog opens.
        listView.setSelection(selectedIndex);

        return v;
    }

    /**
     * For 10 rows: with rows 0-4 visible, last is 5 and first is 0, so the top is hidden and the
     * bottom shown. Rows 3-7 show both borders. Rows 5-9 give last 10 == total, so the top is
     * shown and the bottom hidden. A list that fits entirely also ends with the top shown and the
     * bottom hidden. An empty list (0 == 0, with preLast 0) changes nothing.
     */
    public void hideBorder(int lastItemPosition, int totalItemCount, int firstVisibleItemPosition) {
        if(lastItemPosition == totalItemCount){
            if (preLast != lastItemPosition)
            {
                topBorder.setVisibility(View.VISIBLE);
                bottomBorder.setVisibility(View.INVISIBLE);
            }
        }
        else if (firstVisibleItemPosition == 0)
        {
            topBorder.setVisibility(View.INVISIBLE);
            bottomBorder.setVisibility(View.VISIBLE);

        }
        else
        {
            topBorder.setVisibility(View.VISIBLE);
            bottomBorder.setVisibility(View.VISIBLE);
        }
    }

    public String getTitle()
    {
        // Returns an empty string rather than null when no title was given.
        return (titleText == null) ? "" : titleText;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, int itemSize) {
        // With fewer than 4 items, the list becomes full width with WRAP_CONTENT height, so the
        // dialog hugs its rows. From 4 items up, the layout's own size is kept: 3 items wrap, 4
        // keep the layout height.
        if (itemSize < 4)
        {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Implemented by the host activity; valueIndex is -1 with an empty value when nothing was
     * chosen.
     */
    public interface RadioListDialogInterface {

        void onReturnSingleSelection(RadioListDialogFragment dialog, String value, int valueIndex, int fragmentId);
    }
}
