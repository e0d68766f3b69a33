/*
 * Builds a screen of release-note rows and closes the host activity from its button. onCreateView
 * inflates the container layout, appends one row through addReleaseNoteItem and wires the button
 * to finish the activity.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilatia.net.optixapp.R;

/**
 * This fragment represents an informational list of the updates to OptiX with this new release.
 */
//---------------------------------------------------------------------------------------------------------------------
//| Class: MultipleReleaseNotesFragment
//---------------------------------------------------------------------------------------------------------------------
public class MultipleReleaseNotesFragment extends Fragment
{
    /**
     * Factory with an empty argument bundle; this fragment reads no arguments.
     */
    public static MultipleReleaseNotesFragment instance()
    {
        Bundle args = new Bundle();
        MultipleReleaseNotesFragment fr = new MultipleReleaseNotesFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_multiple_release_notes, container, false);

        //| Get the layout to add these new items to.
        LinearLayout releaseNotesItemLayout = (LinearLayout)view.findViewById(R.id.release_notes_item_layout);

        // Each call appends one row below the earlier ones, so rows appear in call order.
        addReleaseNoteItem(inflater, releaseNotesItemLayout, R.drawable.ic_large_checkin,
                        "Daily check-ins", "If you have a plan with daily access, check into your venue from the home screen by tapping the checkmark icon.");

        Button nextButton = (Button)view.findViewById(R.id.release_notes_button);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // getActivity() returns null once the fragment is detached, so a late click does
                // nothing instead of throwing.
                if (getActivity() != null)
                {
                    getActivity().finish();
                }
            }
        });

        return view;
    }

    /**
     * Fills the icon, title and subtitle of one row; the ids are looked up inside that row rather
     * than the whole screen, so repeated rows do not collide.
     */
    public void addReleaseNoteItem(LayoutInflater inflater, LinearLayout parent,
                                   int imageResource, String title, String subTitle)
    {
        // Inflated with attachToRoot false so the parent supplies layout parameters, while the row
        // is added explicitly below; the row layout's root must be a LinearLayout for the cast.
        LinearLayout releaseNoteItem = (LinearLayout)inflater.inflate(R.layout.list_item_w_icon_title_subtitle_bold, parent, false);

        //| Set the image in the image view.
        ImageView noteImage = (ImageView)releaseNoteItem.findViewById(R.id.iconImageView);
        noteImage.setImageResource(imageResource);

        //| Set the title in the title text view.
        TextView noteTitle = (TextView)releaseNoteItem.findViewById(R.id.titleTextView);
        noteTitle.setText(title);

        //| Set the option subtitle
        TextView noteSubTitle = (TextView)releaseNoteItem.findViewById(R.id.subtitleTextView);
        noteSubTitle.setText(subTitle);

        //| Add the view to the layout.
        parent.addView(releaseNoteItem);
    }
}
