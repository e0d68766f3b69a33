/*
 * Shown when the user has no teams yet. It offers a button that opens TeamCreateDetailActivity and
 * a link that opens a help page about teams. The authenticated user and a new Organization are
 * prepared each time the view is built and are put into the start intent as extras.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.dataModels.User;
import prilatia.net.optixapp.teams.model.Organization;
import prilatia.net.optixapp.utilities.OptixNavUtils;

public class TeamCreateFragment extends Fragment {

    private User              user;
    private Organization      team;
    Button                    createTeamButton;
    TextView moreTeamButton;

    public static TeamCreateFragment newInstance() {
        return new TeamCreateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_team_create, container, false);

        user = APIAuthService.getAuthenticatedUser(getContext());
        // A fresh Organization built with 0 on every view creation, so each tap sends the same
        // kind of empty team.
        team = new Organization(0);

        createTeamButton = (Button) v.findViewById(R.id.team_create_button);
        createTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushTeamDetailActivity();
            }
        });
        moreTeamButton = (TextView) v.findViewById(R.id.team_create_more);
        moreTeamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the teams help page, titled Team FAQ, through the app's navigation helper.
                OptixNavUtils.Misc.openCustomExtensions(getContext(),
                        "https://help.example/for-users/teams/what-are-teams", "Team FAQ");
            }
        });

        return v;

    }

    /**
     * Started with startActivity rather than for a result, so this fragment gets no result back
     * from the detail screen.
     */
    private void pushTeamDetailActivity() {
        Intent i = new Intent(getContext(), TeamCreateDetailActivity.class);
        i.putExtra("user", user);
        i.putExtra("team", team);
        startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing once detached from its activity. Otherwise it forwards to the host's loading
     * screen, casting the host to GenericActivity, so any other host type would throw
     * ClassCastException.
     */
    public void showRefreshing(boolean refreshing) {
        if (getActivity() != null) {
            if (refreshing) {
                ((GenericActivity) getActivity()).showLoadingScreen();
            } else {
                ((GenericActivity) getActivity()).hideLoadingScreen(false);
            }
        }
    }

}
