/*
 * Shows the list of venues a user can choose from during login, with swipe-to-refresh and, for a
 * logged-in user, a logout button. Like SearchVenueActivity, it builds a VenueSelectorViewModel
 * from injected repositories, attaches it in onResume, detaches it in onPause and gets results
 * through VenueSelectorLifecycle.View callbacks. Each resume reloads the list, choosing loadVenues
 * or loadVenueNetwork from the venue repository's network settings. Tapping a venue opens it
 * through the view model, while a row with no item opens the search page. Going back can offer a
 * return to the venue the user was switching away from.
 */
package prilatia.net.optixapp.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.List;

import javax.inject.Inject;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.login.model.LoginUserStatus;
import prilatia.net.optixapp.login.model.VenueListItem;
import prilatia.net.optixapp.onboarding.model.OnBoardingAssets;
import prilatia.net.optixapp.payments.PaymentRepository;
import prilatia.net.optixapp.plans.PlansRepository;
import prilatia.net.optixapp.user.AuthManager;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.ApiErrorDialogButton;
import prilatia.net.optixapp.utilities.ApiErrorDialogUtil;
import prilatia.net.optixapp.utilities.Dialogs;
import prilatia.net.optixapp.utilities.OptixNavUtils;
import prilatia.net.optixapp.utilities.PersistenceUtil;
import prilatia.net.optixapp.utilities.rx.DelayedSwipeRefresh;
import prilatia.net.optixapp.venue.VenueRepository;

public class VenueListActivity extends LoginContainerBaseActivity implements VenueSelectorLifecycle.View {

    private RecyclerView recyclerView;
    /**
     * Built in onCreate and shared by the click listener, the dialogs, the back handling and
     * refreshVenues.
     */
    private VenueSelectorLifecycle.ViewModel viewModel;
    /**
     * Wrapper around the SwipeRefreshLayout that every showRefreshing call goes through instead of
     * the layout itself.
     */
    private DelayedSwipeRefresh swipeToRefresh;


    @Inject
    PrilatiaApplication app;

    @Inject
    VenueRepository venueRepository;

    @Inject
    UserRepository userRepository;

    @Inject
    PaymentRepository paymentRepository;

    @Inject
    PlansRepository plansRepository;

    @Inject
    AuthManager authManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //this screen does not require a selected venue
        requireVenueInfo = false;

