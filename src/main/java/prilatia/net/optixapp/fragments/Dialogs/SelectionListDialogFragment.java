/*
 * Shows a list of strings as multi-choice rows and reports every chosen string with its index to
 * the host activity. newInstance stores the title, subtitle, values, starting index list,
 * fragmentId and whether an empty choice is allowed. onCreate reads these and builds the
 * SelectionListAdapter, whose selectedIndexes list is the one shared record of the selection. Row
 * taps toggle entries in that list and re-check the OK button through enableOkButton, and OK maps
 * the indexes back to strings. The dialog reuses the radio-list layout and the same border and
 * height logic as RadioListDialogFragment, except that reaching the end of the list hides both
 * borders.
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
import prilatia.net.optixapp.adapters.SelectionListAdapter;

public class SelectionListDialogFragment extends DialogFragment{

    private Context mContext;
    private String titleText;
    private String subtitleText;
    private ArrayList<String> valuesArrayList;
    private EditText editText;
    private boolean singleLineMode = true;
    private int fragmentId;
    private SelectionListDialogInterface dialogInterface;
    private View topBorder;
    private View bottomBorder;
    private int preLast = 0;
    /**
     * When false, OK is disabled while nothing is selected.
     */
    private boolean allowEmptyField = false;

    private Button okButton;

    /**
     * Created in onCreate; the click handlers read and change its selectedIndexes directly.
     */
    private SelectionListAdapter adapter;

    public SelectionListDialogFragment() {
        // Required empty public constructor
    }

    public static SelectionListDialogFragment newInstance(String title, String subtitle, ArrayList<String> stringList,
                                                          ArrayList<Integer> indexes, int fragmentId, boolean allowedEmptyField) {
        SelectionListDialogFragment f = new SelectionListDialogFragment();

        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putStringArrayList("stringList", stringList);
        args.putIntegerArrayList("index", indexes);
        args.putInt("fragmentId", fragmentId);
        args.putBoolean("allow_empty_field", allowedEmptyField);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = getArguments().getString("title");
        subtitleText = getArguments().getString("subtitle");
        valuesArrayList = getArguments().getStringArrayList("stringList");
        fragmentId = getArguments().getInt("fragmentId", 0);
        allowEmptyField = getArguments().getBoolean("allow_empty_field", false);
        ArrayList<Integer>  selectedIndexes = getArguments().getIntegerArrayList("index");

        // mContext is already set here, because the framework attaches a fragment before calling
        // onCreate.
        adapter = new SelectionListAdapter(mContext, valuesArrayList, selectedIndexes);
    }

    @Override
    public void onAttach(Activity activity) {
        this.mContext = activity;
        // The host activity must implement SelectionListDialogInterface, or the cast throws
        // ClassCastException.
        this.dialogInterface = (SelectionListDialogInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        this.dialogInterface = null;
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        // Only defers to the superclass; mContext and dialogInterface come from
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

        topBorder = v.findViewById(R.id.borderTop);
        topBorder.setVisibility(View.VISIBLE);
        bottomBorder = v.findViewById(R.id.borderBottom);
        bottomBorder.setVisibility(View.INVISIBLE);

        // ListView

        ListView listView = (ListView) v.findViewById(R.id.dialogListView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // toggle selection for the position passed on
                if (adapter.selectedIndexes.contains(position))
                {
                    // The Integer cast makes remove drop the matching value rather than the
                    // element at that position. With [0, 3] selected, tapping row 3 removes the
                    // value 3 and leaves [0], whereas remove(3) as an index would be out of range.
                    adapter.selectedIndexes.remove((Integer)position);
                }
                else
                {
                    // New choices go to the end, so the list holds indexes in tap order, not row
                    // order.
                    adapter.selectedIndexes.add(position);
                }
                adapter.notifyDataSetChanged();
                // Re-checks OK after every toggle; deselecting the last chosen row disables it
                // unless an empty choice is allowed.
                enableOkButton(adapter.selectedIndexes.size());
            }
        });

        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // One past the last visible row, so it equals totalItemCount once the end of the
                // list is on screen.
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

        // Kept in a field because enableOkButton changes it both from the row click handler and at
        // the end of this method.
        okButton = (Button) v.findViewById(R.id.dialogOKButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<String> selectedValuesList = new ArrayList<String>();
                // Values follow the order of selectedIndexes; values [A, B, C] with indexes [2, 0]
                // give [C, A].
                for (int i : adapter.selectedIndexes)
                {
                    selectedValuesList.add(valuesArrayList.get(i));
                }

                // The adapter's own list is passed as valueIndex, so the listener receives the
                // same list object that the adapter holds.
                dialogInterface.onReturnSelection(SelectionListDialogFragment.this, selectedValuesList,
                        adapter.selectedIndexes, fragmentId);
                dismiss();
            }
        });


        // This call must come after okButton is assigned, because enableOkButton uses that field.
        // It sets the starting enabled state from the preselected indexes.
        enableOkButton(adapter.selectedIndexes.size());

        return v;
    }

    private void enableOkButton(int size)
    {
        // A size of 0 with allowEmptyField false gives a disabled button dimmed to 0.56 alpha. Any
        // selection, or allowEmptyField true, gives an enabled button at full opacity.
        if (size <=0 && allowEmptyField == false)
        {
            okButton.setEnabled(false);
            okButton.setAlpha(0.56f);
        }
        else
        {
            okButton.setEnabled(true);
            okButton.setAlpha(1.0f);
        }
    }

    /**
     * Uses the same positions as the radio dialog, but hides both borders at the end of the list.
     * For 10 rows, rows 5-9 visible hides both, rows 0-4 show only the bottom, and rows 3-7 show
     * both. Because preLast stays 0, an empty list leaves the borders as they were.
     */
    public void hideBorder(int lastItemPosition, int totalItemCount, int firstVisibleItemPosition) {
        if(lastItemPosition == totalItemCount){
            if (preLast != lastItemPosition)
            {
                topBorder.setVisibility(View.INVISIBLE);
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
        return (titleText == null) ? "" : titleText;
    }

    public static void setListViewHeightBasedOnChildren(ListView listView, int itemSize) {
        // With fewer than 4 items, the list is full width and wraps its content height; otherwise
        // the layout's own size is kept.
        if (itemSize < 4)
        {
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Implemented by the host activity; value and valueIndex line up position by position.
     */
    public interface SelectionListDialogInterface {

        void onReturnSelection(SelectionListDialogFragment dialog, ArrayList<String> value, ArrayList<Integer> valueIndex, int fragmentId);
    }
}
