/*
 * Shows a single release-notes page: it inflates a layout, fills in an icon, a title and an HTML
 * subtitle with a tappable link, and makes the button finish the hosting activity.
 */
package prilatia.net.optixapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import prilatia.net.optixapp.R;

public class SingleReleaseNotesFragment extends Fragment {

    /**
     * The argument bundle is empty, and nothing in this class reads it.
     */
    public static SingleReleaseNotesFragment instance() {
        // create a new fragment instance
        Bundle args = new Bundle();

        SingleReleaseNotesFragment fr = new SingleReleaseNotesFragment();
        fr.setArguments(args);

        return fr;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_single_release_notes, container, false);

        // The image, title and HTML subtitle are fixed in code; the subtitle's anchor tag becomes
        // the tappable link.
        addReleaseNoteItem(view, R.drawable.whats_new_july18, "A new and improved experience",
                           "Your app has a fresh new look!" +
                           "<a href=\"https://support.example/hc/en-us/articles/360001719048-Introducing-an-enhanced-mobile-experience\">Learn more</a> about everything that’s been improved and check it out for yourself!");

        return view;
    }

    /**
     * Fills views looked up by fixed ids, so it works only on a layout that has all four of them.
     */
    public void addReleaseNoteItem(View parent, int imageResource, String title, String subTitle){
        ImageView noteImage = (ImageView)parent.findViewById(R.id.release_notes_icon);
        noteImage.setImageResource(imageResource);

        TextView noteTitle = (TextView)parent.findViewById(R.id.release_notes_title);
        noteTitle.setText(title);

        TextView noteSubTitle = (TextView)parent.findViewById(R.id.release_notes_detail);
        // LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps;
        // without it the link text renders but does nothing.
        noteSubTitle.setMovementMethod(LinkMovementMethod.getInstance());
        noteSubTitle.setText(Html.fromHtml(subTitle));

        Button nextButton = (Button) parent.findViewById(R.id.release_notes_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity is null once the fragment is detached, so the click then does
                // nothing.
                if(getActivity() != null){
                    getActivity().finish();
                }
            }
        });
    }

}