        super.onCreate(savedInstanceState);
        // Injection must come before authManager is read for the logout button and before the view
        // model is built from the injected fields.
        getAppComponent().inject(this);
        setContentView(R.layout.activity_venue_list);
        setAllowTermsAndConditionsCheck(false);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null){
            setSupportActionBar(mToolbar);
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            mToolbar.setTitle(R.string.VenueListActivity_title);

        }

        //set logout button
        if(authManager.isLoggedIn()) {
            // Reached only for a logged-in user; otherwise the button keeps whatever visibility
            // the layout gives it.
            Button btn = (Button) findViewById(R.id.logoutButton);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logging out waits for the user's confirmation in showLogoutDialog.
                    showLogoutDialog();
                }
            });
        }


        // initState takes the view model's starting data from the launching Intent, as in
        // SearchVenueActivity.
        viewModel = new VenueSelectorViewModel(app, venueRepository, userRepository, paymentRepository, plansRepository, authManager);
        viewModel.initState(getIntent());

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // The third argument is true when the repository is not a network or is an Optix
        // container, the same test refreshVenues uses to choose loadVenues.
        final VenueListAdapter listAdapter = new VenueListAdapter(this, itemClickListener, !this.venueRepository.isNetwork() || this.venueRepository.isOptixContainer() );
        recyclerView.setAdapter(listAdapter);

        SwipeRefreshLayout loading = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        loading.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads through the same path that onResume uses.
                refreshVenues();

            }
        });

        // Built after the listener is set, so the wrapper controls a layout that already reacts to
        // pulls.
        swipeToRefresh = DelayedSwipeRefresh.from(loading, 200, 800);

    }



    @Override
    protected void onResume() {
        super.onResume();
        // The view is attached before refreshVenues so the load's results can reach showVenues;
        // this reload runs on every resume, the first one included.
        viewModel.onViewAttached(this);
        refreshVenues();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewModel.onViewDetached();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home: //Up Arrow.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Asks whether to return to the venue with the given id; confirming opens it through
     * viewModel.openNextActivity, while cancelling runs an empty listener.
     */
    private void showPreviousActivityDialog(final int previousVenueId) {

        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(VenueListActivity.this);
        dialog.alert(getString(R.string.VenueListActivity_next_activity_title), getString(R.string.VenueListActivity_next_activity_description));
        dialog.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.withPositive(getString(R.string.VenueListActivity_next_activity_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                viewModel.openNextActivity(previousVenueId);
            }
        });

        dialog.show();
    }

    private void showLogoutDialog() {

        Dialogs.DialogCreator dialog = new Dialogs.DialogCreator(VenueListActivity.this);
        dialog.alert(getString(R.string.VenueListActivity_logout_title), getString(R.string.VenueListActivity_logout_description));
        dialog.withCancel(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.withPositive(getString(R.string.VenueListActivity_logout_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only after the user confirms in this dialog.
                logout();
            }
        });

        dialog.show();
    }



    @Override
    public void onBackPressed() {
        // A logged-out user always gets the default back behaviour.
        if (!userRepository.isLoggedIn()) {
            super.onBackPressed();
        } else {
            // For example, a stored id of 12 while the current venue is 7 opens the dialog, while
            // a stored -1 or 7 falls through to the loading check below.
            int previousVenueId  = PersistenceUtil.getSwitchingVenueId(this);
            if (previousVenueId > -1 && previousVenueId != venueRepository.getVenueId()) {
                showPreviousActivityDialog(previousVenueId);
            }else{
                //we only let the user go back while no full venue is being loaded
                if(!viewModel.isLoadingFullVenue())
                    super.onBackPressed();
            }
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            VenueListItem venue = ((VenueListAdapter) recyclerView.getAdapter()).getItemFromPosition(position);
            // A tap on a row with no venue item opens the search page through OptixNavUtils,
            // passing on the view model's email and social user info.
            if(venue==null){
                OptixNavUtils.Login.showSearchVenuePage(VenueListActivity.this,viewModel.getEmail(), viewModel.getSocialUserInfo());
            }
            else{
                viewModel.openNextActivity(venue.venueId);
            }
        }
    };

    @Override
    public void showRefreshing(boolean refreshing) {
        swipeToRefresh.setRefreshing(refreshing);
    }

    @Override
    public void showVenues(@NonNull List<VenueListItem> venues) {
        // The swipe indicator is stopped before the list is replaced, so each delivered list ends
        // the refresh spinner.
        showRefreshing(false);
        ((VenueListAdapter) recyclerView.getAdapter()).setVenues(venues);
    }

    private void refreshVenues() {

        // Same condition as the adapter flag in onCreate, which keeps the list mode and the load
        // source in step; otherwise loadVenueNetwork is called with false.
        if(!venueRepository.isNetwork() || venueRepository.isOptixContainer())
            viewModel.loadVenues();
        else
            viewModel.loadVenueNetwork(false);

    }

    @Override
    public void showNextActivity(LoginUserStatus loginUserStatus) {
        super.showNextLoginFlow(loginUserStatus,viewModel.getEmail(), viewModel.getSocialUserInfo(), authManager.isLoggedIn(), true);
    }

    @Override
    public void getOnBoardingExtraAssets() {
        viewModel.getOnBoardingExtraAssets();
    }

    @Override
    public void loginWithSocial() {
        viewModel.loginWithSocial();
    }


    @Override
    public void showOnBoardingResult(OnBoardingAssets onBoardingAssets) {
        showFullRefreshing(false, false);
        // Resets the switching venue id to -1 so onBackPressed no longer offers the previous
        // venue, then opens onboarding page 0.
        PersistenceUtil.setSwitchingVenueId(this,-1);
        OptixNavUtils.OnBoarding.nextOnBoardingPage(this, 0, onBoardingAssets);
    }

    @Override
    public void showFullRefreshing(boolean refreshing, boolean animation) {
        // Used for the full-screen loading state, separate from the swipe indicator that
        // showRefreshing drives.
        if(refreshing)
            showLoadingScreen(animation);
        else
            hideLoadingScreen(animation);
    }

    @Override
    public void showError(int code, String message, String detail) {
        showFullRefreshing(false, false);
        // The loading screen is hidden in every case, but the error dialog is built only while the
        // activity is resumed.
        if(isActivityResumed()) {
            ApiErrorDialogButton okAction = new ApiErrorDialogButton(getString(R.string.apiError_OK), new Runnable() {
                public void run() {}
            });

            new ApiErrorDialogUtil(this, code, message, detail, null, okAction, null , null, null);
        }
    }

}
