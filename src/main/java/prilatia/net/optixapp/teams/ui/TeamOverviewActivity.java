/*
 * Shows the user's teams, or a create-team prompt when there are none. The view model is attached
 * on create and on resume and detached on pause. Each onPostResume asks it for the user's
 * organizations, and the answer comes back through showOrganizations, which swaps the fragment in
 * the container.
 */
package prilatia.net.optixapp.teams.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import java.util.ArrayList;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.teams.TeamRepository;
import prilatia.net.optixapp.teams.model.Organization;

import timber.log.Timber;

public class TeamOverviewActivity extends GenericActivity implements TeamOverviewLifecycle.View {

    public static final int OPEN_OVERVIEW_DETAIL = 40281;
    public static final long ZENDESK_TEAMS_ARTICLE_NUM = 115005082567L;

    TeamOverviewFragment teamOverviewFragment = null;

    @Inject
    TeamRepository teamRepository;
    private TeamOverviewLifecycle.ViewModel viewModel;

    public static Intent getStartingIntent(Context context) {
        return new Intent(context, TeamOverviewActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_overview);
        // Injection comes first because the view model is built with teamRepository.
        PrilatiaApplication.appComponent(this).inject(this);

        viewModel = new TeamOverviewViewModel(PrilatiaApplication.instance(this), teamRepository);
        viewModel.onViewAttached(this);

        setupDefaultToolbar(getString(R.string.TeamOverview_toolbar));
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.onViewAttached(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Runs after every resume, so coming back from another screen reloads the organizations.
        // By this point onResume has already attached the view.
        viewModel.getUserOrganizations();
    }

    @Override
    public void showOrganizations(@NonNull ArrayList<Organization> organizations) {
        // An empty list always swaps in a new create fragment. A non-empty list builds the
        // overview only when none is shown, so later reloads do not replace it.
        if (organizations.size() == 0) {
            // Clearing the reference lets a later non-empty list build a fresh overview fragment.
            teamOverviewFragment = null;
            TeamCreateFragment fragment = TeamCreateFragment.newInstance();
            replaceFragmentInContainer(fragment, true);
        } else if (teamOverviewFragment == null) {
            teamOverviewFragment = TeamOverviewFragment.newInstance(organizations);
            replaceFragmentInContainer(teamOverviewFragment, false);
        }
    }

    private void replaceFragmentInContainer(Fragment fragment, boolean animated) {
        // The swap is skipped while the activity is finishing. commitAllowingStateLoss lets it go
        // through after state has been saved, and an IllegalStateException from a destroyed
        // activity is only logged.
        if (isFinishing()) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Only the create fragment is passed with animation on.
        if (animated) {
            transaction.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out);
        }

        try {
            transaction.replace(R.id.fragment_container, fragment);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Timber.i("Activity has been destroyed error triggered");
        }
    }

    @Override
    public void showRefreshing(boolean refreshing, boolean animation) {
        if (refreshing) {
            showLoadingScreen(animation);
        } else {
            hideLoadingScreen(animation);
        }
    }

    @Override
    public void showError(int code, @NonNull String message, @NonNull String detail) {
        // Errors appear as a long toast of message and detail, and the current fragment is left in
        // place.
        Toast.makeText(this, message + " " + detail, Toast.LENGTH_LONG).show();
    }
}
